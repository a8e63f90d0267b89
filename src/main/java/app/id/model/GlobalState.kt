/*
 * Holds the hidden shared accounts set and converts it to and from JSON text through of and
 * serialize.
 */
package app.id.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class GlobalState(
    val hiddenSharedAccounts: Set<String>,
) {

    /**
     * A missing or non-array hiddenSharedAccounts value gives an empty set.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optJSONArray("hiddenSharedAccounts").parseStringSet()
    )

    constructor() : this(emptySet())

    companion object {
        /** Null or malformed text gives null. */
        fun of(text: String?): GlobalState? = text?.let {
            try {
                GlobalState(JSONObject(it))
            } catch (e: JSONException) {
                null
            }
        }

        // Writes only hiddenSharedAccounts, for example {"hiddenSharedAccounts":["a"]} for a
        // one-entry set.
        fun serialize(state: GlobalState): String =
            JSONObject().put("hiddenSharedAccounts", JSONArray(state.hiddenSharedAccounts)).toString()
    }

    override fun toString(): String = "GlobalState(" +
            "hiddenSharedAccounts=$hiddenSharedAccounts" +
    ")"

}
