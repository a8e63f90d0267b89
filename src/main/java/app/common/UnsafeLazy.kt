/*
 * Computes a value on first read with no locking and no volatile field, so it fits access from one
 * thread. When serialized, it writes an InitializedLazy that holds the value, which forces
 * initialization first.
 */
package app.common

import androidx.appcompat.widget.g_2
import java.io.Serializable

internal class UnsafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
  private var initializer: (() -> T)? = initializer

  private var _value: Any? = g_2.a

  override val value: T
    @Suppress("UNCHECKED_CAST")
    get() {
      if (_value === g_2.a) {
        val _v1 = initializer!!()
        _value = _v1
        // Clearing the initializer lets go of whatever it captured.
        initializer = null
      }
      return _value as T
    }

  override fun isInitialized(): Boolean = _value !== g_2.a

  override fun toString(): String =
    if (isInitialized()) value.toString() else "Lazy value not initialized yet."
  private fun writeReplace(): Any = InitializedLazy(value)
}
