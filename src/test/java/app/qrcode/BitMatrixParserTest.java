package app.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.common.BitGrid;
import app.core.InvalidFormatException;

import org.junit.Test;

import java.util.Arrays;
import java.util.Base64;

public class BitMatrixParserTest {
    // "HELLO WORLD" as a version 7, level M QR symbol with data mask 5: 45 x 45 modules row by
    // row, the top-left one first.
    private static final String SYMBOL = "/l3glov8FxFU8JBut97hRLt18HXRtduh/vhXrsErZGEBB/qqqqqv4BaDEE4AgtnPz/5zbIVdEm2YhtQz9jtZdAPKEEl6sLxbo5i5E3aIYF6YnCgSaTTOh5q4v9ktUes7IJ/8p3mAi+Nvn+/LOw/EMG39Ffr5/jxO1GEUduqaqj4raxH9HqERH/H/3a/jbI9HqG7otl0kgmKb8m51jr73+UV/2wTqBol4G1tjJumA6pDfbGGmR6aaLgZjKJxaHUZCtwtjgYbyNUkq8JmkVfvd/gBapEq0a/mgK0krkETfFVsXuiqfz+/l0QhMV0EugijomI8EUeHKAV/pYBKBTgA=";

    @Test
    public void readsFormatVersionAndCodewordsOfAKnownSymbol() throws Exception {
        byte[] bits = Base64.getDecoder().decode(SYMBOL);
        BitGrid grid = new BitGrid(45);
        for (int i = 0; i < 45 * 45; i++) {
            if ((bits[i / 8] << (i % 8) & 0x80) != 0) {
                grid.set(i % 45, i / 45);
            }
        }
        // Five wrong bits in the top-left format info: the format comes from the second copy.
        grid.flip(0, 8);
        grid.flip(1, 8);
        grid.flip(2, 8);
        grid.flip(8, 0);
        grid.flip(8, 1);
        BitMatrixParser parser = new BitMatrixParser(grid);
        FormatInfo format = parser.readFormatInfo();
        assertEquals(ErrorLevel.M, format.getErrorLevel());
        assertEquals(5, format.getDataMask());
        SymbolVersion version = parser.readVersion();
        assertEquals(7, version.getNumber());

        DataBlock[] blocks = DataBlock.getDataBlocks(parser.readCodewords(), version, ErrorLevel.M);
        assertEquals(4, blocks.length);
        // Alphanumeric mode, 11 characters, the text, terminator, then pad codewords.
        byte[] data = {0x20, 0x5b, 0x0b, 0x78, (byte) 0xd1, 0x72, (byte) 0xdc, 0x4d, 0x43, 0x40, (byte) 0xec, 0x11};
        assertArrayEquals(data, Arrays.copyOf(blocks[0].getCodewords(), data.length));
        assertThrows(InvalidFormatException.class, () -> new BitMatrixParser(new BitGrid(44)));
    }
}
