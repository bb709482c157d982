/*
 * A mutable result holder filled by the BerCodec decoders, each of which sets consumed plus only
 * the fields that apply to its type.
 */
package app.crypto2;

public final class TlvNode {
	public int value;
	public byte[] content;
	public int length;
	public int consumed;
	public int unusedBits;
	public boolean boolValue;
	public int tagNumber;
}
