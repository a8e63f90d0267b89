/*
 * Deletes the "GlobalState" preferences file that SharedStateStore reads and writes, and returns
 * the platform's success flag.
 */
package app.profile2

import android.content.Context

internal class SharedPrefsDeleter(
    val context: Context
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return context.run {
            deleteSharedPreferences("GlobalState")
        }
    }

}
