/*
 * Looks up X.509 certificates and GOST key pairs on a PKCS#11 token through a Pkcs11Session's
 * object manager. The certificate lookups fetch every certificate object, parse its value bytes
 * with parseCertificateData and keep only those whose validity window contains the current time.
 * findCertificates also filters by the subject's snils unless noFilter is set, while
 * getSelectedCertificate matches a thumbprint. findKeyPairByPublicKey finds the public key by its
 * value, reads its CKA_ID, and uses that id to find the matching private key, searching both the
 * 256- and 512-bit GOST object classes.
 */
package ru.quamero.mig24.pkcs11

import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.Date

import ru.quamero.mig24.pki.CertificateData
import ru.quamero.mig24.pki.parseCertificateData
import ru.ralvitor.pkcs11wrapper.attribute.Pkcs11Attribute
import ru.ralvitor.pkcs11wrapper.attribute.Pkcs11ByteArrayAttribute
import ru.ralvitor.pkcs11wrapper.constant.standard.Pkcs11AttributeType
import ru.ralvitor.pkcs11wrapper.datatype.Pkcs11KeyPair
import ru.ralvitor.pkcs11wrapper.main.Pkcs11Session
import ru.ralvitor.pkcs11wrapper.manager.Pkcs11ObjectManager
import ru.ralvitor.pkcs11wrapper.`object`.certificate.Pkcs11X509PublicKeyCertificateObject
import ru.ralvitor.pkcs11wrapper.`object`.key.Pkcs11Gost256PrivateKeyObject
import ru.ralvitor.pkcs11wrapper.`object`.key.Pkcs11Gost256PublicKeyObject
import ru.ralvitor.pkcs11wrapper.`object`.key.Pkcs11Gost512PrivateKeyObject
import ru.ralvitor.pkcs11wrapper.`object`.key.Pkcs11Gost512PublicKeyObject
import ru.ralvitor.pkcs11wrapper.`object`.key.Pkcs11GostPrivateKeyObject
import ru.ralvitor.pkcs11wrapper.`object`.key.Pkcs11GostPublicKeyObject

object Pkcs11Handler {
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun findCertificates(session: Pkcs11Session, snils: String, noFilter: Boolean): List<CertificateData> {
        val foundCertificates =
            session.objectManager
                .findObjectsAtOnce(Pkcs11X509PublicKeyCertificateObject::class.java) // Ищем все сертификаты на токене
        val certs = mutableListOf<CertificateData>()
        // i counts accepted certificates only, so the indices passed to parseCertificateData run
        // 0, 1, 2… over the returned list; a rejected certificate uses no index, e.g. with the
        // second of three rejected, the third gets index 1.
        var i = 0
        val current = Date()
        foundCertificates.forEach { c ->
            val certBytes = c.getValueAttributeValue(session).byteArrayValue
            val cert = parseCertificateData(i, certBytes, null)
            // Bounds are strict: a certificate whose validFrom equals now, or whose validTo equals
            // now, is skipped.
            if (
                cert.validFrom != null &&
                cert.validTo != null &&
                cert.subject != null &&
                cert.validFrom!!.compareTo(current) < 0 &&
                cert.validTo!!.compareTo(current) > 0 &&
                (noFilter || cert.subject!!.snils == snils)
            ) {
                certs.add(cert)
                i++
            }
        }
        return certs
    }

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun getSelectedCertificate(session: Pkcs11Session, thumbprint: String): CertificateData? {
        val foundCertificates =
            session.objectManager
                .findObjectsAtOnce(Pkcs11X509PublicKeyCertificateObject::class.java) // Ищем все сертификаты на токене
        val current = Date()
        foundCertificates.forEach { c ->
            val certBytes = c.getValueAttributeValue(session).byteArrayValue
            val cert = parseCertificateData(0, certBytes, null)
            if (
                cert.validFrom != null &&
                cert.validTo != null &&
                cert.thumbprint != null &&
                cert.validFrom!!.compareTo(current) < 0 &&
                cert.validTo!!.compareTo(current) > 0 &&
                cert.thumbprint == thumbprint
            ) {
                // Returns the first valid certificate with this thumbprint; null if none match or
                // the token holds no certificates.
                return cert
            }
        }
        return null
    }

    private fun Pkcs11ObjectManager.findPublicKeys(template: List<Pkcs11Attribute>):
            List<Pkcs11GostPublicKeyObject> {
        val gost256 = findObjectsAtOnce(Pkcs11Gost256PublicKeyObject::class.java, template)
        val gost512 = findObjectsAtOnce(Pkcs11Gost512PublicKeyObject::class.java, template)
        return gost256 + gost512
    }

    private fun Pkcs11ObjectManager.findPrivateKeys(template: List<Pkcs11Attribute>):
            List<Pkcs11GostPrivateKeyObject> {
        val gost256 = findObjectsAtOnce(Pkcs11Gost256PrivateKeyObject::class.java, template)
        val gost512 = findObjectsAtOnce(Pkcs11Gost512PrivateKeyObject::class.java, template)
        return gost256 + gost512
    }

    /**
     * Throws when the collection is empty or has two or more elements, putting the actual count in
     * the message.
     */
    private fun <T> Collection<T>.singleOrThrow(): T {
        return singleOrNull()
            ?: throw IllegalStateException("One object required, but $size found")
    }

    fun findKeyPairByPublicKey(session: Pkcs11Session, pubkey: ByteArray):
            Pkcs11KeyPair<Pkcs11GostPublicKeyObject, Pkcs11GostPrivateKeyObject> {
        val pubKeyTemplate = listOf(
            Pkcs11ByteArrayAttribute(Pkcs11AttributeType.CKA_VALUE, pubkey)
        )
        val manager = session.objectManager
        // Exactly one GOST public key, of either size, must hold this CKA_VALUE; zero or several
        // matches throw IllegalStateException.
        val pubKeyObj = manager.findPublicKeys(pubKeyTemplate).singleOrThrow()
        // By PKCS#11 convention a key pair shares CKA_ID, so the public key's id serves as the
        // template for finding its private key.
        val id = pubKeyObj.getIdAttributeValue(session).byteArrayValue
        val prKeyTemplate = listOf(
            Pkcs11ByteArrayAttribute(Pkcs11AttributeType.CKA_ID, id)
        )
        val prKeyObj = session.objectManager.findPrivateKeys(prKeyTemplate).singleOrThrow()
        return Pkcs11KeyPair(pubKeyObj, prKeyObj)
    }
}
