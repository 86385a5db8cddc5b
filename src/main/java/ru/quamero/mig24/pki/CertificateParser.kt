/*
 * Turns encoded X.509 certificate bytes into CertificateData using Bouncy Castle. The certificate
 * holder supplies the names, dates and serial. A SHA-1 hash of the input bytes gives the
 * thumbprint. The public key is taken without its outer DER header. Helpers map name attributes to
 * RdnData fields by OID and format owners and dates for display.
 */
package ru.quamero.mig24.pki

import java.text.SimpleDateFormat
import java.util.Date

import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.util.encoders.Hex

import java.security.MessageDigest

fun parseCertificateData(id: Int,
                         data: ByteArray,
                         cspContainer: String?): CertificateData {
    // Throws if the bytes are not a valid certificate encoding, so no CertificateData is built.
    val certData = X509CertificateHolder(data)

    val publicKey = getPublicKeyValue(certData)

    val subject = retrieveX509Rdn(certData.subject)
    val issuer = retrieveX509Rdn(certData.issuer)

    val validFrom = certData.notBefore
    val validTo = certData.notAfter

    // Hashes the input bytes exactly as given, not a re-encoding of the certificate.
    val certThumbprint = retrieveCertificateThumbprint(data)
    // Base-16 with no leading zeros, for example serial 255 becomes "ff".
    val serial = certData.serialNumber.toString(16).lowercase()

    return CertificateData(
        id,
        data,
        publicKey,
        certThumbprint,
        serial,
        subject,
        issuer,
        validFrom,
        validTo,
        cspContainer
    )
}

/**
 * The 20-byte SHA-1 digest becomes 40 lowercase hex characters.
 */
fun retrieveCertificateThumbprint(data: ByteArray): String =
    Hex.encode(MessageDigest.getInstance("SHA-1").digest(data)).toString(Charsets.UTF_8).lowercase()

fun retrieveX509Rdn(rdn: X500Name): RdnData {
    var commonName: String? = null
    var surname: String? = null
    var givenName: String? = null
    var title: String? = null
    var organization: String? = null
    var locality: String? = null
    var street: String? = null
    var state: String? = null
    var country: String? = null
    var email: String? = null
    var ogrn: String? = null
    var ogrnip: String? = null
    var snils: String? = null
    var inn: String? = null
    var innUl: String? = null

    // Reads only the first attribute of each RDN. If an OID repeats, the last value wins, and OIDs
    // not listed are dropped.
    rdn.rdNs.forEach {
        val name = it.first.type.toString()
        val value = it.first.value.toString()

        when (name) {
            "2.5.4.3" -> commonName = value // CN
            "2.5.4.4" -> surname = value // SN
            "2.5.4.42" -> givenName = value // GN
            "2.5.4.12" -> title = value // Title
            "2.5.4.10" -> organization = value // O
            "2.5.4.7" -> locality = value // L
            "2.5.4.8" -> state = value // St
            "2.5.4.9" -> street = value // Street
            "2.5.4.6" -> country = value // C
            "1.2.840.113549.1.9.1" -> email = value // E
            "1.2.643.3.131.1.1" -> inn = value // INN
            "1.2.643.100.1" -> ogrn = value // OGRN
            "1.2.643.100.5" -> ogrnip = value // OGRNIP
            "1.2.643.100.4" -> innUl = value // INNLE
            "1.2.643.100.3" -> snils = value // SNILS
        }
    }

    // Arguments are positional, so this order (givenName before surname) must match the RdnData
    // constructor.
    return RdnData(
        commonName,
        givenName,
        surname,
        title,
        organization,
        locality,
        street,
        state,
        country,
        email,
        ogrn,
        ogrnip,
        snils,
        inn,
        innUl
    )
}

/**
 * Владелец сертификата: "Фамилия Имя", иначе CN
 */
fun RdnData.getSubjectOwner(): String {
    // The local copy allows a smart cast. For example, surname "Ivanov" with givenName "Ivan"
    // gives "Ivanov Ivan", and without a givenName it gives "Ivanov".
    val lastName = surname
    return if (lastName != null) {
        if (givenName != null) "$lastName $givenName" else lastName
    } else {
        // If there is no surname and no CN, this yields an empty string.
        commonName.orEmpty()
    }
}

fun getDateAsString(date: Date?): String? = date?.let {
    // A new formatter is made on each call, so concurrent calls share no state; it uses the
    // default time zone and locale.
    SimpleDateFormat("dd.MM.yyyy HH:mm").format(it)
}

fun getPublicKeyValue(certificateHolder: X509CertificateHolder): ByteArray {
    // The DER encoding of the key object starts with a tag byte at index 0 and a length byte at
    // index 1.
    val pub = certificateHolder.subjectPublicKeyInfo.parsePublicKey().encoded
    // skip the DER tag and length bytes (short or long length form)
    val startIndex = if ((pub[1].toInt() and 0x80) != 0) {
        // For example, pub[1] = 0x81 means one length byte follows, so data starts at 3; pub[1] =
        // 0x40 gives 2.
        2 + (pub[1].toInt() and 127)
    } else {
        2
    }

    return pub.copyOfRange(startIndex, pub.size)
}
