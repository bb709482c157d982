package app.crypto2;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERGeneralizedTime;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.CertificatePolicies;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.PolicyInformation;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

/**
 * A certificate made for the tests: a JDK RSA key pair and an X.509 certificate in the NPKI shape
 * (C, O, OU, CN names; critical key usage; a certificate policy), built with Spongy Castle's ASN.1
 * classes and signed with SHA256withRSA by the JDK.
 */
public final class TestCerts {
    public static final String CN = "Hong(Gildong)0001234";
    public static final String POLICY = "1.2.410.200005.1.1.1";
    public static final BigInteger SERIAL = new BigInteger("1a2b3c4d", 16);

    public final KeyPair keys;
    public final byte[] der;

    /** generalized: encode both dates as GeneralizedTime, else as Spongy Castle picks (UTCTime before 2050). */
    public TestCerts(Date notBefore, Date notAfter, boolean generalized) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        AlgorithmIdentifier sha256Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(SERIAL));
        tbs.setSignature(sha256Rsa);
        tbs.setIssuer(new X500Name("C=KR,O=yessign,OU=AccreditedCA,CN=yessignCA Class 2"));
        tbs.setStartDate(generalized ? new Time(new DERGeneralizedTime(notBefore)) : new Time(notBefore));
        tbs.setEndDate(generalized ? new Time(new DERGeneralizedTime(notAfter)) : new Time(notAfter));
        tbs.setSubject(new X500Name("C=kr,O=yessign,OU=personal4IB,OU=KFB,CN=" + CN));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        tbs.setExtensions(new Extensions(new Extension[] {
            new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation).getEncoded()),
            new Extension(Extension.certificatePolicies, false,
                new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))).getEncoded())}));
        TBSCertificate certInfo = tbs.generateTBSCertificate();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(certInfo.getEncoded("DER"));
        der = new DERSequence(new ASN1Encodable[] {certInfo, sha256Rsa, new DERBitString(signer.sign())}).getEncoded("DER");
    }

    /** The private key as PKCS#1 RSAPrivateKey DER, the form an opened key file gives. */
    public byte[] pkcs1Key() throws Exception {
        return PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded("DER");
    }
}
