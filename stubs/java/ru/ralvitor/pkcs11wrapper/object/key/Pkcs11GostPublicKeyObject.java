// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// a GOST R 34.10-2012 public key object (CKA_VALUE is the raw key value as in the certificate).
package ru.ralvitor.pkcs11wrapper.object.key;

import ru.ralvitor.pkcs11wrapper.object.Pkcs11Object;

public abstract class Pkcs11GostPublicKeyObject extends Pkcs11Object {

    protected Pkcs11GostPublicKeyObject(byte[] id, byte[] value) {
        super(id, value, false);
    }
}
