/*
 * Checks the loaders the game relies on against small inputs built inside each test: parsing and
 * scaling of level scenes, the shipped level file, turning pack records into PNGs, UTF-8 reading
 * and line splitting, bitmap font measuring and drawing, text wrapping, frame animations and the
 * sorted layer list. The font and animation inputs are written as files under the classpath root,
 * so the loaders find them as resources.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules loading rests on: levels, packs, UTF-8 text, wrapping, the bitmap font, layers. */
public class LoadingRulesTest {

    @BeforeClass
    public static void device() throws Exception {
        // Images and fonts need MicroEmulator's device, which the running game sets up.
        Phone.start();
        // The CRC table is built once here, before the pack test makes a PNG.
        Crc32.initTable();
    }

    private static DataInputStream stream(String text) throws IOException {
        return new DataInputStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    @Test
    public void levelFileIsParsedAndScaled() throws Exception {
        // At the default sizes of 176 by 220, the layer position is scaled by 208/220, so 110
        // becomes 104, while the tile id is kept as 104.
        Scene scene = SceneParser.readScene(stream("{\ng=r2,1500,r4,300\nln\n// p=1\np=110\npt\np=104\nk=7\no=@\n}\n}\n}\n"));
        assertEquals(110 * 208 / 220, scene.layers[0].position);
        TileRecord tile = scene.layers[0].parts[0];
        assertEquals(104, tile.tileId);
        assertEquals(7, tile.layer);
        assertEquals(5, tile.value);
        assertArrayEquals(new int[] {1, 3}, scene.slots);
        assertArrayEquals(new short[] {1500, 300}, scene.values);
        try {
            // The w and h lines set SceneParser's static sizes. With both at 208 the position is
            // kept and the tile id is scaled by 176/208 instead, so 104 becomes 88. The finally
            // block restores 176 and 220 so that later parses are unaffected.
            Scene wide = SceneParser.readScene(stream("w=208\nh=208\nln\np=110\npt\np=104\no=#\n}\n}\n}\n"));
            assertEquals(110, wide.layers[0].position);
            assertEquals(104 * 176 / 208, wide.layers[0].parts[0].tileId);
            assertEquals(6, wide.layers[0].parts[0].value);
        } finally {
            SceneParser.screenWidth = 176;
            SceneParser.targetHeight = 220;
        }
        try {
            SceneParser.readScene(stream("ln\np=1\n"));
            fail("an unclosed scene ends in an IOException");
        } catch (IOException expected) {
        }
    }

    @Test
    public void shippedLevelsFitTheSceneAndTheTutorials() throws Exception {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/levels/levels.txt"));
        Vector levels = new Vector();
        try {
            while (true)
                levels.addElement(SceneParser.readScene(in));
        } catch (IOException end) {
        }
        // At least four levels are needed, because the checks below index levels 0 to 2 and the
        // rules tests start level index 3.
        assertTrue(levels.size() >= 4);
        for (int n = 0; n < levels.size(); n++) {
            Scene level = (Scene) levels.elementAt(n);
            Vector values = new Vector();
            for (int l = 0; l < level.layers.length; l++) {
                assertTrue(level.layers[l].parts.length <= 6);
                for (int p = 0; p < level.layers[l].parts.length; p++)
                    values.addElement(level.layers[l].parts[p].value);
            }
            assertTrue(values.size() <= 10);
            // Values are gathered across all layers in order, so index 0 is the first part of the
            // first layer. Every level must also contain a 6.
            assertEquals("the head comes first", 0, values.elementAt(0));
            assertTrue(values.contains(6));
            // Levels 0, 1 and 2 carry tutorial items at the listed value positions, and each of
            // these must hold 1 to 4; later levels list none.
            int[] items = n == 0 ? new int[] {1} : n == 1 ? new int[] {1, 2} : n == 2 ? new int[] {2, 3} : new int[0];
            for (int i = 0; i < items.length; i++) {
                int value = (Integer) values.elementAt(items[i]);
                assertTrue("tutorial item " + items[i] + " of level " + n, value >= 1 && value <= 4);
            }
            assertEquals(level.slots.length, level.values.length);
        }
        assertTrue(((Vector) levelValues((Scene) levels.elementAt(2))).contains(5));
    }

    private static Vector levelValues(Scene level) {
        Vector values = new Vector();
        for (int l = 0; l < level.layers.length; l++)
            for (int p = 0; p < level.layers[l].parts.length; p++)
                values.addElement(level.layers[l].parts[p].value);
        return values;
    }

    @Test
    public void packRecordsBecomeValidPngsInRequestOrder() throws Exception {
        // The record is 11 bytes long, the count passed in, and read yields a width of 3 and a
        // height of 2.
        BinImage bin = BinImage.read(new DataInputStream(new ByteArrayInputStream(
                new byte[] {0, 3, 2, 0, 5, 5, (byte) 0xE0, 3, 3, 5, 5})), 11);
        assertEquals(3, bin.width);
        assertEquals(2, bin.height);
        // The palette holds 256 RGB triples. Only the red of entry 0xE0 and the blue of entry 3
        // are set, and the decoded pixels below show these colours.
        byte[] palette = new byte[768];
        palette[0xE0 * 3] = (byte) 255;
        palette[3 * 3 + 2] = (byte) 255;
        byte[] png = ImagePack.toPng(bin, palette);
        // Each PNG chunk after the 8-byte signature is a 4-byte length, a 4-byte type, the data
        // and a 4-byte CRC over type plus data. So the CRC covers length + 4 bytes from at + 4,
        // and the next chunk starts 12 + length bytes further on.
        for (int at = 8; at < png.length;) {
            int length = new DataInputStream(new ByteArrayInputStream(png, at, 4)).readInt();
            CRC32 crc = new CRC32();
            crc.update(png, at + 4, length + 4);
            assertEquals((int) crc.getValue(), new DataInputStream(new ByteArrayInputStream(png, at + 8 + length, 4)).readInt());
            at += 12 + length;
        }
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(png));
        // Pixel (0,0) must come out fully transparent, (1,0) opaque red and (0,1) opaque blue.
        assertEquals(0, decoded.getRGB(0, 0) >>> 24);
        assertEquals(0xFFFF0000, decoded.getRGB(1, 0));
        assertEquals(0xFF0000FF, decoded.getRGB(0, 1));

        ProgressBarStyle bar = new ProgressBarStyle();
        bar.addFrame(1);
        bar.addFrame(4);
        bar.addFrame(7);
        // Heights 64 and 2 are expected for the first two added ids, and the third id gives null.
        AnchoredImage[] frames = bar.getFrames();
        assertEquals(64, frames[0].image.getHeight());
        assertEquals(2, frames[1].image.getHeight());
        assertNull(frames[2]);
        AnimationImages table = new AnimationImages();
        assertEquals(-1, table.mapIndex(-1));
        assertEquals(0, table.mapIndex(table.lookupIndex("/anims/76.png")));
        assertEquals(1, table.mapIndex(75));
        assertEquals(0, table.mapIndex(76));
        frames = table.getFrames();
        assertTrue(frames[0].width > frames[1].width);
    }

    @Test
    public void utf8TextIsReadLineByLine() throws Exception {
        Utf8Reader reader = new Utf8Reader(new DataInputStream(new ByteArrayInputStream(
                new byte[] {'A', (byte) 0xD0, (byte) 0xB6, (byte) 0xE2, (byte) 0x82, (byte) 0xAC,
                    (byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80})));
        // read returns one code point per call, joining multi-byte sequences including one beyond
        // 16 bits, and returns -1 once the input ends.
        assertEquals('A', reader.read());
        assertEquals(0x436, reader.read());
        assertEquals(0x20AC, reader.read());
        assertEquals(0x1F600, reader.read());
        assertEquals(-1, reader.read());
        DataInputStream in = stream("первая\r\n\nlast");
        // readLine drops a CRLF pair, returns an empty string for an empty line and returns a last
        // line that has no terminator. Once nothing is left it throws EOFException.
        assertEquals("первая", LineParser.readLine(in));
        assertEquals("", LineParser.readLine(in));
        assertEquals("last", LineParser.readLine(in));
        try {
            LineParser.readLine(in);
            fail("the end of the stream throws");
        } catch (EOFException expected) {
        }
        assertArrayEquals(new String[] {"r1", "", "5"}, LineParser.split("r1,,5", ","));
    }

    /** Glyphs "a" 3 px red, "b" 5 px green, " " 2 px, 10 px high. */
    private static FontWrapper testFont() throws Exception {
        BufferedImage strip = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 3; x++)
                strip.setRGB(x, y, 0xFFFF0000);
            for (int x = 3; x < 8; x++)
                strip.setRGB(x, y, 0xFF00FF00);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The font file holds, in order: the glyph string by writeUTF, the line height and one
        // width per glyph as shorts, then the PNG strip. In that strip a fills x 0 to 2 and b
        // fills x 3 to 7.
        out.writeUTF("ab ");
        out.writeShort(10);
        out.writeShort(3);
        out.writeShort(5);
        out.writeShort(2);
        ImageIO.write(strip, "png", out);
        File file = new File(LoadingRulesTest.class.getResource("/").toURI().resolve("fonts/test.font"));
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(bytes.toByteArray());
        }
        return FontWrapper.load("/fonts/test.font");
    }

    @Test
    public void bitmapFontMeasuresAndDrawsItsGlyphs() throws Exception {
        FontWrapper font = testFont();
        assertEquals(10, font.lineHeight);
        // Widths add up: 3 + 5 + 2 + 3 = 13 for "ab a". For "a?b" the total is 3 + 5 = 8, so a
        // character without a glyph adds nothing.
        assertEquals(13, font.stringWidth("ab a"));
        assertEquals(8, font.stringWidth("a?b"));
        Image canvas = Image.createImage(40, 20);
        // Centred at x 20, the 8-px string starts at 16: a fills 16 to 18 and b fills 19 to 23,
        // while 15 and 24 stay white. Bottom at 15 with a height of 10 puts row 10 inside the
        // glyphs.
        font.draw(canvas.getGraphics(), "ab", 20, 15, Graphics.HCENTER | Graphics.BOTTOM);
        int[] row = new int[40];
        canvas.getRGB(row, 0, 40, 0, 10, 40, 1);
        assertEquals(0xFFFFFF, row[15] & 0xFFFFFF);
        assertEquals(0xFF0000, row[16] & 0xFFFFFF);
        assertEquals(0xFF0000, row[18] & 0xFFFFFF);
        assertEquals(0x00FF00, row[19] & 0xFFFFFF);
        assertEquals(0x00FF00, row[23] & 0xFFFFFF);
        assertEquals(0xFFFFFF, row[24] & 0xFFFFFF);
        try {
            FontWrapper.load("/fonts/none");
            fail("a missing font throws, so the game falls back to the phone's font");
        } catch (IOException expected) {
        }
    }

    @Test
    public void textIsWrappedToTheWidthAndAtLineBreaks() throws Exception {
        FontWrapper font = testFont();
        // At width 18, "aa ab" is 6 + 2 + 8 = 16 and fits, but adding " bbb" makes 33, so bbb
        // starts a new line. "a bbbbbbb" is 40, and bbbbbbb at 35 stands alone even though it is
        // wider than 18.
        assertArrayEquals(new String[] {"aa ab", "bbb", "a", "bbbbbbb"}, TextWrapper.wrap("aa ab bbb\na bbbbbbb", font, 18));
        // A trailing newline gives an empty last paragraph and so an empty last line.
        assertArrayEquals(new String[] {"aa", ""}, TextWrapper.wrap("aa\n", font, 18));
    }

    @Test
    public void animationsShowTheFrameOfTheirTimeAndDrawWhatTheyHold() throws Exception {
        File file = new File(LoadingRulesTest.class.getResource("/").toURI().resolve("anims/test.cfg"));
        file.getParentFile().mkdirs();
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write("once {\ni=/anims/0.png,/anims/1.png\nd=100,100\n}\nboth {\ni=/anims/0.png,/anims/1.png\nd=-1\n}\n".getBytes("UTF-8"));
        }
        ResourceLoader loader = ResourceLoader.create();
        loader.load("/anims/test.cfg", new AnimationImages());
        FrameAnimation once = loader.getAnimation("once");
        // With two 100 ms frames, 50 ms gives frame 0, 150 ms gives frame 1, and 250 ms is past
        // the end and gives -1.
        assertEquals(0, once.frameAt(50));
        assertEquals(1, once.frameAt(150));
        assertEquals(-1, once.frameAt(250));
        // Drawing the animation at 150 ms must give the same pixels as drawing frame 1 directly at
        // the same place.
        Image expected = Image.createImage(64, 64);
        Image canvas = Image.createImage(64, 64);
        once.getFrame(1).draw(expected.getGraphics(), 20, 20, 20);
        once.draw(canvas.getGraphics(), 150, 20, 20);
        int[] second = new int[64 * 64];
        int[] shown = new int[64 * 64];
        expected.getRGB(second, 0, 64, 0, 0, 64, 64);
        canvas.getRGB(shown, 0, 64, 0, 0, 64, 64);
        assertArrayEquals("the second frame at 150 ms", second, shown);

        AnimComposite composite = new AnimComposite("");
        composite.addAnim("both", 0, 0);
        // A name the loader does not know is added as well; the composite must still load and
        // paint without throwing.
        composite.addAnim("missing", 0, 0);
        composite.load(loader);
        composite.paint(canvas.getGraphics(), 0, 0, 0);
    }

    @Test
    public void layerListKeepsItsValuesSortedAndInterpolates() {
        SortedShortList layer = new SortedShortList(90);
        layer.insert(20);
        layer.insert(0);
        layer.insert(10);
        assertEquals(90, layer.threshold);
        // With 0, 10 and 20 stored in sorted order, 15 and 5 come back unchanged. With only 30
        // stored, an input of 100 returns 30.
        assertEquals(15, layer.interpolate(15));
        assertEquals(5, layer.interpolate(5));
        SortedShortList single = new SortedShortList(40);
        single.insert(30);
        assertEquals(30, single.interpolate(100));
    }
}
