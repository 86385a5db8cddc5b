// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// a failed PKCS#11 call; the message is the CKR_ code name.
package ru.ralvitor.pkcs11wrapper.main;

public class Pkcs11Exception extends RuntimeException {

    public Pkcs11Exception(String ckr) {
        super(ckr);
    }

    public Pkcs11Exception(String ckr, Throwable cause) {
        super(ckr, cause);
    }
}
