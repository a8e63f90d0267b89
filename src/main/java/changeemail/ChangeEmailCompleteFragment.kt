/*
 * Inflates the completion page layout of the email change flow. When its positive button is
 * tapped, the button is disabled and the hosting MainActivity is moved into the profile state.
 */
package changeemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.MainActivity

class ChangeEmailCompleteFragment : ChangeEmailBaseFragment() {

    override fun getTitleResId(): Int? {
        return 2
    }

    override fun onTabSelected() {
        SupercellId.sharedServices.analytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_email_complete_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The click does nothing when the fragment is not attached to a MainActivity.
        view.findViewById<Button>(R.id.positive_button).setOnClickListener { (activity as? MainActivity)?.apply {
            // The button is found through the activity rather than the fragment view. Disabling it
            // first stops a quick second tap from entering the profile state again.
            findViewById<Button>(R.id.positive_button).isEnabled = false
            SupercellId.enterProfileState(this)
        } }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
