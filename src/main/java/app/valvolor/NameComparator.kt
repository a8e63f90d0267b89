package app.valvolor

import com.google.android.play.core.assetpacks.s2_2
import java.util.Comparator

object NameComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // Throws ClassCastException if either argument is not a FriendRow.
        return s2_2.h((a as FriendRow).friend.name, (b as FriendRow).friend.name)
    }
}
