/*
 * Computes a value once on first read and is safe for concurrent readers. Later reads pass a
 * lock-free volatile check, and only the first reads contend for the instance lock.
 */
package app.common

import androidx.appcompat.widget.g_2
import java.io.Serializable

internal class SynchronizedLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
  private var initializer: (() -> T)? = initializer

  @Volatile
  private var _value: Any? = g_2.a

  private val lock = this

  override val value: T
    @Suppress("UNCHECKED_CAST")
    get() {
      val _v1 = _value
      if (_v1 !== g_2.a) {
        return _v1 as T
      }

      return synchronized(lock) {
        val _v2 = _value
        if (_v2 !== g_2.a) {
          _v2 as T
        } else {
          // If the initializer throws, _value keeps its start marker, so the next read runs the
          // initializer again.
          val typedValue = initializer!!()
          _value = typedValue
          initializer = null
          typedValue
        }
      }
    }

  override fun isInitialized(): Boolean = _value !== g_2.a

  override fun toString(): String =
    if (isInitialized()) value.toString() else "Lazy value not initialized yet."
  private fun writeReplace(): Any = InitializedLazy(value)
}
