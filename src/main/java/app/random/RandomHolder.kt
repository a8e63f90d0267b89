package app.random

internal sealed class RandomHolder {

    // The constructor argument is not used; the bound is passed to next().
    class BoundedRandom(bound: Int): RandomHolder() {
        fun next(bound: Int) = sharedRandom.nextRandomInt(bound)
    }

    private object Defaults: RandomHolder() {
        const val DEFAULT_VALUE: Int = 0
    }

    companion object {

        val fallbackRandom = BoundedRandom(Defaults.DEFAULT_VALUE)

        /**
         * Every BoundedRandom draws through this one PerThreadRandom.
         */
        private val sharedRandom: PerThreadRandom = PerThreadRandom()
    }

}
