// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// an attribute whose value is a byte array.
package ru.ralvitor.pkcs11wrapper.attribute;

import ru.ralvitor.pkcs11wrapper.constant.standard.Pkcs11AttributeType;

public class Pkcs11ByteArrayAttribute extends Pkcs11Attribute {

    private final byte[] value;

    public Pkcs11ByteArrayAttribute(Pkcs11AttributeType type, byte[] value) {
        super(type);
        this.value = value.clone();
    }

    public byte[] getByteArrayValue() {
        return value.clone();
    }
}
