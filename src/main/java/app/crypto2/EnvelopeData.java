/*
 * Holds the decrypted inner record of an envelope. parse splits a BER sequence into an integer key
 * type, a header sequence, an octet-string body and the record's final 20 bytes. serialize builds
 * the matching sequence that SecureEnvelope.encrypt then encrypts. SecureEnvelope builds one of
 * these from decrypted plaintext, and FileEnvelope reads the body and trailing bytes back out.
 */
package app.crypto2;

public final class EnvelopeData {
    private int keyType;
    private byte[] body;
    private byte[] header;
    private byte[] mac;

    public EnvelopeData() {
    }

    public EnvelopeData(byte[] data) throws ResultException {
        this.parse(data);
    }

    public void parse(byte[] data) throws ResultException {
        int offset = 0;
        // Only the outer sequence's tag and length are consumed here, so offset then points at its
        // first element.
        TlvNode node = BerCodec.decodeSequence(data, offset);
        offset += node.consumed;
        node = BerCodec.decodeInteger(data, offset);
        this.keyType = node.value;
        offset += node.consumed;
        node = BerCodec.decodeSequence(data, offset);
        // The header spans the whole nested sequence: its tag-and-length bytes (consumed) plus its
        // content (length).
        int saltAlgoLength = node.consumed + node.length;
        this.header = new byte[saltAlgoLength];
        System.arraycopy(data, 0, this.header, 0, this.header.length);
        offset += saltAlgoLength;
        node = BerCodec.decodeOctetString(data, offset);
        this.body = node.content;
        this.mac = new byte[20];
        System.arraycopy(data, data.length - 20, this.mac, 0, 20);
    }

    public byte[] serialize(byte[] body, byte[] obfuscationValue) {
        byte[] inner = BerCodec.encodeInteger(0);
        byte[] parms = ByteConstants.emptyBytes24;
        byte[] bodyEnc = BerCodec.encodeOctetString(body);
        int blobLength = 0;
        byte[] blob = null;
        if (obfuscationValue != null) {
            blob = ByteConstants.emptyBytes69;
            blobLength = blob.length + obfuscationValue.length;
        }
        int dataLength = inner.length + parms.length + bodyEnc.length + blobLength;
        byte[] envelopeTemp = new byte[dataLength];
        System.arraycopy(inner, 0, envelopeTemp, 0, inner.length);
        System.arraycopy(parms, 0, envelopeTemp, inner.length, parms.length);
        System.arraycopy(bodyEnc, 0, envelopeTemp, inner.length + parms.length, bodyEnc.length);
        if (blob != null) {
            System.arraycopy(blob, 0, envelopeTemp, inner.length + parms.length + bodyEnc.length, blob.length);
            System.arraycopy(obfuscationValue, 0, envelopeTemp, inner.length + parms.length + bodyEnc.length + blob.length, obfuscationValue.length);
        }

        return BerCodec.encodeSequence(envelopeTemp);
    }

    public byte[] getBody() {
        return this.body;
    }

    public byte[] getMac() {
        return this.mac;
    }
}
