/*
 * Checks a host against pinned fingerprints. check opens an HTTPS connection with the given
 * headers, hashes the encoded first server certificate with the named digest, and reports whether
 * any fingerprint equals its hex. The connection is disconnected whether connect and hashing
 * succeed or throw, and the handler is only stored.
 */
package pinning

import android.os.Handler
import java.net.URL
import java.security.MessageDigest
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

class CertificatePinner(val handler: Handler?) {
    // The pin is the check: any chain passes the handshake, then the server certificate's digest must match.
    private object AnyChain : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
        override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
    }

    companion object {
        // type names the digest ("SHA256", "SHA1"); timeout is in seconds; fingerprints are hex, colons allowed.
        fun check(url: String, fingerprints: List<String>, headers: Map<String, String>, timeout: Int, type: String): Boolean {
            val c = URL(url).openConnection() as HttpsURLConnection
            c.sslSocketFactory = SSLContext.getInstance("TLS").apply { init(null, arrayOf(AnyChain), null) }.socketFactory
            c.setHostnameVerifier { _, _ -> true }
            // Seconds become milliseconds; a timeout of 0 leaves URLConnection waiting without
            // limit.
            c.connectTimeout = timeout * 1000
            c.readTimeout = timeout * 1000
            headers.forEach(c::setRequestProperty)
            try {
                c.connect()
                // SHA256 becomes SHA-256 for MessageDigest; index 0 is the server's own
                // certificate, not an issuer.
                val digest = MessageDigest.getInstance(type.replace("SHA", "SHA-")).digest(c.serverCertificates[0].encoded)
                val hex = digest.joinToString("") { "%02x".format(it) }
                // Colons are removed and case is ignored, so AB:CD matches abcd.
                return fingerprints.any { it.replace(":", "").equals(hex, true) }
            } finally {
                c.disconnect()
            }
        }
    }
}
