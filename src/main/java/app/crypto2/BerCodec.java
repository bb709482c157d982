/*
 * Encodes and decodes BER/DER tag-length-value items. Encoders cover INTEGER, OCTET STRING and
 * SEQUENCE, and all of them go through encodeTlvWithLength, which picks the shortest length form.
 * Each decoder checks the tag byte at offset, reads the length with decodeLength and returns a
 * TlvNode whose consumed field tells the caller how far to advance. Primitive decoders copy the
 * content, and their consumed covers the whole item. The SEQUENCE, SET and tagged decoders stop
 * after the header, so the caller goes on parsing the inner items at offset + consumed.
 */
package app.crypto2;

import java.io.Serializable;

public abstract class BerCodec implements Serializable {
	/**
	 * Builds a minimal big-endian INTEGER TLV from the four-byte image of value. For 128 the image
	 * is 00 00 00 80. The loop stops at offset 3, but 0x80 has its top bit set, so offset drops
	 * back to 2 and the result is 02 02 00 80. For 5 the result is 02 01 05.
	 */
	public static byte[] encodeInteger(int value) {
		byte[] rawData = FileUtil.intToBytes(value);

		// Zero needs its own branch because the skip loop would run offset up to 4, and the test
		// that follows would then index rawData[4], past the end.
		if (value == 0) {
			return new byte[] {0x02, 0x01, 0x00};
		}
		
		// skip leading zero bytes of the big-endian value, keeping one before a byte with its top bit set
		int offset = 0;
		for (; offset < 4; ++offset) {
			if (rawData[offset] != 0) {
				break;
			}
		}
		// Re-including one zero byte keeps a positive value whose top bit is set from being read
		// back as negative.
		if (offset > 0 && rawData[offset] < 0) {
			--offset;
		}
		
		int count = 4 - offset;
		byte[] tlv = new byte[2 + count];
		tlv[0] = 0x02;
		tlv[1] = (byte)count;
		
		System.arraycopy(rawData, offset, tlv, 2, count);

		return tlv;
	}
	
	public static byte[] encodeOctetString(byte[] content) {
		return encodeTlv((byte)0x04, content);
	}
	
	public static byte[] encodeSequence(byte[] content) {
		return encodeTlv((byte)0x30, content);
	}
	
	/**
	 * Returns 0 when all length bytes match, otherwise the 1-based index of the first differing
	 * byte, so a difference at position 0 still gives a nonzero result. Both ranges must lie
	 * inside their arrays.
	 */
	public static int regionMismatch(byte[] array1, int offset1, byte[] array2, int offset2, int length) {
		for (int i = 0; i < length; ++i) {
			if (array1[offset1 + i] != array2[offset2 + i]) {
				return i + 1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Arrays of different length return the length difference, whose sign shows which array is
	 * longer. Equal lengths return the 1-based index of the first difference, or 0. A difference
	 * in length and a position can give the same number.
	 */
	public static int arrayMismatch(byte[] array1, byte[] array2) {
		if (array1.length != array2.length) {
			return array1.length - array2.length;
		}
		
		for (int i = 0; i < array1.length; ++i) {
			if (array1[i] != array2[i]) {
				return i + 1;
			}
		}
		
		return 0;
	}
	
	/**
	 * Maps a signed byte to 0..255; for example (byte)0x81 becomes 129.
	 */
	public static int unsignedByte(byte value) {
		return value & 0xFF;
	}
	
	/**
	 * The first content byte is the count of unused bits and goes into unusedBits; the remaining
	 * length-1 bytes become content. Example: 03 03 06 6E 5D gives unusedBits 6, content 6E 5D,
	 * length 2 and consumed 5.
	 */
	public static TlvNode decodeBitString(byte[] data, int offset) throws ResultException {
		int base = offset;

		if (data[base] != 0x03) {
			throw new ResultException(ErrorMessages.decodeString(""));
		}

		++base;
		TlvNode node = decodeLength(data, base);
		base += node.consumed;
		checkContentLength(data, base, node.length);
		// An empty content has no unused-bits byte, so it is rejected.
		if (node.length < 1) {
			throw new ResultException(ErrorMessages.decodeString(""));
		}
		
		node.unusedBits = data[base];
		++base;
		
		--node.length;
		node.content = new byte[node.length];
		System.arraycopy(data, base, node.content, 0, node.length);
		node.consumed = (base + node.length) - offset;
		
		return node;
	}
	
	/**
	 * Accepts only tag 01 with length 01, and any nonzero value byte reads as true. It does no
	 * bounds check, so three bytes must exist from offset. consumed is always 3, and length is
	 * left at 0.
	 */
	public static TlvNode decodeBoolean(byte[] data, int offset) throws ResultException {
		TlvNode note = new TlvNode();
		int base = offset;

		if (data[base] != 0x01) {
			throw new ResultException(ParsedRecord.decodeString(""));
		}
		
		++base;
		if (data[base] != 0x01) {
			throw new ResultException(ErrorMessages.decodeString(""));
		}
		
		++base;
		if (data[base] == 0x00) {
			note.boolValue = false;
		} else {
			note.boolValue = true;
		}
		++base;
		note.consumed = base - offset;
		
		return note;
	}
	
	/**
	 * Accepts only the context-specific class, where the top two bits are 10. The code subtracts
	 * 0x80 when the top three bits are 100 and 0xA0 otherwise, leaving the low five bits, so A3
	 * gives tagNumber 3. Only the header is consumed, and consumed is the length field plus one
	 * tag byte. The content is neither copied nor bounds-checked.
	 */
	public static TlvNode decodeTagged(byte[] data, int offset) throws ResultException {
		int base = offset;
		int tag = data[base] & 0xFF;
		++base;
		if (tag >>> 6 != 2) {
			throw new ResultException(ErrorMessages.decodeString(""));
		}
		
		int tagId;
		if (tag >>> 5 == 4) {
			tagId = tag - 0x80;
		} else {
			tagId = tag - 0xA0;
		}
		
		TlvNode note = decodeLength(data, base);
		++note.consumed;
		note.tagNumber = tagId;
		
		return note;
	}
	
	public static TlvNode decodeIa5String(byte[] data, int offset) throws ResultException {
		int base = offset;
		if (data[base] != 0x16) {
			throw new ResultException(ParsedRecord.decodeString(""));
		}
		
		++base;
		TlvNode node = decodeLength(data, base);
		base += node.consumed;
		checkContentLength(data, base, node.length);

		node.content = new byte[node.length];
		System.arraycopy(data, base, node.content, 0, node.length);
		node.consumed = (base + node.length) - offset;
		
		return node;
	}
	
	/**
	 * Besides copying content, it accumulates the bytes as an unsigned big-endian number into
	 * value. For example, 02 02 01 00 gives 256 and 02 01 FF gives 255. The shifts exceed the
	 * width of an int past four bytes, so value is only meaningful for contents of up to four
	 * bytes.
	 */
	public static TlvNode decodeInteger(byte[] data, int offset) throws ResultException {
		int base = offset;
		if (data[base] != 0x02) {
			throw new ResultException(ErrorMessages.decodeString(""));
		}
		
		++base;
		TlvNode node = decodeLength(data, base);
		base += node.consumed;
		checkContentLength(data, base, node.length);
		
		node.content = new byte[node.length];
		System.arraycopy(data, base, node.content, 0, node.length);
		
		for (int i = 1; i <= node.length; ++i) {
			node.value += unsignedByte(data[base]) << (node.length - i) * 8;
			++base;
		}
		
		node.consumed = base - offset;
		return node;
	}
	
	/**
	 * content holds the encoded arc bytes as they appear; they are not split into arc numbers
	 * here.
	 */
	public static TlvNode decodeOid(byte[] data, int offset) throws ResultException {
		int base = offset;
		if (data[base] != 0x06) {
			throw new ResultException(ParsedRecord.decodeString(""));
		}
		
		++base;
		TlvNode note = decodeLength(data, base);
		base += note.consumed;
		checkContentLength(data, base, note.length);

		note.content = new byte[note.length];
		System.arraycopy(data, base, note.content, 0, note.length);
		note.consumed = (base + note.length) - offset;
		
		return note;
	}
	
	public static TlvNode decodeOctetString(byte[] data, int offset) throws ResultException {
		int base = offset;
		if (data[base] != 0x04) {
			throw new ResultException(ParsedRecord.decodeString(""));
		}
		
		++base;
		TlvNode node = decodeLength(data, base);
		base += node.consumed;
		checkContentLength(data, base, node.length);

		node.content = new byte[node.length];
		System.arraycopy(data, base, node.content, 0, node.length);
		node.consumed = (base + node.length) - offset;
		
		return node;
	}
	
	/**
	 * Header only: length is the content length, and consumed counts the tag plus the length
	 * field. For example, 30 82 01 0A gives length 266 and consumed 4. The error text includes the
	 * byte after the tag and its index.
	 */
	public static TlvNode decodeSequence(byte[] data, int offset) throws ResultException {
		int base = offset;
		if (data[base] != 0x30) {
			throw new ResultException(new StringBuilder().insert(0, ParsedRecord.decodeString("")).append(data[base + 1]).append(ErrorMessages.decodeString("")).append(base + 1).append(ParsedRecord.decodeString("")).toString());
		}
		
		++base;
		TlvNode note = decodeLength(data, base);
		++note.consumed;
		
		return note;
	}
	
	public static TlvNode decodeSet(byte[] data, int offset) throws ResultException {
		int base = offset;
		if (data[base] != 0x31) {
			throw new ResultException(ErrorMessages.decodeString(""));
		}
		
		++base;
		TlvNode note = decodeLength(data, base);
		++note.consumed;
		
		return note;
	}
	
	/**
	 * The test is written as length > data.length - base rather than base + length > data.length,
	 * so a large four-byte length cannot overflow the sum. A negative length, possible when the
	 * top length byte is 0x80 or more, is rejected.
	 */
	private static void checkContentLength(byte[] data, int base, int length) throws ResultException {
		if (length < 0 || base > data.length || length > data.length - base) {
			throw new ResultException(ErrorMessages.decodeString(""));
		}
	}
	
	// Reads a short-form or long-form (0x81..0x84) length field
	public static TlvNode decodeLength(byte[] data, int offset) {
		TlvNode node = new TlvNode();
		int base = offset;
		// A first byte below 128 is the length itself, so 05 gives length 5 with consumed 1.
		// Otherwise 0x81, 0x82 or 0x83 is followed by one to three big-endian bytes, so 82 01 0A
		// gives 266 with consumed 3. No bounds check is done, so a field cut short by the end of
		// the array throws ArrayIndexOutOfBoundsException.
		if (unsignedByte(data[base]) < 128) {
			node.length = unsignedByte(data[base]);
			++base;
		} else {
			int lengthField = unsignedByte(data[base]);
			++base;
			if (lengthField == 0x81) {
				node.length = unsignedByte(data[base]);
				++base;
			} else if (lengthField == 0x82) {
				node.length = unsignedByte(data[base]) * 0x100;
				++base;
				node.length += unsignedByte(data[base]);
				++base;
			} else if (lengthField == 0x83) {
				node.length = unsignedByte(data[base]) * 0x10000;
				++base;
				node.length += unsignedByte(data[base]) * 0x100;
				++base;
				node.length += unsignedByte(data[base]);
				++base;
			} else {
				node.length = unsignedByte(data[base]) * 0x1000000;
				++base;
				node.length += unsignedByte(data[base]) * 0x10000;
				++base;
				node.length += unsignedByte(data[base]) * 0x100;
				++base;
				node.length += unsignedByte(data[base]);
				++base;
			}
		}
		
		node.consumed = base - offset;
		return node;
	}
	
	public static byte[] encodeTlv(byte tag, byte[] content) {
		return encodeTlvWithLength(tag, content, content.length);
	}

	/**
	 * Copies the first length bytes of content, so length must not exceed content.length. Lengths
	 * under 128 use one byte, 200 becomes 81 C8, and 300 becomes 82 01 2C.
	 */
	public static byte[] encodeTlvWithLength(byte tag, byte[] content, int length) {
		int prefixLen = 2;
		byte[] encoded;
		
		if (length < 128) {
			encoded = new byte[prefixLen + length];
			encoded[0] = tag;
			encoded[1] = (byte)(length % 0x100);
		} else if (length >= 128 && length < 256) {
			prefixLen = 3;
			encoded = new byte[prefixLen + length];
			encoded[0] = tag;
			encoded[1] = (byte)(0x81);
			encoded[2] = (byte)(length % 0x100);
		} else if (length >= 256 && length < 65536) {
			prefixLen = 4;
			encoded = new byte[prefixLen + length];
			encoded[0] = tag;
			encoded[1] = (byte)(0x82);
			encoded[2] = (byte)(length / 0x100);
			encoded[3] = (byte)(length % 0x100);
		} else if (length >= 65536 && length < 16777216) {
			prefixLen = 5;
			encoded = new byte[prefixLen + length];
			encoded[0] = tag;
			encoded[1] = (byte)(0x83);
			encoded[2] = (byte)(length >>> 16 & 0xFF);
			encoded[3] = (byte)(length >>> 8 & 0xFF);
			encoded[4] = (byte)(length & 0xFF);
		} else {
			prefixLen = 6;
			encoded = new byte[prefixLen + length];
			encoded[0] = tag;
			encoded[1] = (byte)(0x84);
			encoded[2] = (byte)(length >>> 24 & 0xFF);
			encoded[3] = (byte)(length >>> 16 & 0xFF);
			encoded[4] = (byte)(length >>> 8 & 0xFF);
			encoded[5] = (byte)(length & 0xFF);
		}
		
		System.arraycopy(content, 0, encoded, prefixLen, length);

		return encoded;
	}
}
