// Stand-in for the Firebase app registry: named apps with options, each component class made once per app.
package com.google.firebase

import android.content.Context

class FirebaseOptions(val apiKey: String, val appId: String, val projectId: String)

class FirebaseApp private constructor(val applicationContext: Context, val name: String, val options: FirebaseOptions) {
    var isDataCollectionDefaultEnabled = true
    private val components = HashMap<Class<*>, Any>()

    // A component class has a constructor that takes the app.
    fun <T : Any> get(type: Class<T>): T = synchronized(components) {
        type.cast(components.getOrPut(type) { type.getConstructor(FirebaseApp::class.java).newInstance(this) })
    }

    companion object {
        /**
         * Replacing an app of the same name differs from Firebase, whose initializeApp throws
         * IllegalStateException when that name already exists.
         */
        private val apps = HashMap<String, FirebaseApp>()

        // An app of the same name is replaced.
        fun initializeApp(context: Context, options: FirebaseOptions, name: String = "[DEFAULT]") =
            FirebaseApp(context.applicationContext, name, options).also { synchronized(apps) { apps[name] = it } }

        fun getInstance(name: String = "[DEFAULT]") = synchronized(apps) { apps[name] } ?: throw IllegalStateException("FirebaseApp $name doesn't exist")
    }
}
