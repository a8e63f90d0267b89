/*
 * Models a user profile that can be built from a JSON object or from a Parcel, and can be written
 * back to a Parcel. The JSON constructor reads nested fields with optional lookups and fills in
 * defaults. writeToParcel and CREATOR must keep the same field order and encodings. While it is
 * being built, the profile indexes connected systems by name and joins each available system with
 * its match into systemPairs. profileImage picks which stored image applies.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import app.id.model.Game
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import parceling.readAccount
import parceling.writeAccount
import profiles.isEmptyProfile

data class IdProfile(
        val account: IdSocialAccount,
        val name: String?,
        val nameChangeAllowed: Date,
        val avatarImage: String?,
        val imageURL: String?,
        val imageId: String?,
        val imageChangeAllowed: Date,
        val underReviewImageURL: String?,
        val underReviewImageId: String?,
        val qrCodeURL: String?,
        val universalLink: String,
        val forcedOfflineStatus: Boolean,
        val blockIncomingFriendRequests: Boolean,
        val availableSystems: List<IdSystem>,
        val connectedSystems: List<IdConnectedSystem>,
        val supportTier: Int,
        val hasDorbeVelAccountsConnected: Boolean,
        val email: String?,
        val elsaTo: IdElsaTo?,
        val conf: JSONObject?) : KParcelable {

    /**
     * Keyed by each connected system's name. If two entries share a name, the later one replaces
     * the earlier value.
     */
    private val connectedSystemsByAccountId: LinkedHashMap<String?, IdConnectedSystem> = connectedSystems.associateByTo(LinkedHashMap()) { it.name }

    // each available system together with its connected system, if there is one
    val systemPairs: ArrayList<Game> = ArrayList<Game>(availableSystems.size).apply {
        for (system in availableSystems) {
            val systemName = system.name
            // An available system with no connected match gets null here. A connected system whose
            // name matches no available system never appears in systemPairs.
            add(Game(systemName, system, connectedSystemsByAccountId[systemName]))
        }
    }

    /**
     * Only universalLink, forcedOfflineStatus, availableSystems and connectedSystems are required;
     * a missing or wrongly typed value among these throws JSONException. Every other field falls
     * back to null or a default: supportTier to 1, the booleans to false and remainingCodes to 0.
     * A changeAllowed that is an Int or Long is read as epoch milliseconds, so an Int of 5000
     * becomes Date(5000L). Any other type, or a missing value, becomes the current time. Array
     * entries that are not JSON objects are silently dropped.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) : this(
            account = IdSocialAccount.Parser.fromJson(data),
            name = data.optJSONObject("name")?.opt("name") as? String,
            nameChangeAllowed = when (val changeAllowed = data.optJSONObject("name")?.opt("changeAllowed")) {
                is Int -> Date(changeAllowed.toLong())
                is Long -> Date(changeAllowed)
                else -> Date()
            },
            avatarImage = data.optJSONObject("avatarImage")?.opt("image") as? String,
            imageURL = data.optJSONObject("imageURL")?.opt("URL") as? String,
            imageId = data.optJSONObject("imageURL")?.opt("imageId") as? String,
            imageChangeAllowed = when (val changeAllowed = data.optJSONObject("imageURL")?.opt("changeAllowed")) {
                is Int -> Date(changeAllowed.toLong())
                is Long -> Date(changeAllowed)
                else -> Date()
            },
            underReviewImageURL = data.optJSONObject("underReviewImageURL")?.opt("URL") as? String,
            underReviewImageId = data.optJSONObject("underReviewImageURL")?.opt("imageId") as? String,
            qrCodeURL = data.opt("qrCodeURL") as? String,
            universalLink = data.getString("universalLink"),
            forcedOfflineStatus = data.getBoolean("forcedOfflineStatus"),
            blockIncomingFriendRequests = data.opt("blockIncomingFriendRequests") as? Boolean ?: false,
            availableSystems = data.getJSONArray("availableSystems").let { systems ->
                (0 until systems.length()).mapNotNull { index -> systems.optJSONObject(index)?.let { IdSystem(it) } }
            },
            connectedSystems = data.getJSONArray("connectedSystems").let { systems ->
                (0 until systems.length()).mapNotNull { index -> systems.optJSONObject(index)?.let { IdConnectedSystem(it) } }
            },
            supportTier = data.opt("supportTier") as? Int ?: 1,
            hasDorbeVelAccountsConnected = data.opt("hasDorbeVelAccountsConnected") as? Boolean ?: false,
            email = data.optJSONObject("identifier")?.opt("value") as? String,
            elsaTo = data.optJSONObject("elsaTo")?.let { elsaTo ->
                IdElsaTo(
                        elsaTo.opt("remainingCodes") as? Int ?: 0,
                        elsaTo.optJSONObject("recoveryIdentifier")?.opt("type") as? String,
                        elsaTo.optJSONObject("recoveryIdentifier")?.opt("value") as? String
                )
            },
            conf = data.optJSONObject("conf"))

    /**
     * Delegates to isEmptyProfile with only the account, the name and the three image fields; the
     * other fields play no part in the result.
     */
    fun isEmpty(): Boolean {
        return isEmptyProfile(account, name, avatarImage, imageURL, underReviewImageURL)
    }

    /**
     * Checks in priority order: the under-review image, then the approved image, then the avatar,
     * then Empty. The image cases need both the id and the URL. For example, if
     * underReviewImageURL is set but underReviewImageId is null, the getter falls through to the
     * imageId/imageURL pair.
     */
    val profileImage: MyProfileImage
        get() = underReviewImageId?.let { id ->
            underReviewImageURL?.let { url ->
                MyProfileImage.UnderReviewImage(url, id)
            }
        } ?: imageId?.let { id ->
            imageURL?.let { url ->
                MyProfileImage.Image(url, id)
            }
        } ?: avatarImage?.let { MyProfileImage.Avatar(it) }
                ?: MyProfileImage.Empty


    /**
     * Returns 0, meaning the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Field order here must match createFromParcel exactly. Dates are stored as epoch milliseconds
     * and booleans as 1 or 0 ints. conf is stored as its JSON text, and a null conf is stored as a
     * null string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeAccount(account)
        writeString(name)
        writeLong(nameChangeAllowed.time)
        writeString(avatarImage)
        writeString(imageURL)
        writeString(imageId)
        writeLong(imageChangeAllowed.time)
        writeString(underReviewImageURL)
        writeString(underReviewImageId)
        writeString(qrCodeURL)
        writeString(universalLink)
        writeInt(if (forcedOfflineStatus) 1 else 0)
        writeInt(if (blockIncomingFriendRequests) 1 else 0)
        writeTypedList(availableSystems)
        writeTypedList(connectedSystems)
        writeInt(supportTier)
        writeInt(if (hasDorbeVelAccountsConnected) 1 else 0)
        writeString(email)
        writeParcelable(elsaTo, flags)
        writeString(conf?.toString())
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IdProfile> = object : Parcelable.Creator<IdProfile> {
            override fun createFromParcel(source: Parcel): IdProfile = with(source) {
                // Reads the fields back in write order. The !! on the account, universalLink and
                // both lists assumes writeToParcel wrote non-null values there. conf is parsed
                // again from its JSON text, and a null string gives a null conf.
                IdProfile(
                        readAccount()!!,
                        readString(),
                        Date(readLong()),
                        readString(),
                        readString(),
                        readString(),
                        Date(readLong()),
                        readString(),
                        readString(),
                        readString(),
                        readString()!!,
                        readInt() != 0,
                        readInt() != 0,
                        createTypedArrayList(IdSystem.CREATOR)!!,
                        createTypedArrayList(IdConnectedSystem.CREATOR)!!,
                        readInt(),
                        readInt() != 0, // hasDorbeVelAccountsConnected
                        readString(),
                        readParcelable(IdElsaTo::class.java.classLoader),
                        readString()?.let { JSONObject(it) })
            }

            // Fills the array with nulls; the framework supplies the elements.
            override fun newArray(size: Int): Array<IdProfile?> = arrayOfNulls(size)
        }
    }
}
