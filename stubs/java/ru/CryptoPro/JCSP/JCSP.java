// Stand-in for the CryptoPro JCSP provider (ru.CryptoPro.JCSP.JCSP) over the software token in stub.softtoken:
// a KeyStore named as the token's reader whose aliases are its containers, and GOST R 34.10-2012 signatures
// (BouncyCastle) returned in the provider's byte order, the reverse of the standard one.
package ru.CryptoPro.JCSP;

import java.security.Provider;

import stub.softtoken.SoftToken;

public final class JCSP extends Provider {

    public static final String PROVIDER_NAME = "JCSP";

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("deprecation")
    public JCSP() {
        super(PROVIDER_NAME, 1.0, "Stand-in CSP provider over the software token");
        put("KeyStore." + SoftToken.READER_NAME, JCSPKeyStore.class.getName());
        put("Signature.NONEwithGOST3410_2012_256", JCSPSignature.Raw256.class.getName());
        put("Signature.NONEwithGOST3410_2012_512", JCSPSignature.Raw512.class.getName());
        put("Signature.GOST3411_2012_256withGOST3410_2012_256", JCSPSignature.Hashed256.class.getName());
        put("Signature.GOST3411_2012_512withGOST3410_2012_512", JCSPSignature.Hashed512.class.getName());
    }
}
