/*
 * A user built from its uid that also records its app's name.
 */
package users

import com.google.firebase.auth.FirebaseUser

class UserRecord(uid: String, val appName: String) : FirebaseUser(uid)
