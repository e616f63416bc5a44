/*
 * Parses one binary image record: a 16-bit row length, a one-byte metadata length followed by
 * tagged metadata entries, then rows of raw pixel bytes, rowLength bytes per row. The static read
 * fills a new BinImage from these fields and returns null if any step throws, logging the
 * exception.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Optimized image in binary format.
 */
public final class BinImage
{
  public byte[][] bitmap;
  public short rowLength;
  public short rows = 0;
  public short transparentIndex;
  public short originX, originY;
  public short width, height;

  public BinImage()
  {
	rowLength = 0;
    transparentIndex = -1;
    originX = originY = 0;
    width = height = 0;
    bitmap = null;
  }

  /**
   * recordLength is the whole record size, including the 2-byte row length, the metadata length
   * byte and the metadata. What is left over is split into rows; for example recordLength 203 with
   * metaLength 0 and rowLength 20 leaves 200 bytes, so 10 rows.
   */
  public static final BinImage read(DataInputStream istream, int recordLength)
  {
    BinImage image = null;

    try
    {
      image = new BinImage();

      byte[] bytesUint16 = new byte[2];
      istream.read(bytesUint16, 0, 2);
      image.rowLength = (short) ByteUtil.getUInt16(bytesUint16, 0);

      int metaLength = istream.readByte();
      if (metaLength > 0)
      {
        byte[] info = new byte[metaLength];
        istream.read(info);

        int i = 0;
        while (i < metaLength)
        {
          // Each entry is an ID byte followed by its payload. An ID with no case here moves past
          // the ID byte only.
          byte genericInfoID = info[i++];
          switch (genericInfoID)
          {
            case 0: // transparent color index
              image.transparentIndex = (short) ByteUtil.getUInt8(info, i++);
              break;
            case 1: // offset
              image.originX = (short) ByteUtil.getUInt16(info, i);
              i += 2;
              image.originY = (short) ByteUtil.getUInt16(info, i);
              i += 2;
              break;
           case 3: // size
              image.width = (short) ByteUtil.getUInt16(info, i);
              i += 2;
              image.height = (short) ByteUtil.getUInt16(info, i);
              i += 2;
              break;
          }
        }
      }

      // read data
      int remainingBytes =  recordLength - 2 - 1 - metaLength;
      if (recordLength > 0)
      {
    	  // A rowLength of 0 makes this division throw, and the catch turns that into a null
    	  // result.
    	  image.rows = (short) (remainingBytes / image.rowLength); // y-size
          image.bitmap = new byte[image.rows][image.rowLength];

          for (int r = 0; r < image.rows; r++)
          {
            istream.read(image.bitmap[r]);
          }

       // Width and height fall back to the row length and the row count when the metadata carried
       // no size entry.
       if (image.width == 0)
         image.width = image.rowLength;

       if (image.height == 0)
         image.height = image.rows;
      }
      else
      {
        throw new Exception("BinImage::read - length error!");
      }
    }
    catch (Exception e)
    {
      image = null;
      Debug.log("BinImage::read - " + e);
    }

    return image;
  }
}
