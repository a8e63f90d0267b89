/*
 * Tutorial cover page with a fixed layout; its button and analytics behaviour come from
 * TutorialBaseFragment, so the layout needs a view with id button.
 */
package app.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

internal class TutorialCoverFragment : TutorialBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_cover_page, container, false)
    }
}
