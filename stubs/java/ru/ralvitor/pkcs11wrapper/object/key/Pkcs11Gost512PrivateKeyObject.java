// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// a GOST R 34.10-2012 512-bit private key object.
package ru.ralvitor.pkcs11wrapper.object.key;

public class Pkcs11Gost512PrivateKeyObject extends Pkcs11GostPrivateKeyObject {

    public Pkcs11Gost512PrivateKeyObject(byte[] id) {
        super(id);
    }
}
