// Stand-in for Firebase Messaging: the auto-init flag, kept in the app's SharedPreferences.
package com.google.firebase.messaging

import com.google.firebase.FirebaseApp

class FirebaseMessaging(private val app: FirebaseApp) {
    private val prefs = app.applicationContext.getSharedPreferences("messaging", 0)

    fun setAutoInitEnabled(enabled: Boolean) = prefs.edit().putBoolean("auto_init", enabled).apply()

    // Unset, it follows the app's data collection default.
    val isAutoInitEnabled get() = prefs.getBoolean("auto_init", app.isDataCollectionDefaultEnabled)

    companion object {
        fun getInstance() = FirebaseApp.getInstance().get(FirebaseMessaging::class.java)
    }
}
