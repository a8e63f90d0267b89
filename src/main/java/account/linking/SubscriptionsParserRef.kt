/*
 * Exposes a SubscriptionsParser's parse method as a JSON-to-IdSubscriptions function value.
 */
package account.linking

import app.id.model.IdSubscriptions
import org.json.JSONObject

private class SubscriptionsParserRef(private val receiver: IdSubscriptions.SubscriptionsParser) : (JSONObject) -> IdSubscriptions by receiver::parse
