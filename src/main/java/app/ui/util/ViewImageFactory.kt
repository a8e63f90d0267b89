/*
 * Acts as a ViewPump interceptor: it lets inflation proceed, then runs ArabicTextUtil.applyFixes
 * on any TextView it yields, including subclasses such as Button. It returns a rebuilt result with
 * the same view, and a null view skips the fix.
 */
package app.ui.util

import android.widget.TextView
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor as Interceptor2
import io.github.inflationx.viewpump.Interceptor.Chain

class ViewImageFactory : Interceptor2 {
    override fun intercept(chain: Chain): InflateResult {
        val result = chain.proceed(chain.request())
        val builder = result.toBuilder()

        val view = result.view
        if (view is TextView) {
            ArabicTextUtil.applyFixes(view)
        }

        return builder.view(view).build()
    }
}
