package app.patch;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Arrays;

/*
Patch layout: an 80-byte header followed by the control, diff and extra blocks.

offset | content
---------------------------
0      | magic "BDDIFF10"
16     | 16-byte digest of the old file
32     | 16-byte digest of the new file
48     | control block length
56     | diff block length
72     | new file length
80     | control block, diff block, extra block

Numbers are 8-byte little-endian values whose top bit is the sign.
 */

/**
 * Applies a binary diff patch to an old file, writing the new file.
 */
public final class PatchApplier {
    private final boolean enabled;

    private RandomAccessFile patchFile;
    private long ctrlPos;
    private long diffPos;
    private long extraPos;

    public PatchApplier() {
        enabled = true;
    }

    private void readExtra(byte[] a, int bytes) throws IOException {
        this.patchFile.seek(this.extraPos);

        readFully(a, bytes);
        this.extraPos += bytes;
    }

    private void readDiff(byte[] a, int bytes) throws IOException {
        this.patchFile.seek(this.diffPos);

        readFully(a, bytes);
        this.diffPos += bytes;
    }

    private long readLong(byte[] a, int off) {
        long y = 0;
        long x = 0;

        for ( int i = 0; i < 8; i++ )
        {
            x = a[i + off] & 0xFF;
            if ( i == 7 )
            {
                y |= (x & 0x7f) << (i * 8);

                // Top bit of the last byte is the sign
                if ( (x & 0x80) != 0 ) y = (0 - y);
            }
            else
                y |= x << (i * 8);
        }

        return y;
    }

    public static String decodeString(Object value) {
        String data = (String)value;
        char[] decoded = new char[data.length()];
        int i = data.length()-1;
        int op;
        char c;

        while (i >= 0) {
            c = (char)(((char) data.charAt(i))^0x29);
            decoded[i] = (char)c;

            op = i-1;
            if (op < 0) {
                break;
            }
            c = (char)(((char) data.charAt(op))^0x31);
            decoded[op] = (char)c;
            i -= 2;
        }

        return new String(decoded);
    }

    private void readFully(byte[] a,int size) throws IOException
    {

        if ( patchFile.read(a,0,size) != size)
                 throw new IOException(decodeString(""));
    }

    /*
    Reads four bytes and checks them for the "DEX" magic
     */
    static boolean checkHeader(RandomAccessFile f) throws Exception
    {
        final byte[] header = new byte[4];

        if ( f.read(header, 0, 4) != 4)
                throw new Exception(decodeString(""));

        //0x44 0x45 0x58
        return (header[0] == 0x44 && header[1] == 0x45 && header[2] == 0x58);
    }

    private void readControl(byte[] a, final int bytes) throws IOException{
        this.patchFile.seek(this.ctrlPos);

        readFully(a, bytes);
        this.ctrlPos += bytes;
    }

    public byte[] applyPatch(RandomAccessFile oldRaf, RandomAccessFile patchRaf, OutputStream newFile) throws Exception {
        this.patchFile = patchRaf;

        final byte[] buffer = new byte[8192];
        final byte[] data2 = new byte[8192];
        byte[] newFileHash = new byte[16];
        MessageDigest curHashVerify;

        // header is read from the current position of the patch file
        readFully(buffer, 80);

        if( buffer[0] != 'B' ||
            buffer[1] != 'D' ||
            buffer[2] != 'D' ||
            buffer[3] != 'I' ||
            buffer[4] != 'F' ||
            buffer[5] != 'F' ||
            buffer[6] != '1' ||
            buffer[7] != '0')
        {
            throw new Exception(PatchException.decodeString(""));
        }

        //lengths of the control and diff blocks
        long uCB = readLong(buffer, 16 * 3);
        long uDB = readLong(buffer, 16 * 3 + 8);
        //length of the new file
        long NBL = readLong(buffer, 16 * 3 + 8 + 8 + 8);

        //expected hash of the new file
        System.arraycopy(buffer,   32, newFileHash, 0, 16);

        //Set to beginning
        oldRaf.seek(0);

        curHashVerify = MessageDigest.getInstance(PatchException.decodeString(""));

        byte[] readBuffer = new byte[8192];
        int read;

        while(true)
        {
            if ( (read=oldRaf.read(readBuffer)) <= 0)
                    break;

            curHashVerify.update(readBuffer, 0, read);
        }

        oldRaf.seek(0);
        byte[] oldFileHash = new byte[16];

        //expected hash of the old file
        System.arraycopy(buffer,   16, oldFileHash, 0, 16);

        //the old file must match before patching
        if ( Arrays.equals(oldFileHash, curHashVerify.digest()) == false)
                throw new Exception(decodeString(""));

        //the control block follows the header, then the diff and extra blocks
        ctrlPos = 80;
        diffPos = ctrlPos + uCB;
        extraPos = diffPos + uDB;

        //hash of the new file as it is written
        curHashVerify = MessageDigest.getInstance(PatchException.decodeString(""));

        long oldPos = 0;

        long loRW_EncodedCtrlLen = 0;
        long tempCtrl1 = 0;
        long tempCtrl2 = 0;

        long shiftF = 0;
        long shiftE = 0;

        long done;
        long contListData = 0;

        for(; loRW_EncodedCtrlLen < NBL;)
        {
            //next control triple: diff length, extra length, seek offset in the old file
            readControl(buffer, 24);

            tempCtrl1 = readLong(buffer, 0);
            tempCtrl2 = readLong(buffer, 8);

            contListData = readLong(buffer, 16);

            if ( tempCtrl1 < 0 || tempCtrl2 < 0 )
                     throw new Exception(decodeString(""));

            done = 0;
            while(done < tempCtrl1)
            {
                    done += (shiftF=Math.min(8192, (int)(tempCtrl1-done)));
                    readDiff(data2, (int)shiftF);

                   //add the old file's bytes to the diff bytes
                   if ( (shiftE = oldRaf.read(buffer,0,(int)shiftF)) > 0)
                   {
                        for (int zh = 0;zh < shiftE;zh++)
                                data2[zh]+=buffer[zh];
                   }

                    newFile.write(data2, 0, (int)shiftF);
                    curHashVerify.update(data2,0,(int)shiftF);

                    oldPos += shiftF;
            }

            done = 0;
            while(done < tempCtrl2)
            {
                    done += (shiftF=Math.min(8192, (int)(tempCtrl2-done)));

                    readExtra(buffer, (int)shiftF);
                    newFile.write(buffer, 0, (int)shiftF);

                    curHashVerify.update(buffer, 0, (int)shiftF);
            }

            oldPos += contListData;
            if ( oldPos < 0 )
                    throw new Exception(PatchException.decodeString(""));

            oldRaf.seek(oldPos);

            loRW_EncodedCtrlLen += tempCtrl1 + tempCtrl2;
        }

        byte[] newHash = curHashVerify.digest();

        if (Arrays.equals(newFileHash, newHash))
            return newHash;

        throw new Exception(decodeString(""));
    }
}
