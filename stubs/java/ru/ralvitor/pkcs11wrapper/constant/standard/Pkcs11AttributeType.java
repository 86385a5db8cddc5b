// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// attribute types (CKA_*).
package ru.ralvitor.pkcs11wrapper.constant.standard;

public enum Pkcs11AttributeType {
    CKA_VALUE,
    CKA_ID
}
