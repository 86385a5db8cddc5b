// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// object search of a session (C_FindObjectsInit/C_FindObjects/C_FindObjectsFinal at once). Each container gives a
// certificate, a public key and a private key object sharing one CKA_ID; private keys are found only after login.
package ru.ralvitor.pkcs11wrapper.manager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.ralvitor.pkcs11wrapper.attribute.Pkcs11Attribute;
import ru.ralvitor.pkcs11wrapper.attribute.Pkcs11ByteArrayAttribute;
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Exception;
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Session;
import ru.ralvitor.pkcs11wrapper.object.Pkcs11Object;
import ru.ralvitor.pkcs11wrapper.object.certificate.Pkcs11X509PublicKeyCertificateObject;
import ru.ralvitor.pkcs11wrapper.object.key.Pkcs11Gost256PrivateKeyObject;
import ru.ralvitor.pkcs11wrapper.object.key.Pkcs11Gost256PublicKeyObject;
import ru.ralvitor.pkcs11wrapper.object.key.Pkcs11Gost512PrivateKeyObject;
import ru.ralvitor.pkcs11wrapper.object.key.Pkcs11Gost512PublicKeyObject;
import stub.softtoken.SoftContainer;
import stub.softtoken.SoftToken;

public final class Pkcs11ObjectManager {

    private final Pkcs11Session session;

    public Pkcs11ObjectManager(Pkcs11Session session) {
        this.session = session;
    }

    /** All objects of the class (and its subclasses) the session can see. */
    public <T extends Pkcs11Object> List<T> findObjectsAtOnce(Class<T> objectClass) {
        return findObjectsAtOnce(objectClass, Collections.<Pkcs11Attribute>emptyList());
    }

    /** Objects of the class whose attributes equal every attribute of the template. */
    public <T extends Pkcs11Object> List<T> findObjectsAtOnce(Class<T> objectClass,
                                                              List<? extends Pkcs11Attribute> template) {
        session.checkOpen();
        boolean loggedIn = session.isLoggedIn();
        List<T> found = new ArrayList<>();
        for (Pkcs11Object object : tokenObjects()) {
            if (objectClass.isInstance(object) && (loggedIn || !object.isPrivate()) && matches(object, template)) {
                found.add(objectClass.cast(object));
            }
        }
        return found;
    }

    private static boolean matches(Pkcs11Object object, List<? extends Pkcs11Attribute> template) {
        for (Pkcs11Attribute attribute : template) {
            // Only byte-array attributes can be matched here, unlike a PKCS#11 token, which also
            // matches other attribute types in a find template, such as CKA_CLASS.
            if (!(attribute instanceof Pkcs11ByteArrayAttribute)) {
                throw new Pkcs11Exception("CKR_ATTRIBUTE_TYPE_INVALID");
            }
            if (!object.hasAttribute(attribute.getType(), ((Pkcs11ByteArrayAttribute) attribute).getByteArrayValue())) {
                return false;
            }
        }
        return true;
    }

    private static List<Pkcs11Object> tokenObjects() {
        List<Pkcs11Object> objects = new ArrayList<>();
        try {
            for (SoftContainer container : SoftToken.getContainers()) {
                byte[] id = container.getId();
                objects.add(new Pkcs11X509PublicKeyCertificateObject(id, container.getCertificateEncoded()));
                if (container.getKeyBits() == 512) {
                    objects.add(new Pkcs11Gost512PublicKeyObject(id, container.getPublicKeyValue()));
                    objects.add(new Pkcs11Gost512PrivateKeyObject(id));
                } else {
                    objects.add(new Pkcs11Gost256PublicKeyObject(id, container.getPublicKeyValue()));
                    objects.add(new Pkcs11Gost256PrivateKeyObject(id));
                }
            }
        } catch (IOException e) {
            throw new Pkcs11Exception("CKR_DEVICE_ERROR", e);
        }
        return objects;
    }
}
