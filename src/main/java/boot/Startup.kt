/*
 * The application context lives in a volatile field that any thread can read. It is null until
 * attach runs.
 */
package boot

import android.content.Context

class Startup {
    @Volatile var context: Context? = null

    fun attach(context: Context) {
        this.context = context.applicationContext
    }

    companion object {
        val instance = Startup()
    }
}
