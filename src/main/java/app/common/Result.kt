package app.common

import java.io.Serializable

/**
 * Helpers for values that are either a plain result or a [Failure] holding an exception.
 */
class Result<out T> : Serializable {

  class Failure(
      val exception: Throwable
  ) : Serializable {
    override fun equals(other: Any?): Boolean =
        other is Failure && exception == other.exception

    override fun hashCode(): Int =
        exception.hashCode()

    override fun toString(): String =
        "Failure($exception)"
  }

  companion object {
    @JvmStatic
    fun exceptionOrNull(value: Any?): Throwable? =
        if (value is Failure) value.exception else null
  }
}
