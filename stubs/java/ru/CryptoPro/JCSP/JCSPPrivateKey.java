// Stand-in for a CryptoPro JCSP private key: a non-exportable handle to a container of the software token
// (stub.softtoken), unlocked with the PIN.
package ru.CryptoPro.JCSP;

import java.security.PrivateKey;

import stub.softtoken.SoftContainer;

final class JCSPPrivateKey implements PrivateKey {

    private static final long serialVersionUID = 1L;

    private final transient SoftContainer container;

    JCSPPrivateKey(SoftContainer container) {
        this.container = container;
    }

    SoftContainer getContainer() {
        return container;
    }

    @Override
    public String getAlgorithm() {
        return JCSPPublicKey.algorithmName(container.getKeyBits());
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        return null;
    }
}
