/*
 * Computes SHA-1 digests incrementally. Input bytes are gathered four at a time into big-endian
 * words in schedule; when 16 words are in place processBlock expands them to 80, runs the rounds
 * and adds the result into hashA through hashE. doFinalInto pads, appends the bit length, writes
 * the 20-byte hash and resets, so one instance can hash message after message. Every method is
 * synchronized on the instance, and all of them share the same buffers and counters.
 */
package app.security;

/**
 * implementation of the SHA-1 hashing algorithm.
 */
public class Sha1Digest {

    /**
     * Total bytes fed since the last reset; padding turns it into the appended bit length.
     */
    private long byteCount;
    private int hashA;
    private int hashB;
    private int hashC;
    private int hashD;
    private int hashE;
    /**
     * Number of message words already placed in schedule[0..15] for the current block.
     */
    private int bufferOffset;
    private int[] schedule = new int[80];
    /**
     * Holds the bytes of a word not yet complete; wordBufOffset counts them, 0 to 3 between calls.
     */
    private byte[] wordBuf = new byte[4];
    private int wordBufOffset = 0;

    public Sha1Digest() {
        reset();
    }

    private synchronized int ch(int x, int y, int z) {
        return (x & y) | ((~x) & z);
    }

    private synchronized int maj(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    private synchronized int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private synchronized int rotl(int value, int shift) {
        return (value << shift) | (value >>> (32 - shift));
    }

    private synchronized void writeIntBigEndian(int value, byte[] dst, int dstOffset) {
        dst[dstOffset] = (byte) (value >>> 24);
        dst[dstOffset + 1] = (byte) (value >>> 16);
        dst[dstOffset + 2] = (byte) (value >>> 8);
        dst[dstOffset + 3] = (byte) value;
    }

    /**
     * Hashes message together with anything already passed to update since the last reset, then
     * leaves the instance reset.
     */
    public synchronized byte[] digest(byte[] message) {
        byte[] out = new byte[20];
        update(message, 0, message.length);
        doFinalInto(out, 0);
        return out;
    }

    public synchronized int doFinalInto(byte[] out, int outOffset) {
        padMessage();
        writeIntBigEndian(hashA, out, outOffset);
        writeIntBigEndian(hashB, out, outOffset + 4);
        writeIntBigEndian(hashC, out, outOffset + 8);
        writeIntBigEndian(hashD, out, outOffset + 12);
        writeIntBigEndian(hashE, out, outOffset + 16);
        reset();
        return 20;
    }

    public synchronized void padMessage() {
        // The bit length is taken before the 0x80 marker because updateByte counts that byte too;
        // zero bytes then complete the current word. For "abc", byteCount 3 gives 24 bits and 0x80
        // fills the first word.
        long bitLength = byteCount << 3;
        updateByte((byte) 0x80);
        while (wordBufOffset != 0) {
            updateByte((byte) 0);
        }
        addLength(bitLength);
        processBlock();
    }

    /**
     * Clearing schedule at the end is what supplies the zero padding words for the next block,
     * which padMessage and addLength rely on.
     */
    protected synchronized void processBlock() {
        int t = 16;
        while (t <= 79) {
            schedule[t] = rotl(schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16], 1);
            t++;
        }
        int a = hashA;
        int b = hashB;
        int c = hashC;
        int d = hashD;
        int e = hashE;
        int t2 = 0;
        while (t2 <= 19) {
            // Standard SHA-1 rounds: each of the four 20-round groups uses its own function and
            // round constant.
            int t3 = rotl(a, 5) + ch(b, c, d) + e + schedule[t2] + 1518500249;
            e = d;
            d = c;
            c = rotl(b, 30);
            b = a;
            a = t3;
            t2++;
        }
        int t4 = 20;
        while (t4 <= 39) {
            int t5 = rotl(a, 5) + parity(b, c, d) + e + schedule[t4] + 1859775393;
            e = d;
            d = c;
            c = rotl(b, 30);
            b = a;
            a = t5;
            t4++;
        }
        int t6 = 40;
        while (t6 <= 59) {
            int t7 = rotl(a, 5) + maj(b, c, d) + e + schedule[t6] + -1894007588;
            e = d;
            d = c;
            c = rotl(b, 30);
            b = a;
            a = t7;
            t6++;
        }
        int t8 = 60;
        while (t8 <= 79) {
            int t9 = rotl(a, 5) + parity(b, c, d) + e + schedule[t8] + -899497514;
            e = d;
            d = c;
            c = rotl(b, 30);
            b = a;
            a = t9;
            t8++;
        }
        // The int additions wrap modulo 2^32, as SHA-1 requires.
        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;
        bufferOffset = 0;
        int i = 0;
        while (true) {
            int[] words = schedule;
            if (i != words.length) {
                words[i] = 0;
                i++;
            } else {
                return;
            }
        }
    }

    protected synchronized void addLength(long bitLength) {
        // The 64-bit length needs words 14 and 15; if word 14 is already taken, the block is
        // processed first and the length goes into a fresh, all-zero block.
        if (bufferOffset > 14) {
            processBlock();
        }
        schedule[14] = (int) (bitLength >>> 32);
        schedule[15] = (int) bitLength;
    }

    protected synchronized void processWordsAt(byte[] in, int inOffset) {
        int[] words = schedule;
        int index = bufferOffset;
        bufferOffset = index + 1;
        // Big-endian: in[inOffset] becomes the top byte of the word.
        words[index] = (in[inOffset + 3] & 255) | ((in[inOffset] & 255) << 24) | ((in[inOffset + 1] & 255) << 16) | ((in[inOffset + 2] & 255) << 8);
        if (bufferOffset == 16) {
            processBlock();
        }
    }

    public synchronized void reset() {
        byteCount = 0;
        wordBufOffset = 0;
        int i = 0;
        while (true) {
            byte[] buffer = wordBuf;
            if (i >= buffer.length) {
                break;
            }
            buffer[i] = 0;
            i++;
        }
        // Standard SHA-1 initial chaining values.
        hashA = 1732584193;
        hashB = -271733879;
        hashC = -1732584194;
        hashD = 271733878;
        hashE = -1009589776;
        bufferOffset = 0;
        int wordIndex = 0;
        while (true) {
            int[] words = schedule;
            if (wordIndex != words.length) {
                words[wordIndex] = 0;
                wordIndex++;
            } else {
                return;
            }
        }
    }

    public synchronized void updateByte(byte inputByte) {
        byte[] buffer = wordBuf;
        int pos = wordBufOffset;
        int next = pos + 1;
        wordBufOffset = next;
        buffer[pos] = inputByte;
        if (next == buffer.length) {
            processWordsAt(buffer, 0);
            wordBufOffset = 0;
        }
        byteCount++;
    }

    public synchronized void update(byte[] in, int inOffset, int length) {
        // Drains a partial word byte by byte, then takes whole words straight from in while more
        // than 4 bytes remain, then buffers the tail. With an empty buffer, 10 bytes give two
        // direct words and 2 buffered bytes.
        while (wordBufOffset != 0 && length > 0) {
            updateByte(in[inOffset]);
            inOffset++;
            length--;
        }
        while (length > wordBuf.length) {
            processWordsAt(in, inOffset);
            byte[] buffer = wordBuf;
            inOffset += buffer.length;
            length -= buffer.length;
            byteCount += buffer.length;
        }
        while (length > 0) {
            updateByte(in[inOffset]);
            inOffset++;
            length--;
        }
    }
}
