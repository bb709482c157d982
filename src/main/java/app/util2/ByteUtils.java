/*
 * Byte-array helpers: integers read from little- or big-endian bytes, NUL-terminated string length
 * and copy, hex text, and a hex-plus-ASCII dump written row by row to AppLog. dumpRange combines
 * the others: fill blanks a 17-byte buffer, copyCString loads one row's bytes up to the first zero
 * byte, and readLittleEndianInt with toPrintable reads each byte back as an unsigned value to
 * choose between showing it and a dot.
 */
package app.util2;

public abstract class ByteUtils {
    public static int readLittleEndianInt(byte[] data, int offset, int length) {
        int result = 0;

        // Byte i lands at bit 8*i, so {0x01, 0x02} with length 2 gives 0x0201 = 513. The & 0xFF
        // stops a negative byte's sign bits from filling higher bytes; length 0 returns 0.
        for (int i = 0; i < length; ++i) {
            result |= (int) ((data[offset + i] & 0xFF) << (i * 8));
        } // for

        return result;
    } // readLittleEndianInt()

    public static int readBigEndianInt(byte[] data, int offset, int length) {
        int result = 0;

        for (int i = 0; i < length; ++i) {
            // The first byte is most significant: {0x01, 0x02} with length 2 gives 0x0102 = 258.
            result |= (int) ((data[offset + i] & 0xFF) << ((length - i - 1) * 8));
        } // for

        return result;
    }

    ///////////////////// AppLog Dump /////////////////////////////////

    public final static void dump(String wherestr, byte[] data, int size)
    {
        dumpRange(wherestr, data, 0, size);
    }

    public final static void dumpRange(String wherestr, byte[] data, int startPos, int len)
    {
        char	str_char;
        int		i,j;
        String	ascii_string;
        byte[] ascii_buff=new byte[17];
        String  str1;

        // endPos is exclusive, and the header prints this end position rather than len.
        int 	endPos = startPos+len;

        String fstr=" ================================= }"+ wherestr + "() end!";
        AppLog.log(wherestr + "()================================= ,size={ ["+endPos +"]");
        for (i=startPos; i<endPos; i+=16)
        {
            ascii_string="";

            // Every row walks 16 columns, printing two spaces past endPos so a short last row
            // lines up; the space after each odd j pairs bytes by absolute array index, not by
            // offset from startPos.
            for (j=i; j<(i+16) ; j++)
            {
                if ( j >= endPos) 
                {
                    str1 = "  ";
                }
                else
                {
                    str1 = Integer.toHexString(	data[j]&0xff);

                    if( str1.length()<2 ) str1="0"+str1;
                }

                ascii_string=ascii_string+str1;
                if((j%2)!=0)
                {
                    ascii_string=ascii_string+" " ;
                }
            }

            ascii_string+= "   |" ;

            // The buffer is reset to spaces each row so uncopied bytes show as blanks; the 17th
            // byte is never overwritten and stays a trailing space.
            fill(ascii_buff, 0, (byte)' ', 17);

            // copyCString stops at the first zero byte, so for a row 41 00 42 only 'A' is copied
            // and the bytes after the zero appear as spaces.
            if ((i+16)<(endPos))
                copyCString(ascii_buff, 0, data, i, 16);
            else
                copyCString(ascii_buff, 0, data, i,endPos-i);

            for (j=0; j<16; j++)
            {
                // Reading with length 1 yields 0 to 255, so bytes at 0x80 and above pass
                // toPrintable and are kept, while values below 0x20 and '%' become '.'.
                str_char=(char) toPrintable(readLittleEndianInt(ascii_buff,j,1));

                if (str_char==0)
                {
                    ascii_buff[j]='.';
                }
            }
            String hec4=	"00000000";

            // The offset is relative to startPos and right-aligned into eight hex digits: 0x10
            // becomes 00000010.
            str1=Integer.toHexString(i-startPos);
            int len1;
            len1=hec4.length();
            int len2;
            len2=str1.length();
            StringBuffer myStrBuf=new StringBuffer(hec4);

            for(j=1; j<=len2; j++)
            {
                myStrBuf.setCharAt( (len1-j),str1.charAt((len2-j)) );
            }
            AppLog.log( (myStrBuf.toString()+"  "+ascii_string+ (new String(ascii_buff)) ) );
        }
        AppLog.log(fstr);
    }
  public static void fill(byte[] data, int offset, byte c, int length) {
    int endPos = offset + length;

    for (int i = offset; i < endPos; ++i)
      data[i] = c;
  }
  /**
   * Counts bytes from offset up to the first zero byte or the array end; null data gives 0, and an
   * offset at or past the end gives 0 because len is not positive.
   */
  public static int lengthUntilNul (byte[] data, int offset)	{
    int i;
    if( data == null)
    {
      return 0;
    }

    int len = data.length - offset;

    for (i = 0; i < len; ++i)
    {
      if (data[offset + i] == '\0')
        break;
    } // for
    return i;
  }

  public static int copyCString(byte[] target, int targetOffset, byte[] src, int srcOffset, int maxSrcLen) {
    // No terminator is written into target; the return value is the number of bytes copied.
    int len2 = Math.min(lengthUntilNul(src, srcOffset), maxSrcLen);

    if (len2 == 0)
      return len2;
    System.arraycopy(src, srcOffset, target, targetOffset, len2);
    return len2;
  }
  private static int toPrintable(int b)
  {
    int result = 0;

    // Values below 0x20 and '%' map to 0, which dumpRange replaces with '.'.
    if (b >= 0x20 && b != '%')
    {
      result = b;
    }

    return result;
  }
  public static String toHexString(byte[] data) {
    String strValue = "";

    for (int i = 0; i < data.length; i++) {
      // Adding 0x100 forces three hex digits so substring(1) keeps exactly two: 0x0A becomes 10a,
      // then 0a. Digits come out lowercase, unlike HexCodec.
      strValue += Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
    }

    return strValue;
  }

  /**
   * Null 값 체크
   * 
   * @param str
   * @return 빈문자열이면 true 빈문자열이 아니면 false
   */
  public static boolean isEmpty(String str) {
    // Only null and length 0 count as empty; a string of spaces returns false.
    if (str == null)
      return true;

    if (str.length() == 0)
      return true;

    return false;
  } // end isEmpty
}
