/*
 * An insertion-ordered store, the components that hold it together with a loader set later, and
 * their initializer.
 */
package setup

import components.ComponentLoader

class Store {
    val loaded = LinkedHashMap<String, Any?>()
}

// source names the preferences file that the loader reads.
class Components(val source: String, val store: Store) {
    var loader: ComponentLoader? = null
}

class Initializer(val components: Components)
