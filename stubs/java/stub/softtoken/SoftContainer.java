// Stand-in for one key container of the hardware token: a GOST R 34.10-2012 key pair (256 or 512 bit) with its
// X.509 certificate, read from the container's folder, signing with BouncyCastle.
package stub.softtoken;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest;
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.ECGOST3410Signer;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

public final class SoftContainer {

    private final String name;
    private final X509CertificateHolder certificate;
    private final ECPrivateKeyParameters privateKey;
    private final int keyBits;
    private final byte[] publicKeyValue;
    private final byte[] id;

    private SoftContainer(String name, X509CertificateHolder certificate, ECPrivateKeyParameters privateKey)
            throws IOException {
        this.name = name;
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.keyBits = privateKey.getParameters().getN().bitLength() > 256 ? 512 : 256;
        // The key value as the certificate carries it: the contents of the OCTET STRING in subjectPublicKey.
        this.publicKeyValue = ASN1OctetString.getInstance(
                certificate.getSubjectPublicKeyInfo().parsePublicKey()).getOctets();
        try {
            this.id = MessageDigest.getInstance("SHA-1").digest(publicKeyValue);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static SoftContainer load(File dir) throws IOException {
        X509CertificateHolder certificate =
                new X509CertificateHolder(readPem(new File(dir, "certificate.pem"), "CERTIFICATE"));
        PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(readPem(new File(dir, "private-key.pem"), "PRIVATE KEY"));
        return new SoftContainer(dir.getName(), certificate, (ECPrivateKeyParameters) PrivateKeyFactory.createKey(keyInfo));
    }

    private static byte[] readPem(File file, String type) throws IOException {
        try (Reader reader = new FileReader(file); PemReader pem = new PemReader(reader)) {
            PemObject object = pem.readPemObject();
            if (object == null || !type.equals(object.getType())) {
                throw new IOException("No " + type + " in " + file);
            }
            return object.getContent();
        }
    }

    public String getName() {
        return name;
    }

    public byte[] getCertificateEncoded() throws IOException {
        return certificate.getEncoded();
    }

    public byte[] getSubjectPublicKeyInfoEncoded() throws IOException {
        return certificate.getSubjectPublicKeyInfo().getEncoded();
    }

    public int getKeyBits() {
        return keyBits;
    }

    public byte[] getPublicKeyValue() {
        return publicKeyValue.clone();
    }

    /** CKA_ID shared by the container's certificate and keys: SHA-1 of the public key value. */
    public byte[] getId() {
        return id.clone();
    }

    /** GOST R 34.11-2012 hash of the key's size. */
    public byte[] hash(byte[] data) {
        Digest digest = keyBits == 512 ? new GOST3411_2012_512Digest() : new GOST3411_2012_256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * Signs a ready hash of the key's size; the result is in BouncyCastle's standard order, s then r, each
     * big-endian in half the signature (what BC's ECGOST3410-2012 Signature gives for data with this hash).
     */
    public byte[] sign(byte[] hash) {
        int half = keyBits / 8;
        if (hash.length != half) {
            throw new IllegalArgumentException("Hash must be " + half + " bytes, got " + hash.length);
        }
        ECGOST3410Signer signer = new ECGOST3410Signer();
        signer.init(true, new ParametersWithRandom(privateKey, new SecureRandom()));
        BigInteger[] rs = signer.generateSignature(hash);
        byte[] signature = new byte[2 * half];
        putUnsigned(rs[1], signature, 0, half);
        putUnsigned(rs[0], signature, half, half);
        return signature;
    }

    private static void putUnsigned(BigInteger value, byte[] out, int offset, int length) {
        byte[] bytes = value.toByteArray();
        int skip = bytes.length > length ? bytes.length - length : 0;
        System.arraycopy(bytes, skip, out, offset + length - (bytes.length - skip), bytes.length - skip);
    }
}
