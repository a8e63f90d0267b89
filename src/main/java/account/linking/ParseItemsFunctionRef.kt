package account.linking

import app.id.model.ShopInventory
import org.json.JSONArray

/**
 * Adapts ShopInventory.parse to a (JSONArray) -> ShopInventory function value.
 */
class ParseItemsFunctionRef(private val receiver: ShopInventory.Companion) :
    (JSONArray) -> ShopInventory {
        override fun invoke(array: JSONArray): ShopInventory = receiver.parse(array)
    }
