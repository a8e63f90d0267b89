/*
 * Fixed version record in which every instance carries the same numbers. Ordering, equality and
 * hashing all go by versionCode alone, and toString prints major.minor.patch.
 */
package app.common

class Version : Comparable<Version> {
  val major: Int = 1
  val minor: Int = 3
  val patch: Int = 71
  val versionCode: Int = 66375

  override fun compareTo(other: Version): Int =
    versionCode - other.versionCode

  override fun equals(other: Any?): Boolean {
    return if (this === other) {
      true
    } else {
      (other as? Version)?.versionCode == versionCode
    }
  }

  override fun hashCode(): Int {
    return versionCode
  }

  override fun toString(): String =
    "$major.$minor.$patch"

  companion object {
    val CURRENT = Version()
  }
}
