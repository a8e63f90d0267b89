/*
 * Runs a callback once after the next layout. The first layout change unregisters the listener,
 * then posts the callback so it runs after that pass.
 */
package app.ui.util

import android.view.View

class AfterLayoutListener(val view: View, val listener: (View) -> Unit) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        view.removeOnLayoutChangeListener(this)
        view.post(AfterLayoutRunnable())
    }

    inner class AfterLayoutRunnable : Runnable {
        override fun run() {
            listener(view)
        }
    }
}
