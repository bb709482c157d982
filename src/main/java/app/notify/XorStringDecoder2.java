package app.notify;

public abstract class XorStringDecoder2 extends Thread
{
  // Walks the string from its end, XOR-ing characters alternately with 0x7C and 0x1F.
  public static String decode(Object paramObject)
  {
    String str = (String)paramObject;
    char[] arrayOfChar = new char[str.length()];
    int i = -1 + arrayOfChar.length;
    while (i >= 0)
    {
      arrayOfChar[i] = (char)(0x7C ^ str.charAt(i));
      int j = i - 1;
      if (j < 0)
        break;
      char c = str.charAt(j);
      arrayOfChar[j] = (char)(0x1F ^ c);
      i = j - 1;
    }
    return new String(arrayOfChar);
  }
}
