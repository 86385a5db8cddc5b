// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// a public key object with its private key object.
package ru.ralvitor.pkcs11wrapper.datatype;

public final class Pkcs11KeyPair<U, R> {

    private final U publicKey;
    private final R privateKey;

    public Pkcs11KeyPair(U publicKey, R privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public R getPrivateKey() {
        return privateKey;
    }
}
