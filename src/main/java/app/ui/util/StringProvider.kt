/*
 * Returns the same stored string whatever progress value is passed in.
 */
package app.ui.util

class StringProvider(val value: String): Function1<Int, String> {

    override operator fun invoke(progress: Int): String {
        return value
    }

}
