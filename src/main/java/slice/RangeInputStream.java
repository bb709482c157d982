/*
 * Serves a slice of a byte array as a stream whose positions count from the slice's start, and
 * cuts nested slices from it.
 */
package slice;

import stream.KeyInput;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RangeInputStream
  extends ByteArrayInputStream
  implements KeyInput
{
  protected int offset = 0;
  
  public RangeInputStream(byte[] data)
  {
    super(data);
  }
  
  public RangeInputStream(byte[] data, int start, int length)
  {
    super(data, start, length);
    this.offset = start;
  }
  
  /**
   * start and end are relative to this slice, and -1 means its end: with 100 bytes, start 10 and
   * length 50, subStream(5, -1) covers bytes 15 to 59.
   */
  public InputStream subStream(long start, long end)
  {
    if (start < 0L) {
      throw new IllegalArgumentException("start < 0");
    }
    if (end == -1) {
      end = this.count - this.offset;
    }
    return new RangeInputStream(this.buf, this.offset + (int)start, (int)(end - start));
  }
  
  public long getPosition()
  {
    return this.pos - this.offset;
  }
}
