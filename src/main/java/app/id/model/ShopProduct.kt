/*
 * Describes a store product with localized title and description maps, built from either a JSON
 * object or an IdShopProduct message; the JSON path reads the maps via localizedStrings, and the
 * message path takes them as given.
 */
package app.id.model

import app.id.json.localizedStrings
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopProduct
import org.json.JSONObject

data class ShopProduct (
        val application: String,
        val titleMap: Map<String, String>,
        val descriptionMap: Map<String, String>,
        val imageUrl: String,
        val backgroundImageUrl: String,
        val logoImageUrl: String,
) {

    /**
     * getString throws JSONException if application or any of the three image URL keys is missing.
     */
    constructor(jsonObject: JSONObject) : this(
            application = jsonObject.getString("application"),
            titleMap = localizedStrings("title", jsonObject),
            descriptionMap = localizedStrings("description", jsonObject),
            imageUrl = jsonObject.getString("imageURL"),
            backgroundImageUrl = jsonObject.getString("backgroundImageURL"),
            logoImageUrl = jsonObject.getString("logoImageURL")
    )

    // Empty strings in the message are rejected with a NullPointerException
    constructor(product: IdShopProduct) : this(
            application = product.application.takeIf { it.isNotEmpty() }!!,
            titleMap = product.titleMap,
            descriptionMap = product.descriptionMap,
            imageUrl = product.imageUrl.takeIf { it.isNotEmpty() }!!,
            backgroundImageUrl = product.backgroundImageUrl.takeIf { it.isNotEmpty() }!!,
            logoImageUrl = product.logoImageUrl.takeIf { it.isNotEmpty() }!!
    )

    override fun toString(): String = buildString {
        append("IdShopProduct(")
        // The label says game, but the value is the application field.
        append("game=$application")
        // Prefers the "en" entry, else the map's first value, so {"de":"Spiel"} prints Spiel.
        append(" title=${titleMap["en"] ?: titleMap.values.first()}")
        append(", description=${descriptionMap["en"] ?: descriptionMap.values.first()}")
        append(')')
    }

}
