/*
 * Models a scid token that may carry a bind token; ScidTokenParser chooses the subclass by whether
 * the JSON has a bindToken key.
 */
package app.id.model

import org.json.JSONObject

sealed class ScidToken(
    val scidToken: String
) {
    class BoundScidToken(
        scidToken: String,
        val bindToken: String
    ): ScidToken(scidToken) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("scidToken"),
            jsonObject.getString("bindToken")
        )
    }

    class UnboundScidToken(
        scidToken: String
    ): ScidToken(scidToken)

    companion object {
        /**
         * One parser instance is shared by all callers through the companion.
         */
        val parser = ScidTokenParser()
    }

    class ScidTokenParser {
        fun parse(jsonObject: JSONObject): ScidToken {
            // In both branches a missing scidToken throws JSONException.
            return if (jsonObject.has("bindToken")) {
                BoundScidToken(jsonObject)
            } else {
                UnboundScidToken(jsonObject.getString("scidToken"))
            }
        }
    }

}
