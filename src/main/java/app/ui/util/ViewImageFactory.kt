package app.ui.util

import android.widget.TextView
import app.inflater.InflateResult
import app.inflater.Interceptor2
import app.inflater.chain.Chain

class ViewImageFactory : Interceptor2 {
    override fun intercept(chain: Chain): InflateResult {
        // Inflation runs first, so the fix applies to the created view. Views other than TextView
        // pass through unchanged.
        val result = chain.proceed(chain.request)
        val builder = InflateResult.Builder(result)

        val view = result.view
        if (view is TextView) {
            ArabicTextUtil.applyFixes(view)
        }

        builder.view = view
        return builder.build()
    }
}
