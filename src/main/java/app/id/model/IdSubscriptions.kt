/*
 * Models an email marketing permission plus per-scope consents read from JSON; SubscriptionsParser
 * reads the top-level object and passes each marketing_scope_consents element, in array order, to
 * the shared Scope.parser.
 */
package app.id.model

import org.json.JSONObject

data class IdSubscriptions(
    val hasEmailMarketingPermission: Boolean,
    val marketingScopeConsents: List<Scope>
) {

    class SubscriptionsParser {
        fun parse(json: JSONObject): IdSubscriptions {
            // A missing marketing_scope_consents array throws JSONException and fails the whole
            // parse; an empty one gives an empty list.
            val scopes = json.getJSONArray("marketing_scope_consents")
            return IdSubscriptions(
                hasEmailMarketingPermission = json.getBoolean("email_marketing_permission"),
                marketingScopeConsents = (0 until scopes.length())
                    .map { scopes.getJSONObject(it) }
                    .map { Scope.parser.parse(it) }
            )
        }
    }

    data class Scope(
        val id: String,
        val localizedName: String,
        val hasConsent: Boolean,
    ) {
        companion object {
            val parser = ScopeParser()
        }

        class ScopeParser {
            /**
             * Each scope needs scope_id, scope_localized_name and scope_consent.
             */
            fun parse(json: JSONObject): Scope = Scope(
                id = json.getString("scope_id"),
                localizedName = json.getString("scope_localized_name"),
                hasConsent = json.getBoolean("scope_consent")
            )
        }
    }

    companion object {
        val defaultState = SubscriptionsParser()
    }
}
