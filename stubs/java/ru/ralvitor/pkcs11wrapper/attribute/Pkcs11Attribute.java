// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// an attribute (type and value) of an object or a search template.
package ru.ralvitor.pkcs11wrapper.attribute;

import ru.ralvitor.pkcs11wrapper.constant.standard.Pkcs11AttributeType;

public abstract class Pkcs11Attribute {

    private final Pkcs11AttributeType type;

    protected Pkcs11Attribute(Pkcs11AttributeType type) {
        this.type = type;
    }

    public Pkcs11AttributeType getType() {
        return type;
    }
}
