/*
 * Tutorial page that fills its image, title, description and button from asset keys passed in
 * fragment arguments, taking analytics and pager stepping from TutorialBaseFragment.
 */
package app.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setImageKey
import app.asset.setTextKey
import com.sellerex.id.R
import kotlinx.android.synthetic.main.fragment_tutorial_content_page.*

internal class TutorialContentFragment : TutorialBaseFragment() {

    companion object Factory {
        /**
         * Stores the keys in the arguments Bundle so they survive fragment recreation;
         * onViewCreated reads them back by the same names, and the base class reads
         * analyticsLabel.
         */
        fun newInstance(
            imageKey: String,
            titleKey: String,
            descriptionKey: String,
            actionKey: String,
            analyticsLabel: String
        ): TutorialContentFragment {
            return TutorialContentFragment().apply {
                val b = arguments ?: Bundle()
                b.putString("imageKey", imageKey)
                b.putString("titleKey", titleKey)
                b.putString("descriptionKey", descriptionKey)
                b.putString("actionKey", actionKey)
                b.putString("analyticsLabel", analyticsLabel)
                arguments = b
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_content_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every key is required: a fragment built without newInstance has no arguments and these
        // lookups throw. A null image view is skipped, while the text views are assumed present.
        image?.let { setImageKey(it, arguments!!.getString("imageKey")!!, true) }
        setTextKey(title, arguments!!.getString("titleKey")!!, null)
        setTextKey(description, arguments!!.getString("descriptionKey")!!, null)
        setTextKey(button, arguments!!.getString("actionKey")!!, null)
    }
}
