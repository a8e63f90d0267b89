/*
 * Base iterator whose subclasses produce elements lazily in computeNext; hasNext uses state to
 * decide whether to report a buffered value, stop, or compute, and next hands out nextValue.
 */
package app.collections

import enums.EnumOrdinals
import java.util.NoSuchElementException

public abstract class StateIterator<T> : Iterator<T> {
    public var state: Int
    public var nextValue: T? = null

    public constructor() {
        this.state = 2
    }

    public override fun hasNext(): Boolean {
        var result = true
        // State 4 marks computeNext in progress, so calling hasNext from inside computeNext fails
        // this check with IllegalArgumentException.
        require(state != 4) {
            "Failed requirement."
        }
        val ordinal = EnumOrdinals.ordinal(state)
        if (ordinal != 0) {
            if (ordinal != 2) {
                state = 4
                computeNext()
                if (state == 1) {
                    return result
                }
            }
            result = false
        }
        return result
    }

    public override fun next(): T {
        if (hasNext()) {
            state = 2
            @Suppress("UNCHECKED_CAST")
            return nextValue as T
        }
        throw NoSuchElementException()
    }

    // Sets state to 1 and stores nextValue when another element is available.
    public abstract fun computeNext()
}
