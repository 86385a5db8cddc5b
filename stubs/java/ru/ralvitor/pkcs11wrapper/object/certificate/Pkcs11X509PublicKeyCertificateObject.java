// Stand-in for the token vendor's PKCS#11 Java wrapper (ru.ralvitor.pkcs11wrapper) over the software token in stub.softtoken:
// an X.509 public key certificate object (CKA_VALUE is the DER certificate).
package ru.ralvitor.pkcs11wrapper.object.certificate;

import ru.ralvitor.pkcs11wrapper.attribute.Pkcs11ByteArrayAttribute;
import ru.ralvitor.pkcs11wrapper.constant.standard.Pkcs11AttributeType;
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Session;
import ru.ralvitor.pkcs11wrapper.object.Pkcs11Object;

public class Pkcs11X509PublicKeyCertificateObject extends Pkcs11Object {

    public Pkcs11X509PublicKeyCertificateObject(byte[] id, byte[] certificate) {
        super(id, certificate, false);
    }

    public Pkcs11ByteArrayAttribute getValueAttributeValue(Pkcs11Session session) {
        return getAttributeValue(session, Pkcs11AttributeType.CKA_VALUE);
    }
}
