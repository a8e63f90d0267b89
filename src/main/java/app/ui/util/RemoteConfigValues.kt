/*
 * Reads typed values from the remote configuration. It turns color pairs into avatar backgrounds,
 * reorders names by a configured sort order, and checks a name against the configured length
 * limits.
 */
package app.ui.util

import account.linking.ApiException
import android.graphics.Color
import com.sellerex.id.SupercellId

object RemoteConfigValues {
    internal fun getGradients(): List<AvatarBackground> {
        // Only the first two strings of each inner list are used. Entries with fewer than two, or
        // with a string that Color.parseColor rejects, are dropped instead of failing the whole
        // list.
        return (SupercellId.getRemoteConfigurationListOfListOfStrings(RemoteConfigKey.GRADIENTS) ?: emptyList()).mapNotNull {
            val firstColor = it.getOrNull(0)?.let { color ->
                try {
                    Color.parseColor(color)
                } catch (e: Exception) {
                    null
                }
            }
            val secondColor = it.getOrNull(1)?.let { color ->
                try {
                    Color.parseColor(color)
                } catch (e: Exception) {
                    null
                }
            }

            if ((firstColor != null) && (secondColor != null)) {
                AvatarBackground(firstColor, secondColor)
            } else {
                null
            }
        }
    }

    fun getNames(): List<String> {
        val names = SupercellId.getRemoteConfigurationListOfStrings(RemoteConfigKey.NAMES) ?: emptyList()
        // Example: names [a,b,c] with sortOrder [2,0,1] give [c,a,b]. With sortOrder [0,2], the
        // set has size 2, not 3, so the names keep their configured order, as they do when no sort
        // order is configured.
        return SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigKey.SORT_ORDER)
            .orEmpty()
            .let { sortOrder ->
                val items = sortOrder.toSet().sorted()
                // Only reorder when the sort order is a permutation of all name indices
                if (items.size == names.size && items.firstOrNull() == 0 && items.lastOrNull() == names.size - 1) {
                    sortOrder.map { names[it] }
                } else names
            }
    }

    /**
     * Returns null when the name is valid, or an error carrying a message key. Without limits,
     * only a blank name fails. With limits [3,12], "ab" is too short, and a 13-character name is
     * too long.
     */
    fun validateName(name: String): ApiException? {
        val nameLengthLimits = SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigKey.NAME_LENGTH_LIMITS)
        val minNameLength = nameLengthLimits?.getOrNull(0)
        val maxNameLength = nameLengthLimits?.getOrNull(1)

        return if (name.isBlank() || (minNameLength != null && name.length < minNameLength)) {
            ApiException("profile_name_too_short")
        } else if (maxNameLength != null && name.length > maxNameLength) {
            ApiException("profile_name_too_long")
        } else null
    }

    /**
     * Read once, when the object is first initialized, whereas validateName reads the limits on
     * every call.
     */
    val MAX_NAME_LENGTH: Int? = SupercellId.getRemoteConfigurationListOfIntegers(RemoteConfigKey.NAME_LENGTH_LIMITS)?.getOrNull(1)
}
