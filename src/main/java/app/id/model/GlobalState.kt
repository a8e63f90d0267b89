package app.id.model

import org.json.JSONObject

data class GlobalState(
    val hiddenSharedAccounts: Set<String>,
) {

    /**
     * A missing or non-array "hiddenSharedAccounts" yields an empty set.
     */
    constructor(jsonObject: JSONObject) : this(
        jsonObject.optJSONArray("hiddenSharedAccounts").parseStringSet()
    )

    constructor() : this(emptySet())

    override fun toString(): String = "GlobalState(" +
            "hiddenSharedAccounts=$hiddenSharedAccounts" +
    ")"

}
