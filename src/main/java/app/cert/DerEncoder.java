/*
 * Writes DER encoding pieces to an OutputStream: a tag byte followed by a length, and OBJECT
 * IDENTIFIER values whose arcs are split into base-128 groups. writeOid first writes the tag and
 * the length computed by oidLength, then the content bytes, so oidLength must count exactly the
 * bytes the writer emits for the same arcs. Arc values are read as unsigned 32-bit numbers in both
 * places.
 */
package app.cert;

import java.io.IOException;
import java.io.OutputStream;

public abstract class DerEncoder
{
  /**
   * Only the low 8 bits of tag are written, since OutputStream.write keeps a single byte.
   */
  public static final void writeTlv(OutputStream out, int tag, int length)
    throws IOException
  {
    out.write(tag);
    writeLength(out, length);
  }

  // DER length: short form below 128, otherwise 0x80 | byte count followed by the big-endian bytes
  public static final void writeLength(OutputStream out, int length)
    throws IOException
  {
    // A negative int is written in the four-byte 0x84 form as its unsigned bit pattern, the same
    // as the last branch. For example, 300 becomes 0x82 0x01 0x2C, and 200 becomes 0x81 0xC8.
    if (length < 0)
    {
      out.write(132);
      out.write(length >> 24 & 0xFF);
      out.write(length >> 16 & 0xFF);
      out.write(length >> 8 & 0xFF);
      out.write(length & 0xFF);
    }
    else if (length < 128)
    {
      out.write(length);
    }
    else if (length <= 255)
    {
      out.write(129);
      out.write(length);
    }
    else if (length <= 65535)
    {
      out.write(130);
      out.write(length >> 8 & 0xFF);
      out.write(length & 0xFF);
    }
    else if (length <= 16777215)
    {
      out.write(131);
      out.write(length >> 16 & 0xFF);
      out.write(length >> 8 & 0xFF);
      out.write(length & 0xFF);
    }
    else
    {
      out.write(132);
      out.write(length >> 24 & 0xFF);
      out.write(length >> 16 & 0xFF);
      out.write(length >> 8 & 0xFF);
      out.write(length & 0xFF);
    }
  }

  public static final void writeOid(OutputStream out, byte tag, int[] arcs)
    throws IOException
  {
    writeTlv(out, tag, oidLength(arcs));
    int i = arcs.length;
    int j = 2;
    // With fewer than two arcs, the content is a single 0 byte, matching the length of 1 that
    // oidLength reports.
    if (arcs.length < 2)
    {
      out.write(0);
      i = 0;
      j = 0;
    }
    else
    {
      // the first two arcs share one combined value
      writeBase128(out, (arcs[0] & 0xFFFFFFFFL) * 40L + (arcs[1] & 0xFFFFFFFFL));
      // i now counts the arcs after the first two, and k starts at index 2.
      i -= j;
    }
    int k = j;
    while (i-- > 0)
    {
      int m = k + 1;
      long l1 = arcs[k] & 0xFFFFFFFFL;
      // Values up to 126 take one byte here; 127 takes the masked path below but still yields the
      // single byte 0x7F.
      if (l1 < 127L)
      {
        out.write((int)l1 & 0xFF);
      }
      else
      {
        // find the highest 7-bit group that holds set bits
        long l2 = 127L;
        long l3 = 0L;
        long l4 = 127L;
        long l5 = 0L;
        while (l2 != 0L)
        {
          // l4 ends as the mask of the highest non-empty group and l3 as its shift; for example,
          // 840 gives a mask of 127<<7 and a shift of 7.
          if ((l1 & l2) > 0L)
          {
            l4 = l2;
            l3 = l5;
          }
          l2 <<= 7;
          l5 += 7L;
        }
        // emit the groups from the top with the continuation bit set
        while (l4 != 127L)
        {
          if (l4 == 31457280L)
            l4 = 266338304L;
          // Each higher group is written with bit 7 set, and the low group comes last without it,
          // so 840 becomes 0x86 0x48.
          out.write((int)((l1 & l4) >> (int)l3 | 0xFFFFFFFFFFFFFF80L));
          l4 >>= 7;
          l3 -= 7L;
        }
        out.write((int)(l1 & l4));
      }
      k = m;
    }
  }

  /**
   * The first two arcs share one combined value of 1 or more bytes; each later arc adds 1 to 5
   * bytes, one per 7-bit group.
   * Example: {1, 2, 840, 113549} -> 1 + 2 + 3 = 6.
   */
  public static final int oidLength(int[] arcs)
  {
    // Arcs are read unsigned, so a negative int such as -1 counts as 4294967295 and takes 5 bytes;
    // the bounds are 2^7, 2^14, 2^21 and 2^28.
    int i = arcs.length < 2 ? 1
        : base128Length((arcs[0] & 0xFFFFFFFFL) * 40L + (arcs[1] & 0xFFFFFFFFL));
    for (int j = 2; j < arcs.length; j++)
    {
      long l = arcs[j] & 0xFFFFFFFFL;
      if (l < 128L)
      {
        i++;
      }
      else if (l < 16384L)
      {
        i += 2;
      }
      else if (l < 2097152L)
      {
        i += 3;
      }
      else if (l < 268435456L)
      {
        i += 4;
      }
      else
      {
        i += 5;
      }
    }
    return i;
  }

  /**
   * Counts 7-bit groups with an unsigned shift: 0 still needs one byte, 42 needs one, and 200
   * needs two.
   */
  private static int base128Length(long v)
  {
    int n = 1;
    while ((v >>>= 7) != 0L)
      n++;
    return n;
  }

  /**
   * Writes the most significant group first, with 0x80 set on every group but the last. For
   * example, 200 is written as 0x81 0x48, and arcs {1, 2} give 42, the single byte 0x2A.
   */
  private static void writeBase128(OutputStream out, long v)
    throws IOException
  {
    for (int n = base128Length(v) - 1; n > 0; n--)
      out.write((int)(v >>> (7 * n)) & 0x7F | 0x80);
    out.write((int)v & 0x7F);
  }
}
