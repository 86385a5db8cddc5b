// Stand-in for a CryptoPro JCSP certificate of a container: the X.509 certificate of the software token's container
// (stub.softtoken), whose public key carries the provider's GOST algorithm name; verified with BouncyCastle.
package ru.CryptoPro.JCSP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import stub.softtoken.SoftContainer;

final class JCSPCertificate extends Certificate {

    private static final long serialVersionUID = 1L;
    private static final Provider BC = new BouncyCastleProvider();

    private final transient X509Certificate certificate;
    private final transient PublicKey publicKey;

    JCSPCertificate(SoftContainer container) throws IOException {
        super("X.509");
        try {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                    .generateCertificate(new ByteArrayInputStream(container.getCertificateEncoded()));
        } catch (CertificateException e) {
            throw new IOException(e);
        }
        publicKey = new JCSPPublicKey(container.getKeyBits(), container.getSubjectPublicKeyInfoEncoded());
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        return certificate.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        certificate.verify(toBouncyCastle(key), BC);
    }

    @Override
    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        Provider provider = Security.getProvider(sigProvider);
        if (provider == null) {
            throw new NoSuchProviderException(sigProvider);
        }
        certificate.verify(toBouncyCastle(key), provider);
    }

    private static PublicKey toBouncyCastle(PublicKey key) throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            return KeyFactory.getInstance("ECGOST3410-2012", BC).generatePublic(new X509EncodedKeySpec(key.getEncoded()));
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeyException(e);
        }
    }

    @Override
    public String toString() {
        return certificate.toString();
    }

    @Override
    public PublicKey getPublicKey() {
        return publicKey;
    }
}
