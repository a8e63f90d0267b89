/*
 * Fragment base that tracks whether it is the selected tab from its resumed state and the user
 * visible hint. It calls onTabSelected when that state changes to selected, and onTabDeselected
 * when its view is destroyed.
 */
package dialogs

import android.os.Bundle
import androidx.fragment.app.Fragment

abstract class TabAwareFragment : Fragment() {

    private var tabSelected: Boolean? = null

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        setTabSelected(isResumed && userVisibleHint)
    }

    fun setTabSelected(tabSelected: Boolean?) {
        // This is true only for a change from false to true; a null old or new value, no change,
        // or a change to false triggers no callback.
        val hasChanged = !(this.tabSelected == null || tabSelected == null || this.tabSelected == tabSelected || !tabSelected)
        this.tabSelected = tabSelected
        if (hasChanged) {
            onTabSelected()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // While tabSelected is still null, this call only records the value and triggers nothing.
        setTabSelected(savedInstanceState?.getBoolean(ARG_TAB_SELECTED) ?: false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onTabDeselected()
    }

    override fun onResume() {
        super.onResume()
        setTabSelected(isResumed && userVisibleHint)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        tabSelected?.let {
            outState.putBoolean(ARG_TAB_SELECTED, it)
        }
    }

    open fun onTabSelected() {}
    open fun onTabDeselected() {}

    companion object {
        private val ARG_TAB_SELECTED = "tabSelected"
    }
}
