/*
 * Holds the shop state as a nullable ShopData and changes it only by passing ShopAction reducers
 * to update. Each public method posts a request through the shop API client, often applies an
 * optimistic reducer first, and hands the call to success and error handlers built with this
 * store. refresh reuses the cached inventory while it is younger than cacheTtl and otherwise runs
 * the itemsCache loader, which clears any stored error and stamps lastFetchTime before posting.
 * Most reducers return null when there is no state, and the list-editing ones leave an error held
 * on the Right side of shopItems untouched.
 */
package app.profile2

import account.linking.AlwaysTrueCheck
import account.linking.ClientResponseHandlerRef
import account.linking.ItemExtractor
import account.linking.ItemsArrayExtractor
import account.linking.ParseItemsFunctionRef
import account.linking.ProfileFactory
import app.id.model.ShopInventory
import app.id.model.ShopItem
import app.id.model.ShopItemStatus
import app.ui.util.Either
import app.util.CommonUtils
import com.sellerex.id.SupercellId
import com.sellerex.id.util.NormalizedError
import io.sentry.android.ndk.F
import io.sentry.android.ndk.M
import net.rentarex.RequestCache
import promise.ApiCall
import java.util.WeakHashMap

/**
 * The state is null both before anything is loaded and after ClearError wipes an error, so the
 * reducers that return null on null input do nothing until an inventory has arrived.
 */
class ShopStore : Store<ShopData?>() {
    /**
     * Listeners are weak keys, so an entry can vanish once nothing else holds its listener.
     */
    internal val updateListeners : MutableMap<StatusListener, Int> = WeakHashMap()
    /**
     * Wall-clock milliseconds of the last fetch start; starting at 0 means the first refresh
     * always fetches.
     */
    private var lastFetchTime : Long = 0L

    var cacheTtl : Long = 10 * 1000L     // 10s

    /**
     * The loader ignores its key, and refresh always passes the empty string.
     */
    var itemsCache = RequestCache { _ ->
        update(ShopAction.ClearError)
        // Stamped before the request is sent, so the TTL counts from when a fetch starts, not from
        // when its response arrives.
        lastFetchTime = System.currentTimeMillis()

        val client = SupercellId.sharedServices.shopApiClient
        val call = client.post("items.list")
            .M(ClientResponseHandlerRef(client))
            .M(ItemsArrayExtractor)
            .M(ParseItemsFunctionRef(ShopInventory.Companion))
        // The call itself is the lambda's result, handed back to itemsCache.
        call.F(ItemsSuccessHandler(this), ItemsErrorHandler(this), null)
        call
    }

    fun refresh() {
        val cachedValue = this.value?.shopItems?.leftValue()
        // Fetches when the TTL has run out or no inventory is held, for example when the last
        // fetch hit an error. With lastFetchTime 1000 and TTL 10000, at now 12000 the check is
        // 2000 > 1000, so it fetches; at now 10500 it is 500 > 1000, so the cached inventory is
        // used.
        if (System.currentTimeMillis() - cacheTtl > lastFetchTime || cachedValue == null) {
            itemsCache.getOrFetch("")
        } else {
            CommonUtils.createHolder(cachedValue)
        }
    }

    fun donate(game : String, scid : String) : ApiCall<*> {
        // Adds the pending-donation marker before the request. The secondary constructor uses
        // SEASON_PASS, the same itemType sent in the body, so DonateDone can later remove an equal
        // marker.
        update(ShopAction.Donate(game, scid))

        val client = SupercellId.sharedServices.shopApiClient
        val call = client.post("items.donate", mapOf(
            "application" to game,
            "itemType" to "SEASON_PASS",
            "scid" to scid
        )).M(ClientResponseHandlerRef(client)).M(ItemExtractor).M(ProfileFactory)
        call.F(ShopEventHandler(this), IgnoreErrorHandler2, SharedAccountTask(this, game, scid))
        return call
    }

    fun rejectItem(item: ShopItem) : ApiCall<*> {
        // Removes the item from received donations optimistically before the request;
        // RollbackDonationReceivedInProgress can put it back.
        update(ShopAction.DonationReceivedInProgress(item))

        val client = SupercellId.sharedServices.shopApiClient
        val call = client.post("items.reject", mapOf("itemId" to item.id))
            .M(ClientResponseHandlerRef(client)).M(AlwaysTrueCheck)
        call.F(ShopPurchaseTask(this, item), ShopErrorHandler(this, item), null)
        return call
    }

    fun acceptItem(item: ShopItem): ApiCall<*> {
        // Uses the same optimistic removal as rejectItem, so the item leaves the received list
        // before the server answers.
        update(ShopAction.DonationReceivedInProgress(item))

        val client = SupercellId.sharedServices.shopApiClient
        val call = client.post("items.accept", mapOf("itemId" to item.id))
            .M(ClientResponseHandlerRef(client)).M(ItemExtractor).M(ProfileFactory)
        call.F(ShopItemEventHandler(this), EventFailureHandler(this, item), null)
        return call
    }

    /** Ids of items being handed to the game, which the purchases-received report leaves out. */
    val excludedIds: MutableSet<String> = HashSet()

    fun claimItem(itemId: String): ApiCall<ShopItem> {
        // Recorded before the request is sent; the set keeps only one entry when the same id is
        // claimed twice.
        excludedIds += itemId
        val client = SupercellId.sharedServices.shopApiClient
        val call = client.post("items.claim", mapOf("itemId" to itemId))
            .M(ClientResponseHandlerRef(client)).M(ItemExtractor).M(ProfileFactory)
        call.F(ShopPurchaseHandler(this), IgnoreErrorHandler2, null)
        return call
    }

    /**
     * No state is changed up front. ClaimCompleted later matches pending claims by this token
     * rather than by item id.
     */
    fun completeClaim(claimToken: String): ApiCall<Boolean> {
        val client = SupercellId.sharedServices.shopApiClient
        val call = client.post("items.completeClaim", mapOf("claimToken" to claimToken))
            .M(ClientResponseHandlerRef(client)).M(AlwaysTrueCheck)
        call.F(AccountSelectHandler(this, claimToken), IgnoreErrorHandler2, null)
        return call
    }

    /**
     * Each action is a pure function from the previous state to the next one. It builds new lists
     * and copies instead of mutating, so the old state stays intact.
     */
    sealed class ShopAction : Reducer<ShopData?> {
        data class SetError(private val exception: NormalizedError) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                // Replaces the whole state, so any held inventory is lost and the second field
                // becomes an empty set.
                return ShopData(Either.Right(exception), emptySet())
            }
        }

        object ClearError : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                // Drops the state to null only when it holds an error; a loaded inventory is kept
                // for refresh to reuse.
                return when (oldValue?.shopItems) {
                    is Either.Right -> null
                    else -> oldValue
                }
            }
        }

        data class ResetTo(private val items: ShopInventory) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData {
                // Unlike most actions, this one also works on null state, creating ShopData with
                // an empty set, while an existing state keeps its other fields.
                return if (oldValue != null) {
                    oldValue.copy(shopItems = Either.Left(items))
                } else {
                    ShopData(Either.Left(items), emptySet())
                }
            }
        }

        data class Donate(val game: String, val type: ShopItem.ItemType, val scid: String) : ShopAction() {
            /**
             * Defaults to SEASON_PASS so the marker matches what donate sends.
             */
            constructor(game: String, scid: String) : this(game, ShopItem.ItemType.SEASON_PASS, scid)
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }
                // Set semantics: two identical pending donations collapse into one marker, so a
                // single DonateDone clears both.
                return oldValue.copy(donateInProgress = oldValue.donateInProgress + DonateInProgress(game, type, scid))
            }
        }

        data class DonateDone(val game: String, val type: ShopItem.ItemType, val scid: String) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }
                // Removal depends on DonateInProgress equality, so game, type and scid must all
                // match those used by Donate.
                return oldValue.copy(donateInProgress = oldValue.donateInProgress - DonateInProgress(game, type, scid))
            }
        }

        data class ClaimInProgress(private val shopItem: ShopItem) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        // Moves the item out of inventory by id.
                        val newInventory = shopItemsLeft.inventory.filter { it.id != shopItem.id }
                        // Filtering by id before appending keeps a single entry per id, with the
                        // newest copy placed last.
                        val newClaimsInProgress = shopItemsLeft.claimsInProgress.filter { it.id != shopItem.id } + shopItem
                        Either.Left(shopItemsLeft.copy(inventory = newInventory, claimsInProgress = newClaimsInProgress))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class ClaimCompleted(private val claimToken: String) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        val newClaimsInProgress = shopItemsLeft.claimsInProgress.filter {
                            val status = it.status
                            val claimInProgress = when (status) {
                                is ShopItemStatus.ClaimInProgress -> status.claimToken
                                else -> null
                            }
                            // Items whose status is not ClaimInProgress map to null and are kept,
                            // because the token is a non-null String. With claims [A(token t1),
                            // B(token t2), C(idle)] and token t1, the result is [B, C].
                            claimToken != claimInProgress
                        }
                        Either.Left(shopItemsLeft.copy(claimsInProgress = newClaimsInProgress))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class Donated(private val item : ShopItem) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        val newInventory = shopItemsLeft.inventory.filter { it.id != item.id }
                        // Moves the item from inventory to donationsSent, replacing any earlier
                        // sent entry with the same id.
                        val newDonationsSent = shopItemsLeft.donationsSent.filter { it.id != item.id } + item
                        Either.Left(shopItemsLeft.copy(inventory = newInventory, donationsSent = newDonationsSent))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class DonationAccepted(private val id : String) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        // Only donationsSent changes; the accepted item does not return to the
                        // inventory.
                        val newDonationsSent = shopItemsLeft.donationsSent.filterNot { it.id == id }
                        Either.Left(shopItemsLeft.copy(donationsSent = newDonationsSent))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class DonationRejected(private val id: String) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        var newShopItemsLeft = shopItemsLeft
                        // An unknown id leaves the inventory as it is. A found item is appended to
                        // the inventory with IdleStatus, keeping its other fields, and removed
                        // from donationsSent.
                        val affectedItem = shopItemsLeft.donationsSent.firstOrNull { it.id == id }
                        if (affectedItem != null) {
                            // add the item back to the inventory
                            newShopItemsLeft = shopItemsLeft.copy(inventory = shopItemsLeft.inventory +
                                    ShopItem(affectedItem.id, affectedItem.productId, affectedItem.type, affectedItem.applications, ShopItemStatus.IdleStatus),
                                donationsSent = shopItemsLeft.donationsSent.filterNot { it.id == id })
                        }
                        Either.Left(newShopItemsLeft)
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class DonationReceived(private val shopItem : ShopItem) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        // Insert or replace by id, so a repeated notice for the same item moves it
                        // to the end instead of duplicating it.
                        val newDonationsReceived = shopItemsLeft.donationsReceived.filter { it.id != shopItem.id } + shopItem
                        Either.Left(shopItemsLeft.copy(donationsReceived = newDonationsReceived))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        // Removes the item from received donations while a request for it is pending
        data class DonationReceivedInProgress(private val shopItem : ShopItem) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        val newDonationsReceived = shopItemsLeft.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItemsLeft.copy(donationsReceived = newDonationsReceived))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        // Adds the item back to received donations
        data class RollbackDonationReceivedInProgress(private val shopItem : ShopItem) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        // Behaves the same as DonationReceived: the item is re-added at the end of
                        // donationsReceived.
                        val newDonationsReceived = shopItemsLeft.donationsReceived.filter { it.id != shopItem.id } + shopItem
                        Either.Left(shopItemsLeft.copy(donationsReceived = newDonationsReceived))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class AcceptDonation(private val shopItem : ShopItem) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        // Moves the item from received donations into the inventory, replacing any
                        // inventory entry with the same id.
                        val newInventory = shopItemsLeft.inventory.filter { it.id != shopItem.id } + shopItem
                        val newDonationsReceived = shopItemsLeft.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItemsLeft.copy(inventory = newInventory, donationsReceived = newDonationsReceived))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class RejectDonation(private val shopItem : ShopItem) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        // Only removes the item from donationsReceived; nothing is added back to
                        // the inventory.
                        val newDonationsReceived = shopItemsLeft.donationsReceived.filter { it.id != shopItem.id }
                        Either.Left(shopItemsLeft.copy(donationsReceived = newDonationsReceived))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }

        data class PurchasesReceived(private val items : List<ShopItem>) : ShopAction() {
            override fun invoke(oldValue: ShopData?): ShopData? {
                if (oldValue == null) {
                    return null
                }

                val purchaseIds = items.map { it.id }.toSet()

                val newShopItems = when (oldValue.shopItems) {
                    is Either.Left -> {
                        val shopItemsLeft = oldValue.shopItems.value
                        // New purchases go first and replace inventory entries that share their
                        // ids. With inventory [a, b] and items [b', c], the result is [b', c, a].
                        val newInventory = items + shopItemsLeft.inventory.filter { !purchaseIds.contains(it.id) }
                        Either.Left(shopItemsLeft.copy(inventory = newInventory))
                    }
                    is Either.Right -> oldValue.shopItems
                }

                return oldValue.copy(shopItems = newShopItems)
            }
        }
    }

    /**
     * Callback taking an item id and its new status; the store keeps listeners weakly in
     * updateListeners.
     */
    interface StatusListener {
        fun onStatusChanged(itemId : String, itemStatus : ShopItemStatus)
    }
}
