/*
 * Immutable, serializable holder for three values, with equality and hashing written out over all
 * three fields.
 */
package app.common

import java.io.Serializable

data class Triple<out A, out B, out C>(
    val first: A,
    val second: B,
    val third: C
) : Serializable {

  override fun toString(): String = "($first, $second, $third)"

  override fun equals(other: Any?): Boolean {
    return if (this === other) {
      true
    } else {
      (other is Triple<*, *, *>) && first == other.first && second == other.second && third == other.third
    }
  }

  override fun hashCode(): Int {
    // Every component counts, with null as 0; for hashes 1, 2 and 3 this gives 31*(31*1+2)+3 =
    // 1026.
    return 31 * (31 * (first?.hashCode() ?: 0) + (second?.hashCode() ?: 0)) + (third?.hashCode() ?: 0)
  }
}
