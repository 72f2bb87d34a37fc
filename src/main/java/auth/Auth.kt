/*
 * Finds the signed-in Firebase user of the app named by a PigeonApp. currentUser is null when
 * nobody is signed in. Answers reach callers through AuthResult.
 */
package auth

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth

class PigeonApp(val appName: String)

// Handed in by the caller: receives the answer of one auth call.
interface AuthResult {
    fun success(result: Any?)

    fun error(error: Exception)
}

object AuthUsers {
    fun currentUser(app: PigeonApp) = FirebaseAuth.getInstance(FirebaseApp.getInstance(app.appName)).currentUser
}
