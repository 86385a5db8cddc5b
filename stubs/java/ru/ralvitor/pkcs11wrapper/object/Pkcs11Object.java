// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// an object on the token with its attributes; private objects are read only in a logged-in session.
package ru.ralvitor.pkcs11wrapper.object;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import ru.ralvitor.pkcs11wrapper.attribute.Pkcs11ByteArrayAttribute;
import ru.ralvitor.pkcs11wrapper.constant.standard.Pkcs11AttributeType;
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Exception;
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Session;

public abstract class Pkcs11Object {

    private final Map<Pkcs11AttributeType, byte[]> attributes = new EnumMap<>(Pkcs11AttributeType.class);
    private final boolean privateObject;

    protected Pkcs11Object(byte[] id, byte[] value, boolean privateObject) {
        attributes.put(Pkcs11AttributeType.CKA_ID, id.clone());
        if (value != null) {
            attributes.put(Pkcs11AttributeType.CKA_VALUE, value.clone());
        }
        this.privateObject = privateObject;
    }

    /** CKA_PRIVATE */
    public boolean isPrivate() {
        return privateObject;
    }

    /** C_GetAttributeValue for one attribute. */
    public Pkcs11ByteArrayAttribute getAttributeValue(Pkcs11Session session, Pkcs11AttributeType type) {
        session.checkOpen();
        if (privateObject && !session.isLoggedIn()) {
            throw new Pkcs11Exception("CKR_USER_NOT_LOGGED_IN");
        }
        byte[] value = attributes.get(type);
        // Only CKA_ID and CKA_VALUE are held, so any other attribute fails here, unlike a PKCS#11
        // token, where every object has CKA_CLASS.
        if (value == null) {
            throw new Pkcs11Exception("CKR_ATTRIBUTE_TYPE_INVALID");
        }
        return new Pkcs11ByteArrayAttribute(type, value);
    }

    /** Whether the object holds this attribute with this value. */
    public boolean hasAttribute(Pkcs11AttributeType type, byte[] value) {
        byte[] own = attributes.get(type);
        return own != null && Arrays.equals(own, value);
    }

    public Pkcs11ByteArrayAttribute getIdAttributeValue(Pkcs11Session session) {
        return getAttributeValue(session, Pkcs11AttributeType.CKA_ID);
    }
}
