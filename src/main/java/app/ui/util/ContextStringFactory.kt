package app.ui.util

import android.content.Context

/**
 * Callable reference to the PreferenceStore(Context, String) constructor.
 */
internal object ContextStringFactory: Function2<Context, String, PreferenceStore> {

    override operator fun invoke(p1: Context, p2: String): PreferenceStore {
        return PreferenceStore(p1, p2)
    }

}
