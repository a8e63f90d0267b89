/*
 * Builds IdInfo from JSON. Each availableSystems object becomes an IdSystem, and each
 * connectedSystems entry contributes its system string. A missing array gives an empty list.
 */
package account.linking

import com.sellerex.id.model.IdInfo
import com.sellerex.id.model.IdSystem
import org.json.JSONObject

internal object IdInfoParser : (JSONObject) -> IdInfo {
    override fun invoke(json: JSONObject) = IdInfo(
        availableSystems = json.optJSONArray("availableSystems")?.let { array ->
            buildList {
                for (i in 0 until array.length()) {
                    // Entries that are not JSON objects are skipped.
                    array.optJSONObject(i)?.let { IdSystem(it) }?.let(::add)
                }
            }
        } ?: emptyList(),
        connectedSystems = json.optJSONArray("connectedSystems")?.let { array ->
            buildList {
                for (i in 0 until array.length()) {
                    // Entries that are not objects, or whose system is absent or not a string, are
                    // skipped.
                    array.optJSONObject(i)?.let { it.opt("system") as? String }?.let(::add)
                }
            }
        } ?: emptyList()
    )
}
