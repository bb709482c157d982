/*
 * Computes SHA-1 in plain Java and returns either a 20-byte digest or its hex form. digest calls
 * update, which restores the initial state, pads the input and loads each 64-byte block into the
 * first 16 schedule words. processBlock then expands the schedule to 80 words, runs 80 steps and
 * adds the result into hashState. Because hashState and messageSchedule are instance fields, one
 * instance should serve one digest call at a time.
 */
package com.quarira.transkey.sha;

import com.quarira.transkey.RecycleUtils;

import java.io.PrintStream;

public class Sha1
{
  /**
   * SHA-1 initial chaining values, copied into hashState at the start of every update.
   */
  private final int[] emptyState = { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 };
  private int[] hashState = new int[5];
  /**
   * Words 0 to 15 hold the current block, and processBlock derives words 16 to 79.
   */
  private int[] messageSchedule = new int[80];

  private int readInt(byte[] data, int offset)
  {
    // Reads four bytes big-endian. Masking with 0xFF stops sign extension of negative bytes.
    return (data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF;
  }

  /**
   * Output length is a multiple of 64: message, the 0x80 byte, l zero bytes, then an 8-byte bit
   * length. For example, 3 bytes gives 3+1+52+8=64, 56 bytes gives 56+1+63+8=128, and 60 bytes
   * gives 60+1+59+8=128.
   */
  private byte[] pad(byte[] data)
  {
    int i = data.length;
    int j = i % 64;
    int k;
    int l;
    if (j < 56)
    {
      l = 55 - j;
      k = i - j + 64;
    }
    else if (j == 56)
    {
      l = 63;
      k = 72 + i;
    }
    else
    {
      l = 119 - j;
      k = 64 + i - j + 64;
    }
    byte[] padded = new byte[k];
    System.arraycopy(data, 0, padded, 0, i);
    int m = i + 1;
    // -128 is the byte 0x80 that marks the end of the message.
    padded[i] = -128;
    for (int i1 = 0; ; i1++)
    {
      if (i1 >= l)
      {
        // Append the message length in bits, big-endian.
        long l1 = i * 8L;
        int n = m + 1;
        long l2 = l1 >> 56;
        padded[m] = ((byte)(int)l2);
        padded[n] = ((byte)(int)(l1 >> 48 & 0xFF));
        padded[(n + 1)] = ((byte)(int)(l1 >> 40 & 0xFF));
        padded[(n + 2)] = ((byte)(int)(l1 >> 32 & 0xFF));
        // These index steps place the eight length bytes at m through m+7, ending on the array's
        // last byte.
        int i2 = n + 4 + 1;
        padded[(n + 3)] = ((byte)(int)(l1 >> 24 & 0xFF));
        int i3 = i2 + 1;
        padded[(i2 - 1)] = ((byte)(int)(l1 >> 16 & 0xFF));
        m = i3 + 1;
        padded[(i3 - 1)] = ((byte)(int)(l1 >> 8 & 0xFF));
        padded[(m - 1)] = ((byte)(int)(l1 & 0xFF));
        return padded;
      }
      padded[m] = 0;
      m++;
    }
  }

  private synchronized int parity(int x, int y, int z)
  {
    return x ^ y ^ z;
  }

  private void processBlock()
  {
    // Each derived word is the XOR of words i-3, i-8, i-14 and i-16, rotated left by 1.
    for (int i = 16; i <= 79; i++)
      this.messageSchedule[i] = rotateLeft(this.messageSchedule[(i - 3)] ^ this.messageSchedule[(i - 8)] ^ this.messageSchedule[(i - 14)] ^ this.messageSchedule[(i - 16)], 1);
    // Works on a copy so hashState changes only after all 80 steps.
    int[] state = new int[5];
    for (int i = 0; i < 5; i++)
      state[i] = this.hashState[i];
    for (int j = 0; j <= 19; j++)
    {
      int temp = rotateLeft(state[0], 5) + ch(state[1], state[2], state[3]) + state[4] + this.messageSchedule[j] + 1518500249;
      state[4] = state[3];
      state[3] = state[2];
      state[2] = rotateLeft(state[1], 30);
      state[1] = state[0];
      state[0] = temp;
    }
    for (int j = 20; j <= 39; j++)
    {
      int temp = rotateLeft(state[0], 5) + parity(state[1], state[2], state[3]) + state[4] + this.messageSchedule[j] + 1859775393;
      state[4] = state[3];
      state[3] = state[2];
      state[2] = rotateLeft(state[1], 30);
      state[1] = state[0];
      state[0] = temp;
    }
    for (int j = 40; j <= 59; j++)
    {
      // Negative literals are round constants too large for a positive int. Int addition wraps mod
      // 2^32, as SHA-1 needs.
      int temp = rotateLeft(state[0], 5) + majority(state[1], state[2], state[3]) + state[4] + this.messageSchedule[j] - 1894007588;
      state[4] = state[3];
      state[3] = state[2];
      state[2] = rotateLeft(state[1], 30);
      state[1] = state[0];
      state[0] = temp;
    }
    for (int j = 60; j <= 79; j++)
    {
      int temp = rotateLeft(state[0], 5) + parity(state[1], state[2], state[3]) + state[4] + this.messageSchedule[j] - 899497514;
      state[4] = state[3];
      state[3] = state[2];
      state[2] = rotateLeft(state[1], 30);
      state[1] = state[0];
      state[0] = temp;
    }
    // Adds the block result into the running state.
    for (int k = 0; k < 5; k++)
      this.hashState[k] += state[k];
    // Clears the schedule so no block's words remain after processing.
    for (int k = 0; k < this.messageSchedule.length; k++)
      this.messageSchedule[k] = 0;
  }

  private synchronized int rotateLeft(int value, int shift)
  {
    return value << shift | value >>> 32 - shift;
  }

  private synchronized int ch(int x, int y, int z)
  {
    // Each bit takes y where x is 1 and z where x is 0.
    return ~x & z | y & x;
  }

  private int update(byte[] data)
  {
    // Resetting here keeps separate digest calls on one instance independent.
    System.arraycopy(this.emptyState, 0, this.hashState, 0, this.emptyState.length);
    byte[] padded = pad(data);
    int blockCount = padded.length / 64;
    for (int j = 0; j < blockCount; j++)
    {
      for (int n = 0; n < 16; n++)
        this.messageSchedule[n] = readInt(padded, 64 * j + n * 4);
      processBlock();
    }
    // Returns the digest length in bytes.
    return 20;
  }

  private void writeInt(int value, byte[] target, int offset)
  {
    target[offset] = ((byte)(value >>> 24));
    target[(offset + 1)] = ((byte)(value >>> 16));
    target[(offset + 2)] = ((byte)(value >>> 8));
    target[(offset + 3)] = ((byte)value);
  }

  private synchronized int majority(int x, int y, int z)
  {
    // Each bit is set when at least two of x, y and z have it set.
    return y & z | x & z | x & y;
  }

  private static String toHexByte(byte value)
  {
    char[] hexDigits = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };
    char[] result = new char[2];
    char[] high = result;
    // The mask removes sign-extended bits, so -1 yields indices 15 and 15.
    int i = value >>> 4 & 0xF;
    char c1 = hexDigits[i];
    high[0] = c1;
    char[] low = result;
    int j = value & 0xF;
    char c2 = hexDigits[j];
    low[1] = c2;
    return new String(result);
  }

  private static String toHexString(byte[] data)
  {
    String str = "";
    for (int i = 0; i < data.length; i++)
      str = new StringBuilder().append(str).append(toHexByte(data[i])).toString();
    return str;
  }

  public String digestHex(byte[] data)
  {
    return toHexString(digest(data));
  }

  public byte[] digest(byte[] data)
  {
    update(data);
    byte[] result = new byte[20];
    for (int i = 0; ; i++)
    {
      if (i >= this.hashState.length)
        return result;
      // Writes the five state words big-endian into bytes 0 to 19.
      writeInt(this.hashState[i], result, i * 4);
    }
  }

  public static void main(String[] args)
  {
    // Prints the text from RecycleUtils.decodeString, then the SHA-1 hex of its default-charset
    // bytes.
    String text = RecycleUtils.decodeString("");
    System.out.println(text);
    PrintStream out = System.out;
    String hex = new Sha1().digestHex(text.getBytes());
    out.println(hex);
  }
}
