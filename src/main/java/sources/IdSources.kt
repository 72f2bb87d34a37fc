/*
 * Three identifier sources, each created lazily on its first use.
 */
package sources

import ids.FallbackId
import ids.PrimaryId
import ids.SecondaryId

class IdSources(val primary: Lazy<PrimaryId>, val secondary: Lazy<SecondaryId>, val fallback: Lazy<FallbackId>)
