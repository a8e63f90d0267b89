package sequences

/**
 * The internal constructor limits implementations to this module.
 */
abstract class SequenceScope<in T> internal constructor() {

    /**
     * Yields a value to the [Iterator] being built and suspends
     * until the next value is requested.
     */
    abstract suspend fun yieldValue (value : T)

}
