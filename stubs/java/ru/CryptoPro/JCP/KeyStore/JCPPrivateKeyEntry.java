// Stand-in for the CryptoPro JCP private key entry (ru.CryptoPro.JCP.KeyStore): a container's private key with its
// certificate, as KeyStore.getEntry gives them.
package ru.CryptoPro.JCP.KeyStore;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class JCPPrivateKeyEntry implements KeyStore.Entry {

    private final PrivateKey privateKey;
    private final Certificate certificate;

    public JCPPrivateKeyEntry(PrivateKey privateKey, Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate getCertificate() {
        return certificate;
    }
}
