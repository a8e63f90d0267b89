/*
 * Bridges View.OnClickListener to a Kotlin function, forwarding the possibly null view.
 */
package app.click

import android.view.View

internal class ClickAdapter(private val handler: (View?) -> Unit) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        handler(v)
    }
}
