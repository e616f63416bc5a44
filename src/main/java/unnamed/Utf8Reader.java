package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Text stream reader with UTF8 decoding.
 */
public final class Utf8Reader
extends Reader
{
  private DataInputStream stream;

  /**
   * Constructor.
   *
   * @param stream DataInputStream
   */
  public Utf8Reader(DataInputStream stream)
  {
    this.stream = stream;
  }

  /**
   * Close.
   *
   * @throws IOException
   */
  @Override
  public final void close() throws IOException
  {
    stream.close();
  }

  /**
   * Skip count
   *
   * @param count long
   * @return number of characters skipped
   * @throws IOException
   */
  @Override
  public final long skip(long count) throws IOException
  {
    int c = 0;
    while (c < count)
    {
      if (read() < 0) break;

      c++;
    }

    return c;
  }

  /**
   * Read character
   *
   * @return int
   * @throws IOException
   */
  @Override
  public final int read() throws IOException
  {
    try
    {
      // readUnsignedByte throws EOFException at end of stream, which becomes the -1 end marker
      // below.
      int b1 = stream.readUnsignedByte();

      // 0xxx xxxx: single byte
      if ((b1 & 0x80) == 0) return b1;

      // Lead bytes 0xC0..0xDF. Continuation bytes are not checked.
      if (((b1 >> 4) == 0x0C) || ((b1 >> 4) == 0x0D))
      {
        // 110x xxxx 10xx xxxx: 2 bytes
        int b2 = stream.readUnsignedByte();

        return ((b1 & 0x1F) << 6) | (b2 & 0x3F);
      }

      if ((b1 >> 4) == 0x0E)
      {
        // 1110 xxxx 10xx xxxx 10xx xxxx: 3 bytes
        int b2 = stream.readUnsignedByte();
        int b3 = stream.readUnsignedByte();

        return ((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (b3 & 0x3F);
      }

      if ((b1 >> 4) == 0x0F)
      {
        // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx: 4 bytes
        int b2 = stream.readUnsignedByte();
        int b3 = stream.readUnsignedByte();
        int b4 = stream.readUnsignedByte();

        // Four-byte results can exceed 0xFFFF, so callers get the int, not a char; e.g. F0 9F 98
        // 80 gives 0x1F600.
        return ((b1 & 0x7) << 18) | ((b2 & 0x3F) << 12) | ((b3 & 0x3F) << 6) | (b4 & 0x3F);
      }

      // Stray continuation bytes 0x80..0xBF return 0 and the stream continues.
      return 0; // invalid lead byte
    }
    catch (EOFException e)
    {
      return -1;
    }
  }

  /**
   * Read text. Not supported.
   *
   * @param chars char[] char buffer
   * @param off int offset in char buffer
   * @param len int length
   * @return always -1
   * @throws IOException
   */
  @Override
  public final int read(char[] chars, int off, int len) throws IOException
  {
    int i = 0;

    return -1;
  }
}
