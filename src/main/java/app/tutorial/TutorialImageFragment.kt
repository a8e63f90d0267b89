/*
 * Image-only tutorial page that takes one image key through its fragment arguments and shows it
 * once the view exists; it extends TabAwareFragment directly, so it has no button or analytics
 * tracking.
 */
package app.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.asset.setImageKey
import com.sellerex.id.R
import dialogs.TabAwareFragment
import kotlinx.android.synthetic.main.fragment_tutorial_image_page.*

class TutorialImageFragment : TabAwareFragment() {

    companion object Factory {
        fun newInstance(imageKey: String): TutorialImageFragment {
            return TutorialImageFragment().apply {
                val b = arguments ?: Bundle()
                b.putString("imageKey", imageKey)
                arguments = b
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tutorial_image_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if created without newInstance, since the key is read with non-null assertions.
        image?.let { setImageKey(it, arguments!!.getString("imageKey")!!, true) }
    }
}
