/*
 * Lists key containers, selects usable certificates, signs bytes through JCSP key stores, and
 * reports the CSP license state. Each key-store call opens the store type named by readerName from
 * the JCSP provider and loads it with no stream or password. The provider must therefore be
 * registered first, which CspModule.initProviders does. Certificate lookups keep only entries
 * inside their validity window. Signing reports its outcome through the caller's SignatureResult
 * instead of returning a value or throwing.
 */
package ru.quamero.mig24.csp

import android.util.Log
import java.io.IOException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Enumeration
import java.util.TimeZone
import ru.CryptoPro.JCP.KeyStore.JCPPrivateKeyEntry
import ru.CryptoPro.JCP.params.JCPProtectionParameter
import ru.CryptoPro.JCSP.CSPConfig
import ru.CryptoPro.JCSP.JCSP
import ru.cprocsp.ACSP.tools.license.LicenseInterface
import ru.quamero.mig24.pki.CertificateData
import ru.quamero.mig24.pki.SignatureResult
import ru.quamero.mig24.pki.parseCertificateData

object CspUtils {

    /**
     * Returns each alias in the store. Any failure is logged and returns whatever was collected so
     * far, often an empty list, instead of throwing.
     */
    fun enumContainers(readerName: String): List<String> {
        val containers: MutableList<String> = ArrayList()
        try {
            val ks = KeyStore.getInstance(readerName, JCSP.PROVIDER_NAME)
            ks.load(null, null)
            val aliases: Enumeration<String> = ks.aliases()
            while (aliases.hasMoreElements()) {
                val alias: String = aliases.nextElement()
                containers.add(alias)
            }
        } catch (e: Exception) {
            Log.e("CspUtils", e.message, e)
        }
        return containers
    }

    // Возвращает список подходящих сертификат для подписи документа
    @Throws(
        IOException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        CertificateException::class,
    )
    /**
     * Failures while opening the store reach the caller, but a failure on one alias is only logged
     * and that alias is skipped. A certificate passes only if it has a GOST R 34.10-2012 256- or
     * 512-bit key, has both validity dates and a subject, lies strictly inside its validity period
     * now, and matches the SNILS unless noFilter is set.
     */
    fun findCertificates(
        readerName: String,
        snils: String,
        noFilter: Boolean,
    ): List<CertificateData> {
        val certificates = ArrayList<CertificateData>()
        val ks: KeyStore = KeyStore.getInstance(readerName, JCSP.PROVIDER_NAME)
        ks.load(null, null)
        val aliases: Enumeration<String> = ks.aliases()
        // This index is passed to parseCertificateData and grows only when an entry is accepted,
        // so kept entries are numbered consecutively. For example, if aliases B and D pass but A
        // and C do not, B gets 0 and D gets 1.
        var count = 0
        val nowDate = Date()
        while (aliases.hasMoreElements()) {
            val alias: String = aliases.nextElement()
            try {
                val certificate: Certificate = ks.getCertificate(alias)
                val algorithm: String = certificate.publicKey.algorithm
                if (algorithm.equals("GOST3410_2012_256", ignoreCase = true) ||
                    algorithm.equals("GOST3410_2012_512", ignoreCase = true)
                ) {
                    val certData = parseCertificateData(
                        count,
                        certificate.encoded,
                        alias,
                    )
                    if (certData.validFrom != null
                        && certData.validTo != null
                        && certData.subject != null
                        && certData.validFrom!!.compareTo(nowDate) < 0
                        && certData.validTo!!.compareTo(nowDate) > 0
                    ) {
                        // The SNILS test is exact string equality.
                        if (noFilter || certData.subject!!.snils == snils) {
                            certificates.add(certData)
                            count++
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("CspUtils", e.message, e)
            }
        }
        return certificates
    }

    // Возвращает выбранный сертификат по отпечатку
    fun getSelectedCertificate(
        readerName: String,
        thumbprint: String,
    ): CertificateData? {
        // There is no algorithm or SNILS filter here, and failures while opening the store reach
        // the caller. The first currently valid certificate with an equal thumbprint is returned;
        // if none matches, the result is null.
        val ks: KeyStore = KeyStore.getInstance(readerName, JCSP.PROVIDER_NAME)
        ks.load(null, null)
        val aliases: Enumeration<String> = ks.aliases()
        val nowDate = Date()
        while (aliases.hasMoreElements()) {
            val alias: String = aliases.nextElement()
            try {
                val certificate: Certificate = ks.getCertificate(alias)
                val certData = parseCertificateData(0, certificate.encoded, alias)
                if (certData.validFrom != null
                    && certData.validTo != null
                    && certData.thumbprint != null
                    && certData.validFrom!!.compareTo(nowDate) < 0
                    && certData.validTo!!.compareTo(nowDate) > 0
                ) {
                    // The thumbprint match is exact and case-sensitive.
                    if (certData.thumbprint == thumbprint) return certData
                }
            } catch (e: Exception) {
                Log.e("CspUtils", e.message, e)
            }
        }
        return null
    }

    /**
     * The NONEwith algorithms sign the bytes without hashing them, so data should already be a
     * digest. The GOST variant follows the certificate's key algorithm; any key that is not
     * 512-bit gets the 256-bit variant.
     */
    fun signHash(
        readerName: String,
        container: String,
        pinCode: String,
        data: ByteArray,
        signResult: SignatureResult,
    ) {
        try {
            val ks = KeyStore.getInstance(readerName, JCSP.PROVIDER_NAME)
            ks.load(null, null)
            // The PIN opens the container entry. If the entry is not a JCPPrivateKeyEntry, the
            // cast below throws and lands in the same catch.
            val params = JCPProtectionParameter(pinCode.toCharArray(), true, true)
            val entry = ks.getEntry(container, params) as JCPPrivateKeyEntry
            val privateKey: PrivateKey = entry.privateKey
            val algorithm: String =
                if (entry.certificate
                        .publicKey.algorithm.equals(
                            "GOST3410_2012_512",
                            ignoreCase = true
                        )
                ) "NONEwithGOST3410_2012_512"
                else "NONEwithGOST3410_2012_256"
            val sig: Signature = Signature.getInstance(algorithm, JCSP.PROVIDER_NAME)
            sig.initSign(privateKey)
            sig.update(data)
            val signature: ByteArray = sig.sign()
            signResult.valid = true
            // The stored signature holds the provider's output bytes in reversed order.
            signResult.signature = signature.reversedArray()
        } catch (e: Exception) {
            Log.e("CspUtils", e.message, e)
            // Any failure, not only a wrong PIN, ends here with the same message. The failed and
            // error fields are written only on this path.
            signResult.valid = false
            signResult.failed = true
            signResult.error = "Ошибка подписания. Возможно, введен неверный ПИН-код."
        }
    }

    /**
     * checkAndSave runs before any license field is read. Status 1 takes precedence over the type.
     * Otherwise, types -1 and 2 get fixed labels and any other type shows an expiry date.
     */
    fun getCspInfo(): CspInfo {
        val info = CSPConfig.getCSPProviderInfo()
        val licence: LicenseInterface = info.license
        licence.checkAndSave()
        val maskedSerialNumber = licence.maskedSerialNumber
        val expiredThroughDays = licence.expiredThroughDays
        val licenseState: String = when (licence.existingLicenseStatus) {
            1 -> "Некорректная"
            else -> when (licence.licenseType) {
                -1 -> "Истекла"
                2 -> "Постоянная"
                else -> {
                    // The expiry date is the current local date plus expiredThroughDays, printed
                    // as dd.MM.yyyy. With 30 days left, it shows the date 30 days from now; a
                    // negative count moves the date into the past.
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DAY_OF_MONTH, expiredThroughDays)
                    val expires = calendar.time
                    val fmt = SimpleDateFormat("dd.MM.yyyy")
                    fmt.timeZone = TimeZone.getDefault()
                    "Действует до ${fmt.format(expires)}"
                }
            }
        }
        return CspInfo(maskedSerialNumber, licenseState)
    }

    /**
     * This follows the same steps as signHash, but the combined algorithm makes the provider hash
     * data with GOST R 34.11-2012 of the key's size before signing. The output is reversed in the
     * same way, and failures are reported identically.
     */
    fun signData(
        readerName: String,
        container: String,
        pinCode: String,
        data: ByteArray,
        signResult: SignatureResult,
    ) {
        try {
            val ks = KeyStore.getInstance(readerName, JCSP.PROVIDER_NAME)
            ks.load(null, null)
            val params = JCPProtectionParameter(pinCode.toCharArray(), true, true)
            val entry = ks.getEntry(container, params) as JCPPrivateKeyEntry
            val privateKey: PrivateKey = entry.privateKey
            val algorithm: String = if (entry.certificate.publicKey.algorithm
                    .equals("GOST3410_2012_512", ignoreCase = true)
            )
                "GOST3411_2012_512withGOST3410_2012_512"
            else
                "GOST3411_2012_256withGOST3410_2012_256"
            val sig = Signature.getInstance(algorithm, JCSP.PROVIDER_NAME)
            sig.initSign(privateKey)
            sig.update(data)
            val signature: ByteArray = sig.sign()
            signResult.valid = true
            signResult.signature = signature.reversedArray()
        } catch (e: Exception) {
            Log.e("CspUtils", e.message, e)
            signResult.valid = false
            signResult.failed = true
            signResult.error = "Ошибка подписания. Возможно, введен неверный ПИН-код."
        }
    }
}
