package emojicompat

import android.content.Context
import android.net.Uri
import bridge.Callbacks
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

class FontLoaderImpl(private val context: Context, private val authority: String) {
    val lock = Any()
    var executor: Executor? = null

    // Reads the emoji font from the provider on the executor that was set.
    fun load(callback: Callbacks) {
        // The executor is read under the lock but used outside it. load throws
        // IllegalStateException at once if no executor has been set.
        synchronized(lock) { checkNotNull(executor) { "No executor set" } }.execute {
            try {
                // A null stream from the resolver becomes a NullPointerException, which the catch
                // below turns into onFailed, just like a read error.
                callback.onLoaded(context.contentResolver.openInputStream(Uri.parse("content://$authority/emoji"))!!.use { it.readBytes() })
            } catch (e: Exception) {
                callback.onFailed(e)
            }
        }
    }
}

// Passes the outcome on, then shuts the executor down.
class LoadCallback(private val callbacks: Callbacks, private val executor: ExecutorService) : Callbacks {
    override fun onLoaded(font: ByteArray) {
        callbacks.onLoaded(font)
        executor.shutdown()
    }

    override fun onFailed(t: Throwable?) {
        callbacks.onFailed(t)
        executor.shutdown()
    }
}
