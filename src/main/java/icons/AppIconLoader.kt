/*
 * Holds a Context, which may be null, and a Handler; it has no behaviour of its own.
 */
package icons

import android.content.Context
import android.os.Handler

class AppIconLoader(val context: Context?, val handler: Handler)
