// Stand-in for the signing server (mobile-sign.example, signing.vendor.example), which cannot be had
// here. HTTPS on 127.0.0.1:443 (the JVM maps both names there via -Djdk.net.hosts.file and trusts the
// key in server.p12 via -Djavax.net.ssl.trustStore=truststore.p12). It keeps users (id -> SNILS and the
// device's push token) and documents (seed.json), verifies GOST R 34.10-2012 signatures with
// BouncyCastle, and puts its push messages into an outbox that the host hands to the push service.
package ru.quamero.mig24.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.bouncycastle.asn1.ASN1ObjectIdentifier
import org.bouncycastle.asn1.ASN1String
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.digests.GOST3411_2012_256Digest
import org.bouncycastle.crypto.digests.GOST3411_2012_512Digest
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.signers.ECGOST3410Signer
import org.bouncycastle.crypto.util.PublicKeyFactory
import java.io.File
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object SigningServer {

    private val dir = File("stubs/server")
    private val snilsOid = ASN1ObjectIdentifier("1.2.643.100.3")

    private class User(val snils: String, var token: String?)

    private class Document(
        val id: String, val snils: String, val docType: String, val name: String, val description: String
    ) {
        var certificate: ByteArray? = null
        var hash: ByteArray? = null
        var signed = false
    }

    private val users = mutableMapOf<String, User>()
    private val documents = linkedMapOf<String, Document>()
    private val outbox = mutableListOf<Map<String, String>>()
    private val posted = mutableListOf<String>()
    private var server: HttpServer? = null

    /** Starts the server once per JVM (a server left by another class loader is stopped first). */
    @Synchronized
    fun start() {
        if (server != null) return
        reset()
        (System.getProperties()["mig24.signingServer"] as HttpServer?)?.stop(0)
        val keyStore = KeyStore.getInstance("PKCS12")
        File(dir, "server.p12").inputStream().use { keyStore.load(it, "changeit".toCharArray()) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore, "changeit".toCharArray())
        // The default TLS provider: under Robolectric that is Conscrypt, whose engine works there.
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)
        // Bound where the hosts file maps the server's names (127.0.0.1).
        val https = HttpsServer.create(InetSocketAddress(InetAddress.getByName("mobile-sign.example"), 443), 0)
        https.httpsConfigurator = HttpsConfigurator(ssl)
        https.createContext("/") { handle(it) }
        https.start()
        System.getProperties()["mig24.signingServer"] = https
        server = https
    }

    /** Stops the server, as when the network is down; the next start() brings it back. */
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        System.getProperties().remove("mig24.signingServer")
    }

    /** Users and documents back to seed.json, outbox and request paths emptied. */
    @Synchronized
    fun reset() {
        users.clear()
        documents.clear()
        outbox.clear()
        posted.clear()
        val seed = Json.parseToJsonElement(File(dir, "seed.json").readText()).jsonObject
        seed.getValue("users").jsonArray.forEach {
            val user = it.jsonObject
            users[user.text("id")!!.lowercase()] = User(user.text("snils")!!, null)
        }
        seed.getValue("documents").jsonArray.forEach {
            val doc = it.jsonObject
            val id = doc.text("id")!!
            documents[id] = Document(id, doc.text("snils")!!, doc.text("docType")!!,
                doc.text("name")!!, doc.text("description")!!)
        }
    }

    /** The push messages sent since the last call, oldest first. */
    @Synchronized
    fun takePushes(): List<Map<String, String>> {
        val taken = outbox.toList()
        outbox.clear()
        return taken
    }

    /** The paths of the POST requests the server received since the last reset, oldest first. */
    @Synchronized
    fun postedPaths(): List<String> = posted.toList()

    /** The SNILS of a registered user id, null for an unknown one. */
    @Synchronized
    fun snilsOf(id: String): String? = users[id.lowercase()]?.snils

    /** The push token a user registered with last. */
    @Synchronized
    fun tokenOf(id: String): String? = users[id.lowercase()]?.token

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = it.requestURI.path
            val (code, body) = try {
                if (it.requestMethod == "GET" && path.startsWith("/api/Document/")) {
                    val doc = documents[path.removePrefix("/api/Document/")]
                    if (doc == null) 404 to "Документ не найден" else {
                        val pdf = pdf(doc)
                        it.responseHeaders.add("Content-Type", "application/pdf")
                        it.sendResponseHeaders(200, pdf.size.toLong())
                        it.responseBody.write(pdf)
                        return
                    }
                } else if (it.requestMethod != "POST") {
                    405 to "Метод не поддерживается"
                } else {
                    posted.add(path)
                    val json by lazy { Json.parseToJsonElement(it.requestBody.readBytes().decodeToString()).jsonObject }
                    val bearer = it.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.lowercase()
                    when (path) {
                        "/api/Register" -> register(bearer, json)
                        "/api/RegisterCert" -> registerCert(json)
                        "/api/Prepare" -> prepare(bearer, json)
                        "/api/Sign" -> sign(bearer, json)
                        "/api/Reject" -> reject(bearer, json)
                        "/api/Unregister" -> unregister(bearer)
                        else -> 404 to "Нет такого метода"
                    }
                }
            } catch (e: Exception) {
                400 to "Ошибочный запрос: ${e.message}"
            }
            val bytes = body.toByteArray()
            it.responseHeaders.add("Content-Type", if (code == 200) "application/json" else "text/plain; charset=utf-8")
            it.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }

    /** 200 with the user's SNILS (device token stored, documents pushed), or 200 with a null Snils. */
    private fun register(bearer: String?, json: JsonObject): Pair<Int, String> {
        val user = users[bearer] ?: return 200 to buildJsonObject { put("Snils", null as String?) }.toString()
        user.token = json.text("Token")
        pushDocuments(user.snils)
        return 200 to buildJsonObject { put("Snils", user.snils) }.toString()
    }

    /** Token signed with the certificate's key: a new user with the certificate's SNILS. */
    private fun registerCert(json: JsonObject): Pair<Int, String> {
        val token = json.text("Token") ?: return 400 to "Нет токена"
        val cert = Base64.getDecoder().decode(json.text("Certificate"))
        val signature = Base64.getDecoder().decode(json.text("Signature"))
        val key = publicKey(cert)
        if (!verify(key, digest(key, token.toByteArray()), signature)) return 403 to "Неверная подпись"
        val snils = snils(cert) ?: return 403 to "В сертификате нет СНИЛС"
        val id = UUID.randomUUID().toString().replace("-", "")
        users[id] = User(snils, token)
        pushDocuments(snils)
        return 200 to buildJsonObject { put("Id", id); put("Snils", snils) }.toString()
    }

    /** Stores the certificate chosen for the document and pushes the hash of its PDF to sign. */
    private fun prepare(bearer: String?, json: JsonObject): Pair<Int, String> {
        val user = users[bearer] ?: return 401 to "Пользователь не зарегистрирован"
        val doc = documents[json.text("Document")]?.takeIf { it.snils == user.snils }
            ?: return 400 to "Документ не найден"
        val cert = Base64.getDecoder().decode(json.text("Certificate"))
        if (snils(cert) != user.snils) return 403 to "Сертификат другого пользователя"
        doc.certificate = cert
        doc.hash = digest(publicKey(cert), pdf(doc))
        outbox.add(mapOf(
            "id" to doc.id,
            "docHash" to Base64.getEncoder().encodeToString(doc.hash),
            "prepareDate" to utcNow()
        ))
        return 200 to "{}"
    }

    /** The signature of the prepared hash, checked with the stored certificate. */
    private fun sign(bearer: String?, json: JsonObject): Pair<Int, String> {
        val user = users[bearer] ?: return 401 to "Пользователь не зарегистрирован"
        val doc = documents[json.text("Document")]?.takeIf { it.snils == user.snils }
            ?: return 400 to "Документ не найден"
        val cert = doc.certificate ?: return 400 to "Документ не подготовлен"
        val signature = Base64.getDecoder().decode(json.text("Signature"))
        if (!verify(publicKey(cert), doc.hash!!, signature)) return 403 to "Неверная подпись"
        doc.signed = true
        return 200 to "{}"
    }

    private fun reject(bearer: String?, json: JsonObject): Pair<Int, String> {
        val user = users[bearer] ?: return 401 to "Пользователь не зарегистрирован"
        val doc = documents[json.text("Document")]?.takeIf { it.snils == user.snils }
            ?: return 400 to "Документ не найден"
        documents.remove(doc.id)
        return 200 to "{}"
    }

    private fun unregister(bearer: String?): Pair<Int, String> {
        users.remove(bearer) ?: return 401 to "Пользователь не зарегистрирован"
        return 200 to "{}"
    }

    private fun pushDocuments(snils: String) {
        documents.values.filter { it.snils == snils && !it.signed }.forEach {
            outbox.add(mapOf(
                "id" to it.id,
                "docType" to it.docType,
                "docName" to it.name,
                "docDescription" to it.description,
                "docUrl" to "https://signing.vendor.example/api/Document/${it.id}",
                "arrivalDate" to utcNow()
            ))
        }
    }

    private fun publicKey(cert: ByteArray) =
        PublicKeyFactory.createKey(X509CertificateHolder(cert).subjectPublicKeyInfo) as ECPublicKeyParameters

    private fun snils(cert: ByteArray): String? =
        X509CertificateHolder(cert).subject.getRDNs(snilsOid).firstOrNull()
            ?.first?.value?.let { (it as ASN1String).string }

    /** GOST R 34.11-2012 of the key's size (256 or 512 bits). */
    private fun digest(key: ECPublicKeyParameters, data: ByteArray): ByteArray {
        val digest: Digest = if (key.parameters.n.bitLength() > 256) GOST3411_2012_512Digest() else GOST3411_2012_256Digest()
        digest.update(data, 0, data.size)
        return ByteArray(digest.digestSize).also { digest.doFinal(it, 0) }
    }

    /** GOST R 34.10-2012 signature of a hash in BouncyCastle's byte order: s then r. */
    private fun verify(key: ECPublicKeyParameters, hash: ByteArray, signature: ByteArray): Boolean {
        val half = signature.size / 2
        val s = BigInteger(1, signature.copyOfRange(0, half))
        val r = BigInteger(1, signature.copyOfRange(half, signature.size))
        val signer = ECGOST3410Signer()
        signer.init(false, key)
        return signer.verifySignature(hash, r, s)
    }

    private fun utcNow(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

    /** A one-page PDF naming the document; the same document always gives the same bytes. */
    private fun pdf(doc: Document): ByteArray {
        val text = "Document ${doc.id} (${doc.docType})"
        val content = "BT /F1 14 Tf 50 780 Td ($text) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, obj ->
            out.length.also { out.append("${i + 1} 0 obj\n$obj\nendobj\n") }
        }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.US_ASCII)
    }

    private fun JsonObject.text(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content
}
