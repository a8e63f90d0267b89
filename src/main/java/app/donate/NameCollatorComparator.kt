/*
 * Orders FriendRow elements by name through a Collator, treating null names as empty strings.
 */
package app.donate

import java.text.Collator
import java.util.Comparator

class NameCollatorComparator<T>(private val comparator: Collator) : Comparator<T> {

  override fun compare(o1: T, o2: T): Int {
    return comparator.compare((o1 as FriendRow).name ?: "", (o2 as FriendRow).name ?: "")
  }
}
