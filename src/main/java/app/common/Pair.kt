package app.common

import java.io.Serializable

data class Pair<out A, out B>(
    val first: A,
    val second: B
) : Serializable {

  /**
   * Returns string representation of the [Pair] including its [first] and [second] values.
   */
  override fun toString(): String = "($first, $second)"

  override fun equals(other: Any?): Boolean {
    return if (this === other) {
      true
    } else {
      (other is Pair<*, *>) && first == other.first && second == other.second
    }
  }

  override fun hashCode(): Int {
    // A null component hashes as 0. For example, hashes 1 and 2 give 31 * 1 + 2 = 33.
    return 31 * (first?.hashCode() ?: 0) + (second?.hashCode() ?: 0)
  }
}
