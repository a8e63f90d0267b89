package app.donate

import com.google.android.play.core.assetpacks.s2_2
import java.util.Comparator

object NameComparator : Comparator<FriendRow> {
  override fun compare(o1: FriendRow, o2: FriendRow): Int =
    s2_2.h(o1.name, o2.name)

}
