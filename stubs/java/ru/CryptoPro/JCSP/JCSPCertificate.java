// Stand-in for a CryptoPro JCSP certificate of a container: the X.509 certificate of the software token's container
// (stub.softtoken), whose public key carries the provider's GOST algorithm name.
package ru.CryptoPro.JCSP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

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

    /**
     * In this stub both verify methods always throw UnsupportedOperationException. A certificate
     * in the Java security API instead checks its signature with the given key and reports a
     * failure through its checked exceptions.
     */
    @Override
    public void verify(PublicKey key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void verify(PublicKey key, String sigProvider) {
        throw new UnsupportedOperationException();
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
