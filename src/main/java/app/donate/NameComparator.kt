/*
 * Orders friend rows by name, with null names sorting first.
 */
package app.donate

import java.util.Comparator

object NameComparator : Comparator<FriendRow> {
  override fun compare(o1: FriendRow, o2: FriendRow): Int =
    compareValues(o1.name, o2.name)

}
