package account.linking

import com.sellerex.id.model.IdShopItems
import org.json.JSONArray

/**
 * Adapts IdShopItems.parse to a (JSONArray) -> IdShopItems function value.
 */
class ParseItemsFunctionRef(private val receiver: IdShopItems.Companion) :
    (JSONArray) -> IdShopItems {
        override fun invoke(array: JSONArray): IdShopItems = receiver.parse(array)
    }
