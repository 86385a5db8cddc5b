// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// a GOST R 34.10-2012 512-bit public key object.
package ru.ralvitor.pkcs11wrapper.object.key;


public class Pkcs11Gost512PublicKeyObject extends Pkcs11GostPublicKeyObject {

    public Pkcs11Gost512PublicKeyObject(byte[] id, byte[] value) {
        super(id, value);
    }
}
