/*
 * Runs actions once a transition effect completes. EffectController keeps the finished effects and
 * the queued actions for each effect, with no synchronization.
 */
package effects

class EffectInfo(val controller: EffectController)

class TransitionEffect(val info: EffectInfo)

class EffectController {
    val done = HashSet<TransitionEffect>()
    private val waiting = HashMap<TransitionEffect, MutableList<Runnable>>()

    // Runs at once when the effect is already complete.
    fun whenComplete(effect: TransitionEffect, action: Runnable) {
        if (effect in done) action.run() else waiting.getOrPut(effect) { ArrayList() }.add(action)
    }

    fun complete(effect: TransitionEffect) {
        // The effect is marked done before the queued actions run, so an action added during that
        // run executes at once instead of waiting.
        done.add(effect)
        waiting.remove(effect)?.forEach { it.run() }
    }
}
