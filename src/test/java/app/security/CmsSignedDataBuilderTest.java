/*
 * Builds a CMS SignedData with CmsSignedDataBuilder from a test certificate and an RSA signature
 * over the signed attributes, then passes its Base64 form to a second builder that appends an
 * unsigned attribute. The result is parsed with the spongycastle ASN.1 classes to check the new
 * attribute's type and value, the unchanged signature, and that the signature still verifies over
 * the signed attributes as re-encoded.
 */
package app.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.crypto2.TestCerts;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;
import org.junit.Test;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerInfo;

public class CmsSignedDataBuilderTest {
    // an unsigned attribute added to a Base64 SignedData; the signed part is unchanged
    @Test
    public void addsUnsignedAttribute() throws Exception {
        // Validity runs from now to 30 days later; 86400000 ms is one day.
        TestCerts cert = new TestCerts(new Date(), new Date(System.currentTimeMillis() + 86400000L * 30), false);
        byte[] content = "transfer 1000 KRW".getBytes(StandardCharsets.UTF_8);
        CmsSignedDataBuilder builder = new CmsSignedDataBuilder();
        byte[] signedAttrs = builder.encodeAuthenticatedAttr(content);
        byte[] toSign = signedAttrs.clone();
        // Only a copy is changed: the signature covers the attributes under 0x31, the universal
        // SET tag, while signedAttrs itself goes to the builder untouched.
        toSign[0] = 0x31;
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(cert.keys.getPrivate());
        signer.update(toSign);
        byte[] signature = signer.sign();
        byte[] signedData = builder.encodeContentInfoWithAuth(content, cert.der, signature, signedAttrs);

        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier("1.2.410.200005.1.5.1");
        byte[] value = "vid-value".getBytes(StandardCharsets.UTF_8);
        CmsSignedDataBuilder adder = new CmsSignedDataBuilder();
        // A separate builder holds the attribute to add, its OID passed as a DER encoding and its
        // value as raw bytes.
        adder.addUnauthAttribute(oid.getEncoded(), value);
        // The builder takes and returns Base64, so the output is decoded before parsing.
        byte[] result = Base64.getDecoder().decode(adder.addUnauthAttributesBase64(Base64.getEncoder().encode(signedData)));

        // Unwraps ContentInfo to SignedData; the first SignerInfo's first unsigned attribute must
        // be the added one.
        SignedData sd = SignedData.getInstance(ContentInfo.getInstance(ASN1Primitive.fromByteArray(result)).getContent());
        SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
        Attribute added = Attribute.getInstance(si.getUnauthenticatedAttributes().getObjectAt(0));
        assertEquals(oid, added.getAttrType());
        assertArrayEquals(value, ASN1OctetString.getInstance(added.getAttrValues().getObjectAt(0)).getOctets());
        // Identical signature octets show the signer's part was carried over.
        assertArrayEquals(signature, si.getEncryptedDigest().getOctets());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert.keys.getPublic());
        // The DER encoding of the attribute set carries the 0x31 tag, the same form signed at the
        // top, so a passing verify means the signed attributes were not altered.
        verifier.update(si.getAuthenticatedAttributes().getEncoded("DER"));
        assertTrue(verifier.verify(si.getEncryptedDigest().getOctets()));
    }
}
