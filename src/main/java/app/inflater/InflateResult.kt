package app.inflater

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** An inflated view (null when none was created), with the context and attributes it was inflated with. */
class InflateResult(val view: View?, val context: Context, val attrs: AttributeSet?) {

    /** A copy of a result whose view an interceptor may replace. */
    class Builder(result: InflateResult) {
        var view: View? = result.view
        private val context = result.context
        private val attrs = result.attrs

        fun build() = InflateResult(view, context, attrs)
    }
}
