/*
 * Lets a ScopeParser act as a function from JSON to IdSubscriptions.Scope, passing each call on to
 * its parse method.
 */
package account.linking

import app.id.model.IdSubscriptions
import org.json.JSONObject

class ScopeParserRef(private val receiver: IdSubscriptions.Scope.ScopeParser) : (JSONObject) -> IdSubscriptions.Scope {
    override fun invoke(json: JSONObject): IdSubscriptions.Scope = receiver.parse(json)
}
