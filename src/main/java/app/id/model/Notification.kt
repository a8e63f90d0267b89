/*
 * Models the notifications the app receives: each one copies a profile id, a payload type and
 * three dates out of a NotificationArgs when it is built, and each subclass adds its own payload.
 * VisibleNotification subclasses also report whether they are shown and whether they can be
 * dismissed. Each of them defines equals and hashCode over its own payload fields only, so two
 * instances that differ only in profile id or dates compare equal. The plain Notification
 * subclasses keep identity equality. Promotion nests the display data for a promotion, and
 * TextStyle.Parser builds its text styles from JSON.
 */
package app.id.model

import android.graphics.Color
import app.ui.util.Either
import com.sellerex.id.IdFriend
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import org.json.JSONObject
import java.util.Date

/**
 * The shared fields are copied out of args at construction and args itself is not kept, so code
 * that needs a fresh args object, as FriendRequestCreated.withResult does, must rebuild one from
 * these fields.
 */
abstract class Notification(
    args: NotificationArgs
) {
    /**
     * profileId and payloadType may be null; issuedAt, expiration and notBefore are non-null
     * Dates.
     */
    val profileId = args.profileId
    val payloadType = args.payloadType
    val issuedAt = args.issuedAt
    val expiration = args.expiration
    val notBefore = args.notBefore

    /**
     * isVisible defaults to true. Of the subclasses here, only FriendRequestsPending and
     * AddIngameFriends set it to false, and only InviteToPlay reports itself dismissible.
     */
    sealed class VisibleNotification(args: NotificationArgs) : Notification(
        args
    ) {
        open val isVisible = true
        abstract val isDismissible: Boolean
    }

    /**
     * Behaves as a value: equals compares all five fields, two null profileIds or payloadTypes
     * count as equal, and hashCode treats a null as 0.
     */
    class NotificationArgs(
        val profileId: String?,
        val payloadType: String?,
        val issuedAt: Date,
        val expiration: Date,
        val notBefore: Date
    ) {

        /**
         * Copies the five shared fields from an existing DonationReceived, so the new args equals
         * the one that notification was built from.
         */
        constructor(other: DonationReceived)
                : this(other.profileId, other.payloadType, other.issuedAt, other.expiration, other.notBefore)

        override fun toString() = "Args(pid=$profileId, pt=$payloadType, issuedAt=$issuedAt, expiration=$expiration, notBefore=$notBefore)"

        override fun equals(other: Any?): Boolean {
            return this === other
                    || other is NotificationArgs
                    && profileId == other.profileId
                    && payloadType == other.payloadType
                    && issuedAt == other.issuedAt
                    && expiration == other.expiration
                    && notBefore == other.notBefore
        }

        /**
         * Hashes the same five fields equals compares, in the same order, using the 31 multiplier.
         * With a null profileId the seed is 0, so the first step contributes only the payloadType
         * hash.
         */
        override fun hashCode(): Int {
            var hashCode = profileId?.hashCode() ?: 0
            hashCode = hashCode * 31 + (payloadType?.hashCode() ?: 0)
            hashCode = hashCode * 31 + (issuedAt.hashCode())
            hashCode = hashCode * 31 + (expiration.hashCode())
            hashCode = hashCode * 31 + (notBefore.hashCode())
            return hashCode
        }
    }

    /**
     * This class and the plain subclasses after it, up to SocialAccountNotification, do not
     * override equals or hashCode, so two of them are equal only when they are the same instance.
     */
    class TextNotification(
        val text: String, args: NotificationArgs
    ) : Notification(
        args
    )

    class FriendRequestNotification(
        val friend: IdFriend, args: NotificationArgs
    ) : Notification(
        args
    )

    class AccountLinkedNotification(
        val account: IdSocialAccount, args: NotificationArgs
    ) : Notification(
        args
    )

    class AccountUnlinkedNotification(
        val account: IdSocialAccount, args: NotificationArgs
    ) : Notification(
        args
    )

    class AccountChangedNotification(
        val account: IdSocialAccount, args: NotificationArgs
    ) : Notification(
        args
    )

    class LinkNotification(
        val text: String, args: NotificationArgs
    ) : Notification(
        args
    )

    class TokenNotification(
        val text: String, args: NotificationArgs
    ) : Notification(
        args
    )
    class SocialAccountNotification(
        val account: IdSocialAccount, args: NotificationArgs
    ) : Notification(
        args
    )
    class InviteToPlay(
        val account: IdSocialAccount,
        val name: String?,
        val inviterImage: ProfileImage,
        val link: String,
        val inviter: AppId,
        val inviteCode: String,
        val inviterName: String,
        args: NotificationArgs
    ) : VisibleNotification(
        args
    ) {
        /**
         * This is the only visible notification here that can be dismissed.
         */
        override val isDismissible: Boolean
            get() = true

        /**
         * Two invites are equal when the class, account and link match. name, inviterImage,
         * inviter, inviteCode and inviterName are ignored. The javaClass check rejects null and
         * any other notification type before the cast.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                account != (other as InviteToPlay).account -> false
                link != other.link -> false
                else -> true
            }
        }

        /**
         * Combines the two fields equals compares, as account hash * 31 + link hash, so equal
         * invites always hash alike.
         */
        override fun hashCode(): Int {
            var result = account.hashCode()
            result = result * 31 + link.hashCode()
            return result
        }

        /**
         * Prints only account, link and name, so inviter details and inviteCode do not appear in
         * this output.
         */
        override fun toString(): String {
            return "InviteToPlay(account='$account', link='$link', name=$name)"
        }
    }

    /**
     * result starts as null unless passed in. The instance is immutable, so a result is attached
     * by making a copy through withResult.
     */
    class FriendRequestCreated(
        val account: IdSocialAccount,
        val name: String?,
        val image: ProfileImage,
        args: NotificationArgs,
        val result: Either<PublicProfile, Exception>? = null
    ) : VisibleNotification(
        args
    ) {
        override val isDismissible: Boolean
            get() = false

        // Copy of this notification carrying the given result
        fun withResult(result: Either<PublicProfile, Exception>?): FriendRequestCreated {
            // Rebuilds the args from the inherited fields because the original args object is not
            // kept. account, name and image carry over unchanged.
            return FriendRequestCreated(
                account,
                name,
                image,
                NotificationArgs(profileId, payloadType, issuedAt, expiration, notBefore),
                result
            )
        }

        /**
         * Compares account only. A copy made by withResult therefore equals the notification it
         * came from, whatever result it holds, and hash-based collections treat the two as one
         * entry.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                else -> account == (other as FriendRequestCreated).account
            }
        }

        override fun hashCode(): Int {
            return account.hashCode()
        }

        override fun toString(): String {
            return "FriendRequestCreated(account='$account', name=$name)"
        }
    }

    class DonationReceived(
        val donor: ShopItem,
        val message: String,
        args: NotificationArgs
    ) : VisibleNotification(
        args
    ) {
        override val isDismissible: Boolean
            get() = false

        /**
         * Only donor decides equality, and hashCode uses donor alone to match. Two donations from
         * the same donor with different messages are equal.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                donor != (other as DonationReceived).donor -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            return donor.hashCode()
        }
    }

    class ItemAddedToInventory(
        val item: ShopItem,
        val imageKey: String,
        args: NotificationArgs
    ) : VisibleNotification(
        args
    ) {
        override val isDismissible: Boolean
            get() = false

        /**
         * Equal when both item and imageKey match. hashCode combines them as item hash * 31 +
         * imageKey hash.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                item != (other as ItemAddedToInventory).item -> false
                imageKey != other.imageKey -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            var result = item.hashCode()
            result = result * 31 + imageKey.hashCode()
            return result
        }
    }

    class RequestFailed(val messageKey: String, val imageKey: String, args: NotificationArgs)
        : VisibleNotification(args) {
        override val isDismissible: Boolean
            get() = false

        /**
         * Two failures with the same messageKey and imageKey are equal even if they were issued at
         * different times, because the dates are not compared.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                messageKey != (other as RequestFailed).messageKey -> false
                imageKey != other.imageKey -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            var result = messageKey.hashCode()
            result = result * 31 + imageKey.hashCode()
            return result
        }
    }

    class PurchasesReceived(
        val purchases: ShopProduct?,
        val count: Int,
        val items: List<ShopItem>,
        val token: String, args: NotificationArgs
    ) : VisibleNotification(args) {
        override val isDismissible: Boolean
            get() = false

        /**
         * Equality and hash rest on items alone, so purchases, count and token are ignored. List
         * equality is element by element and in order, so the same items listed in a different
         * order are not equal.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                items != (other as PurchasesReceived).items -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            return items.hashCode()
        }
    }

    class Promotion(
        val dataJsonUrl: String,
        val token: String,
        args: NotificationArgs,
        val data: PromotionData?
    ) : VisibleNotification(args) {
        override val isDismissible: Boolean
            get() = false

        /**
         * Compares dataJsonUrl and token but not data. A Promotion whose data is still null is
         * equal to one with data for the same URL and token, and both hash alike.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                dataJsonUrl != (other as Promotion).dataJsonUrl -> false
                token != other.token -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            var result = dataJsonUrl.hashCode()
            result = result * 31 + token.hashCode()
            return result
        }

        /**
         * Every field is nullable. equals compares all ten fields and hashCode counts a null as 0,
         * so two data objects with every field null are equal and both hash to 0.
         */
        class PromotionData(
            val link: String?,
            val iconUrl: String?,
            val backgroundIconUrl: String?,
            val localization: Localization?,
            val backgroundUrl: String?,
            val openButtonBackgroundUrl: String?,
            val dismissButtonBackgroundUrl: String?,
            val messageStyle: TextStyle?,
            val openButtonStyle: TextStyle?,
            val dismissButtonStyle: TextStyle?
        ) {
            override fun toString() = "Data(link=$link, iconUrl=$iconUrl, backgroundIconUrl=$backgroundIconUrl, localization=$localization, backgroundUrl=$backgroundUrl, " +
                    "openButtonBackgroundUrl=$openButtonBackgroundUrl, dismissButtonBackgroundUrl=$dismissButtonBackgroundUrl, " +
                    "messageStyle=$messageStyle, openButtonStyle=$openButtonStyle, dismissButtonStyle=$dismissButtonStyle)"

            override fun equals(other: Any?): Boolean {
                return this === other
                        || other is PromotionData
                        && link == other.link
                        && iconUrl == other.iconUrl
                        && backgroundIconUrl == other.backgroundIconUrl
                        && localization == other.localization
                        && backgroundUrl == other.backgroundUrl
                        && openButtonBackgroundUrl == other.openButtonBackgroundUrl
                        && dismissButtonBackgroundUrl == other.dismissButtonBackgroundUrl
                        && messageStyle == other.messageStyle
                        && openButtonStyle == other.openButtonStyle
                        && dismissButtonStyle == other.dismissButtonStyle
            }

            override fun hashCode(): Int {
                var hashCode = link?.hashCode() ?: 0
                hashCode = hashCode * 31 + (iconUrl?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (backgroundIconUrl?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (localization?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (backgroundUrl?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (openButtonBackgroundUrl?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (dismissButtonBackgroundUrl?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (messageStyle?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (openButtonStyle?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (dismissButtonStyle?.hashCode() ?: 0)
                return hashCode
            }
        }
        /**
         * Holds the message text and the two button texts, each of which may be null.
         */
        class Localization(
            val messageText: String?,
            val openButtonText: String?,
            val dismissButtonText: String?
        ) {
            override fun toString() = "Localization(messageText=$messageText, openButtonText=$openButtonText, dismissButtonText=$dismissButtonText)"

            override fun equals(other: Any?): Boolean {
                return this === other
                        || other is Localization
                        && messageText == other.messageText
                        && openButtonText == other.openButtonText
                        && dismissButtonText == other.dismissButtonText
            }

            /**
             * Worked example: messageText "a" with both button texts null gives 97, then 97 * 31 =
             * 3007, then 3007 * 31 = 93217.
             */
            override fun hashCode(): Int {
                var hashCode = messageText?.hashCode() ?: 0
                hashCode = hashCode * 31 + (openButtonText?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (dismissButtonText?.hashCode() ?: 0)
                return hashCode
            }

            companion object {
                // Localization keys and the language codes each one covers
                val localeAliases: Map<String, List<String>> = mapOf(
                    Pair("cn", listOf("ch", "zh", "zh-cn", "zh-hans")),
                    Pair("cnt", listOf("cht", "zh-tw", "zh-hant", "zh-hk")),
                    Pair("jp", listOf("ja")),
                    Pair("kr", listOf("ko"))
                )
            }
        }
        /**
         * Each property is nullable, so a style can set only some of them. textColor holds the
         * packed ARGB int that Color.parseColor returns.
         */
        class TextStyle(
            val fontUrl: String?,
            val textColor: Int?,
            val textSize: Float?,
            val lineHeight: Int?,
            val outline: OutlineStyle?,
            val shadow: ShadowStyle?
        ) {
            override fun toString() = "TextStyle(fontUrl=$fontUrl, textColor=$textColor, textSize=$textSize, lineHeight=$lineHeight, outline=$outline, shadow=$shadow)"

            override fun equals(other: Any?): Boolean {
                return this === other
                        || other is TextStyle
                        && fontUrl == other.fontUrl
                        && textColor == other.textColor
                        && textSize == other.textSize
                        && lineHeight == other.lineHeight
                        && outline == other.outline
                        && shadow == other.shadow
            }

            override fun hashCode(): Int {
                var hashCode = fontUrl?.hashCode() ?: 0
                hashCode = hashCode * 31 + (textColor?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (textSize?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (lineHeight?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (outline?.hashCode() ?: 0)
                hashCode = hashCode * 31 + (shadow?.hashCode() ?: 0)
                return hashCode
            }

            /**
             * Stateless object; parse reads one JSON style object and keeps no reference to it.
             */
            object Parser {
                // Missing values, JSON nulls and values of another type become null
                fun parse(json: JSONObject): TextStyle {
                    // textColor must be a color string such as "#FF0000", which Color.parseColor
                    // turns into 0xFFFF0000. A string it cannot read throws
                    // IllegalArgumentException instead of giving null. textSize accepts the Int,
                    // Long or Double that JSONObject holds for a number, so 14 gives 14f and 14.5
                    // gives 14.5f, while the string "14" gives null. lineHeight is taken only as
                    // an Int, so 20.5 gives null.
                    return TextStyle(
                        json.opt("fontUrl") as? String,
                        (json.opt("textColor") as? String)?.let(Color::parseColor),
                        ((json.opt("textSize") as? Int)?.toDouble()
                            ?: (json.opt("textSize") as? Long)?.toDouble()
                            ?: json.opt("textSize") as? Double)?.toFloat(),
                        json.opt("lineHeight") as? Int,
                        json.optJSONObject("outline")?.let {
                            // outline is optional, but once the object is present its keys are
                            // required. getString and getDouble throw JSONException when color or
                            // width is missing, and an unreadable color makes parseColor throw.
                            OutlineStyle(
                                Color.parseColor(it.getString("color")),
                                it.getDouble("width").toFloat()
                            )
                        },
                        json.optJSONObject("shadow")?.let {
                            // The arguments follow the constructor order: radius, dx, dy, color.
                            // The same required-key behaviour applies here as for outline.
                            ShadowStyle(
                                it.getDouble("radius").toFloat(),
                                it.getDouble("dx").toFloat(),
                                it.getDouble("dy").toFloat(),
                                Color.parseColor(it.getString("color"))
                            )
                        }
                    )
                }
            }
        }
        class OutlineStyle(val color: Int, val width: Float) {
            override fun toString() = "OutlineStyle(color=$color, width=$width)"

            override fun equals(other: Any?): Boolean {
                return this === other
                        || other is OutlineStyle
                        && color == other.color
                        && width.compareTo(other.width) == 0
            }

            /**
             * The hash starts from the packed color int. For example, color 2 with width 0f gives
             * 2 * 31 + 0 = 62, and larger colors wrap around under Int overflow.
             */
            override fun hashCode(): Int {
                var hashCode = color
                hashCode = hashCode * 31 + width.hashCode()
                return hashCode
            }
        }
        class ShadowStyle(val radius: Float, val dx: Float, val dy: Float, val color: Int) {
            override fun toString() = "ShadowStyle(radius=$radius, dx=$dx, dy=$dy, color=$color)"

            override fun equals(other: Any?): Boolean {
                return this === other
                        || other is ShadowStyle
                        && radius.compareTo(other.radius) == 0
                        && dx.compareTo(other.dx) == 0
                        && dy.compareTo(other.dy) == 0
                        && color == other.color
            }

            /**
             * Uses the same scheme as OutlineStyle, with the color int added last. radius, dx and
             * dy of 0f and color 0 hash to 0.
             */
            override fun hashCode(): Int {
                var hashCode = radius.hashCode()
                hashCode = hashCode * 31 + dx.hashCode()
                hashCode = hashCode * 31 + dy.hashCode()
                hashCode = hashCode * 31 + color
                return hashCode
            }
        }
    }

    /**
     * This notification is neither shown nor dismissible. It carries a page of pending requests
     * together with totalCount and hasMore.
     */
    class FriendRequestsPending(
        val title: String,
        val requests: List<PendingFriend>,
        val totalCount: Int,
        val hasMore: Boolean,
        args: NotificationArgs
    ) : VisibleNotification(args) {
        override val isDismissible: Boolean
            get() = false
        override val isVisible: Boolean
            get() = false

        /**
         * All four payload fields must match. requests is compared element by element in order.
         */
        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                title != (other as FriendRequestsPending).title -> false
                requests != other.requests -> false
                totalCount != other.totalCount -> false
                hasMore != other.hasMore -> false
                else -> true
            }
        }

        /**
         * The last term adds the same constant for every instance, so the hash varies only with
         * title, requests, totalCount and hasMore, the fields that equals compares.
         */
        override fun hashCode(): Int {
            var result = title.hashCode()
            result = result * 31 + requests.hashCode()
            result = result * 31 + totalCount
            result = result * 31 + hasMore.hashCode()
            result = result * 31 + false.hashCode()
            return result
        }
    }

    /**
     * Hidden and not dismissible, like FriendRequestsPending. Equality rests on gameId alone, and
     * hashCode is the gameId hash * 31 plus a constant.
     */
    class AddIngameFriends(val gameId: String, args: NotificationArgs) : VisibleNotification(args) {
        override val isDismissible: Boolean
            get() = false
        override val isVisible: Boolean
            get() = false

        override fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other?.javaClass != javaClass -> false
                gameId != (other as AddIngameFriends).gameId -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            var result = gameId.hashCode()
            result = result * 31 + false.hashCode()
            return result
        }
    }

    class Custom(
        val title: String,
        val message: String?,
        val openButtonText: String,
        val dismissButtonText: String,
        val link: String?,
        args: NotificationArgs
    ) : VisibleNotification(
        args
    ) {
        override val isDismissible: Boolean
            get() = false

        /**
         * Compares all five text fields; two null messages or two null links count as equal. As in
         * the other visible types, the args are left out.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as Custom

            if (title != other.title) return false
            if (message != other.message) return false
            if (openButtonText != other.openButtonText) return false
            if (dismissButtonText != other.dismissButtonText) return false
            if (link != other.link) return false

            return true
        }

        /**
         * Nullable fields hash as 0, so when message and link are both null their steps only
         * multiply the running result by 31.
         */
        override fun hashCode(): Int {
            var result = title.hashCode()
            result = 31 * result + (message?.hashCode() ?: 0)
            result = 31 * result + openButtonText.hashCode()
            result = 31 * result + dismissButtonText.hashCode()
            result = 31 * result + (link?.hashCode() ?: 0)
            return result
        }
    }
}
