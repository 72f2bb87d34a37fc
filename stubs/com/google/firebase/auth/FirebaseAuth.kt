// Stand-in for Firebase Auth: the signed-in user per app and its id tokens, made here.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import java.util.UUID

open class FirebaseUser(val uid: String)

class GetTokenResult(val token: String, val expirationTimestamp: Long, val issuedAtTimestamp: Long, val claims: Map<String, Any?>)

class FirebaseAuth(private val app: FirebaseApp) {
    @Volatile var currentUser: FirebaseUser? = null
    private val tokens = HashMap<String, GetTokenResult>()

    // A token is reused until it expires, unless a refresh is forced.
    fun h(user: FirebaseUser, forceRefresh: Boolean): Task<GetTokenResult> = synchronized(tokens) {
        val now = System.currentTimeMillis() / 1000
        val kept = tokens[user.uid]?.takeIf { !forceRefresh && it.expirationTimestamp > now }
        // Unlike Firebase, whose id tokens are server-signed JWTs, this token is only Base64 of
        // the uid and a random UUID.
        Tasks.forResult(kept ?: GetTokenResult(
            Base64.encodeToString("${user.uid}:${UUID.randomUUID()}".toByteArray(), Base64.NO_WRAP), now + 3600, now,
            mapOf("sub" to user.uid, "aud" to app.options.projectId)
        ).also { tokens[user.uid] = it })
    }

    companion object {
        fun getInstance(app: FirebaseApp) = app.get(FirebaseAuth::class.java)
    }
}
