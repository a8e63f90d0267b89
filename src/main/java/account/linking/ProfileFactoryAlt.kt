/*
 * Builds a ShopItem from each JSON object, for use as a mapping step.
 */
package account.linking

import app.id.model.ShopItem
import org.json.JSONObject

object ProfileFactoryAlt : (JSONObject) -> ShopItem {

    override fun invoke(json: JSONObject): ShopItem {
        return ShopItem(json)
    }
}
