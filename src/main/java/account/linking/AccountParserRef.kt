/*
 * Lets a SubscriptionsParser act as a function from JSON to IdSubscriptions, passing each call on
 * to its parse method.
 */
package account.linking

import app.id.model.IdSubscriptions
import org.json.JSONObject

class AccountParserRef(private val receiver: IdSubscriptions.SubscriptionsParser) : (JSONObject) -> IdSubscriptions {
    override fun invoke(json: JSONObject): IdSubscriptions = receiver.parse(json)
}
