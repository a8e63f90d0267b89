package account.linking

import org.json.JSONObject

/**
 * A no-op consumer of JSONObject that returns Unit whatever it is given.
 */
object UnitFunction : (JSONObject) -> Unit {
        override fun invoke(json: JSONObject): Unit = Unit
    }
