package app.valvolor

import com.google.android.play.core.assetpacks.s2_2
import java.util.Comparator

object GameNameComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        // Either argument that is not a FriendRow causes a ClassCastException.
        return s2_2.h((a as FriendRow).friend.name, (b as FriendRow).friend.name)
    }
}
