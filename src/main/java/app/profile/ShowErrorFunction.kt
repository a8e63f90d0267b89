/*
 * Passes an exception to the main activity's showError with a null second argument.
 */
package app.profile

import com.sellerex.id.ui.MainActivity

object ShowErrorFunction : Function2<MainActivity, Exception, Unit> {

    override fun invoke(activity: MainActivity, error: Exception) {
        activity.showError(error, null)
    }
}
