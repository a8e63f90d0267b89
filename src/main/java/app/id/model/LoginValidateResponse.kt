/*
 * Parses a login validation reply into a binding flag and an optional connected system.
 */
package app.id.model

import com.sellerex.id.model.IdConnectedSystem
import org.json.JSONObject

data class LoginValidateResponse internal constructor(
    val isBound: Boolean,
    val system: IdConnectedSystem?
) {

    internal constructor(jsonObject: JSONObject) : this(
        isBound = jsonObject.getBoolean("isBound"),
        system = jsonObject.optJSONObject("system")?.let(::IdConnectedSystem)
    )

    override fun toString(): String = "IdLoginValidateResponse(isBound=$isBound, system=$system)"
}
