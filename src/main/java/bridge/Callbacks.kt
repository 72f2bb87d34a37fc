/*
 * Pairs the font-load callbacks with a helper that copies a Firebase token result into a plain map
 * under the keys token, expirationTimestamp, issuedAtTimestamp and claims.
 */
package bridge

import com.google.firebase.auth.GetTokenResult

// Handed in by the caller: told how a font load ended.
interface Callbacks {
    fun onLoaded(font: ByteArray)

    fun onFailed(t: Throwable?)

    companion object {
        fun tokenResult(r: GetTokenResult): Map<String, Any?> = mapOf(
            "token" to r.token, "expirationTimestamp" to r.expirationTimestamp,
            "issuedAtTimestamp" to r.issuedAtTimestamp, "claims" to r.claims
        )
    }
}
