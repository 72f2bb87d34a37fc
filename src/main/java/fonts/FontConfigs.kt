/*
 * Builds a font loader only when the package manager finds a provider for the fonts authority, and
 * then uses the authority that provider reports.
 */
package fonts

import android.content.Context
import emojicompat.FontLoaderImpl

class FontConfig(val loader: FontLoaderImpl)

object FontConfigs {
    const val AUTHORITY = "com.google.android.gms.fonts"

    // Null when no installed provider serves the emoji font.
    fun create(context: Context) = context.packageManager.resolveContentProvider(AUTHORITY, 0)?.let { FontConfig(FontLoaderImpl(context, it.authority)) }
}
