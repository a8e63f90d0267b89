/*
 * Header fragment that inflates a layout with back and close buttons and gives whichever of them
 * exist to the base class as its animated views.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.R

internal open class NavigationButtonsFragment : HeaderFragment() {

    /**
     * The button is looked up on each access, so it is null before the view exists or after it is
     * destroyed.
     */
    override val backButton: View? get() {
        return view?.findViewById(R.id.navigation_back_button)
    }

    override val closeButton: View? get() {
        return view?.findViewById(R.id.navigation_close_button)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_navigation_back, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // listOfNotNull drops any button the layout lacks, so the list holds zero, one or two
        // views before the base onViewCreated runs.
        this.animatedViews = listOfNotNull(backButton, closeButton)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        init {
            setOf(R.id.navigation_back_button, R.id.navigation_close_button)
        }
    }
}
