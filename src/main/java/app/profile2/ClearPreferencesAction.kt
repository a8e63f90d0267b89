/*
 * Deletes the MyPreferences store, returning whether the platform reported success.
 */
package app.profile2

private class ClearPreferencesAction(private val owner: StoredConfigState) : () -> Boolean {
    override fun invoke(): Boolean = owner.context.deleteSharedPreferences("MyPreferences")
}
