package blocks

// Gives the name of the thread that ran it.
class DefaultBlock : () -> Any? {
    override fun invoke(): Any? = Thread.currentThread().name

    companion object {
        val instance = DefaultBlock()
    }
}
