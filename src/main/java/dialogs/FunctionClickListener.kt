/*
 * Adapts a Kotlin function to View.OnClickListener, passing the clicked view through.
 */
package dialogs

import android.view.View

class FunctionClickListener(val action: (View) -> Unit) :
        View.OnClickListener {

        override fun onClick(view: View) {
            action.invoke(view)
        }
    }
