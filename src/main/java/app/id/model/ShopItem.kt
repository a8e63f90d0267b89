/*
 * Builds shop items from either a protobuf store notification or a JSON object, mapping each
 * source's type and status fields into the shared ItemType and ShopItemStatus forms. The JSON list
 * path goes through ShopItemParser.parseList, which drops entries that are missing or fail to
 * parse, while the single-item constructors throw on bad input. Status parsing picks a
 * ShopItemStatus subclass from the status code, then reads only the fields that subclass needs.
 */
package app.id.model

import com.sellerex.id.model.ProfileImage
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItem
import com.sellerex.websocket.proxy.protocol.notifications.store.IdShopItemStatus
import status.ShopStatusCodes
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

data class ShopItem(
    val id: String,
    val productId: String,
    val type: ItemType,
    val applications: List<String>,
    val status: ShopItemStatus,
) {

    /**
     * An empty id or productId becomes null, so the !! throws NullPointerException, and any type
     * ordinal other than 1 becomes UNKNOWN.
     */
    constructor (item: IdShopItem) : this(
        // Empty ids are rejected
        item.id.takeIf { it.isNotEmpty() }!!,
        item.productId.takeIf { it.isNotEmpty() }!!,
        when (item.type.ordinal) {
            1 -> ItemType.SEASON_PASS
            else -> ItemType.UNKNOWN
        },
        item.applicationsList.toList(),
        parseProtoStatus(item.status),
    )

    /**
     * Any missing required key makes org.json throw JSONException, so code that parses whole lists
     * must catch it.
     */
    constructor (jsonObject: JSONObject) : this(
        jsonObject.getString("id"),
        jsonObject.getString("productId"),
        parseType(jsonObject.getString("type")),
        parseApplications(jsonObject.getJSONArray("applications")),
        parseStatus(jsonObject.getJSONObject("status")),
    )

    override fun toString(): String =
        "IdShopItem(id=$id, productId=$productId, type=$type, applications=$applications, status=$status)"

    object ShopItemParser {

        /**
         * Parses elements in order, skipping entries that are not objects and entries whose
         * constructor throws, so the result may be shorter than the input but never holds a
         * half-built item.
         */
        fun parseList(data: JSONArray): ArrayList<ShopItem> {
            val shopItems = ArrayList<ShopItem>()
            for (i in 0 until data.length()) {
                val category = try {
                    ShopItem(data.optJSONObject(i) ?: continue)
                } catch (e: Exception) {
                    e.localizedMessage
                    null
                } ?: continue
                shopItems.add(category)
            }
            return shopItems
        }
    }

    enum class ItemType (val label: String) {
        SEASON_PASS("SEASON_PASS"),
        UNKNOWN(""),
    }

    companion object {

        /**
         * Matches case-insensitively, so "season_pass" becomes SEASON_PASS, and any other text
         * becomes UNKNOWN rather than failing.
         */
        private fun parseType(json: String): ItemType {
            return when (json.uppercase(Locale.ENGLISH) ) {
                "SEASON_PASS" -> ItemType.SEASON_PASS
                else -> ItemType.UNKNOWN
            }
        }

        private fun parseApplications(json: JSONArray): List<String> {
            val list = mutableListOf<String>()

            for (i in 0 until json.length()) {
                val value: String? = json.getString(i)
                if (value != null) {
                    list.add(value)
                }
            }

            return list

        }

        private fun parseStatus(json: JSONObject): ShopItemStatus {
            // The code is upper-cased before the enum lookup, so "owned" maps to OWNED, and a name
            // with no matching constant makes valueOf throw IllegalArgumentException.
            return when (ShopStatusCodes.valueOf(json.getString("status").uppercase(Locale.ENGLISH))) {
                ShopStatusCodes.IDLE -> ShopItemStatus.IdleStatus
                ShopStatusCodes.OWNED -> ShopItemStatus.OwnedStatus
                ShopStatusCodes.DONATION_SENT -> ShopItemStatus.DonationSent(
                    json.getString("receiverAccountId")
                )
                ShopStatusCodes.DONATION_RECEIVED -> {
                    // The optional profile fields use opt with a safe cast, so an absent or
                    // non-string value yields null instead of throwing, while donatorAccountId and
                    // timestamp stay required.
                    ShopItemStatus.DonationReceived(
                        json.getString("donatorAccountId"),
                        json.opt("donatorProfileName") as? String,
                        ProfileImage.factory.create(
                            json.opt("donatorProfileAvatarImage") as? String,
                            json.opt("donatorProfileImageURL") as? String,
                        ),
                        Date(json.getLong("timestamp"))
                    )
                }
                ShopStatusCodes.CLAIM_IN_PROGRESS -> {
                    ShopItemStatus.ClaimInProgress(json.getString("claimToken"))
                }
            }
        }

        private fun parseProtoStatus(json: IdShopItemStatus): ShopItemStatus {
            // A null statusCase and STATUS_NOT_SET both throw IllegalArgumentException, so a proto
            // item without a status cannot be built.
            return when (json.statusCase ?: throw IllegalArgumentException()) {
                // The protobuf timestamp becomes milliseconds by joining seconds and nanos:
                // seconds 5 with nanos 250000000 gives 5000 + 250 = 5250 ms.
                IdShopItemStatus.StatusCase.DONATION_RECEIVED -> ShopItemStatus.DonationReceived(
                    json.donationReceived.fromScid,
                    json.donationReceived.name,
                    ProfileImage.factory.fromIdImage(json.donationReceived.image),
                    Date(json.donationReceived.timestamp.seconds * 1000 + json.donationReceived.timestamp.nanos/1_000_000)
                )
                IdShopItemStatus.StatusCase.DONATION_SENT -> ShopItemStatus.DonationSent(json.donationSent.toScid)
                IdShopItemStatus.StatusCase.OWNED -> ShopItemStatus.OwnedStatus
                IdShopItemStatus.StatusCase.CLAIM_IN_PROGRESS -> ShopItemStatus.ClaimInProgress(json.claimInProgress.claimToken)
                IdShopItemStatus.StatusCase.IDLE -> ShopItemStatus.IdleStatus
                IdShopItemStatus.StatusCase.STATUS_NOT_SET -> throw IllegalArgumentException()
            }
        }

    }

}
