/*
 * Holds only a Context and has no behaviour of its own.
 */
package emoji

import android.content.Context

class FontLoader(val context: Context)
