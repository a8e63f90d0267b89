/*
 * Base for tutorial pages: logs the analyticsLabel argument when the page's tab is selected, and
 * makes the button step the parent TutorialFragment's pager forward, keeping its image pager on
 * the same index.
 */
package app.tutorial

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.g_2.a as navigateOnLaunch
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.tutorial.TutorialFragment
import dialogs.TabAwareFragment
import io.sentry.android.ndk.a_2
import kotlinx.android.synthetic.main.fragment_tutorial.*
import kotlinx.android.synthetic.main.fragment_tutorial_content_page.*

internal abstract class TutorialBaseFragment : TabAwareFragment() {

    private val analyticsLabel by lazy {
        arguments?.getString("analyticsLabel")
    }

    override fun onTabSelected() {
        analyticsLabel?.let {
            SupercellId.sharedServices.analytics.trackTutorialSlideView(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        button.setOnClickListener {
            val fragment = (parentFragment as? TutorialFragment) ?: return@setOnClickListener
            val pager = fragment.pager ?: return@setOnClickListener

            val newIndex = pager.currentItem + 1
            // With 3 pages, a click on index 1 moves to 2; on index 2 newIndex is 3, not below the
            // count, so a_2.l(fragment) runs and any non-null result goes to navigateOnLaunch.
            if (newIndex < pager.adapter?.count ?: 0) {
                pager.currentItem = newIndex
            } else {
                a_2.l(fragment)?.let(::navigateOnLaunch)
            }

            fragment.imagePager?.let { imagePager ->
                if (newIndex < imagePager.adapter?.count ?: 0) {
                    imagePager.currentItem = newIndex
                }
            }
        }
    }
}
