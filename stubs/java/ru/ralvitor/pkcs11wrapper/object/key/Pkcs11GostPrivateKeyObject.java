// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// a GOST R 34.10-2012 private key object (private, its value never readable).
package ru.ralvitor.pkcs11wrapper.object.key;

import ru.ralvitor.pkcs11wrapper.object.Pkcs11Object;

public abstract class Pkcs11GostPrivateKeyObject extends Pkcs11Object {

    protected Pkcs11GostPrivateKeyObject(byte[] id) {
        super(id, null, true);
    }
}
