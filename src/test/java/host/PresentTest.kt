package host

import android.app.Activity
import android.os.Looper
import com.sellerex.id.PresentationInfo
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** present() opens MainActivity over the game's activity, with the PresentationInfo in its intent. */
@RunWith(RobolectricTestRunner::class)
class PresentTest {
    @Test
    fun presentOpensMainActivity() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        SupercellId.present(game, PresentationInfo.Chat("feed-1"))
        val activity = HostExample.openStartedActivity(game)
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(game, SupercellId.presentingActivity)
        assertSame(activity, MainActivity.activeInstance)
        assertEquals(PresentationInfo.Chat("feed-1"), activity.intent.getParcelableExtra<PresentationInfo>(MainActivity.EXTRA_PRESENTATION_INFO))
        listOf(R.id.root_layout, R.id.panel, R.id.head, R.id.body, R.id.navigation, R.id.dimmer, R.id.body_dimmer)
                .forEach { assertNotNull(activity.findViewById(it)) }

        SupercellId.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
