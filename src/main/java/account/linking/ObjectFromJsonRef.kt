/*
 * Turns a JSON reply into a LoginValidateResponse through its JSONObject constructor.
 */
package account.linking

import app.id.model.LoginValidateResponse
import org.json.JSONObject

object ObjectFromJsonRef : (JSONObject) -> LoginValidateResponse {
        override fun invoke(json: JSONObject): LoginValidateResponse = LoginValidateResponse(json)
    }
