// Stand-in for a CryptoPro JCSP public key: the certificate's GOST R 34.10-2012 key (X.509 SubjectPublicKeyInfo)
// under the provider's algorithm names GOST3410_2012_256 / GOST3410_2012_512.
package ru.CryptoPro.JCSP;

import java.security.PublicKey;

final class JCSPPublicKey implements PublicKey {

    private static final long serialVersionUID = 1L;

    private final String algorithm;
    private final byte[] encoded;

    JCSPPublicKey(int keyBits, byte[] encoded) {
        this.algorithm = algorithmName(keyBits);
        this.encoded = encoded.clone();
    }

    static String algorithmName(int keyBits) {
        return keyBits == 512 ? "GOST3410_2012_512" : "GOST3410_2012_256";
    }

    @Override
    public String getAlgorithm() {
        return algorithm;
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        return encoded.clone();
    }
}
