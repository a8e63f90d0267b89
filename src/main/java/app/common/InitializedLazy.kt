/*
 * Holds an already-computed value as a Lazy that always reports initialized.
 */
package app.common

import java.io.Serializable

internal class InitializedLazy<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()
}
