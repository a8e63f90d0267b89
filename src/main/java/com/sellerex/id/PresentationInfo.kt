/*
 * Lists the screens that can be presented, as a sealed hierarchy that can be sent through an
 * Android Parcel. Cases without data are singleton objects whose creators return the same instance
 * and whose writeToParcel writes nothing. Chat, InviteToPlay and PublicProfile write their fields
 * and read them back in the same order. Some objects also expose a fixed screen name that outside
 * code can read but not change.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import com.sellerex.id.util.KParcelable

sealed class PresentationInfo : KParcelable {

    object Login : PresentationInfo() {
        /**
         * The private setter keeps outside code from changing this value, and nothing in this
         * object assigns it, so it stays "login".
         */
        var screenName = "login"
            private set

        @JvmField val CREATOR = object : Parcelable.Creator<Login> {
            override fun createFromParcel(source: Parcel) = Login
            // Used when the platform builds typed arrays from a parcel. Entries start as null.
            override fun newArray(size: Int) = arrayOfNulls<Login?>(size)
        }

        /**
         * Writes nothing because the singleton has no state, and createFromParcel reads nothing to
         * match.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    object Connect : PresentationInfo() {
        @JvmField val CREATOR = object : Parcelable.Creator<Connect> {
            override fun createFromParcel(source: Parcel) = Connect
            override fun newArray(size: Int) = arrayOfNulls<Connect?>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    object IngameFriends : PresentationInfo() {
        @JvmField val CREATOR = object : Parcelable.Creator<IngameFriends> {
            override fun createFromParcel(source: Parcel) = IngameFriends
            override fun newArray(size: Int) = arrayOfNulls<IngameFriends?>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    object AddFriends : PresentationInfo() {
        var screenName = "add-friends"
            private set

        @JvmField val CREATOR = object : Parcelable.Creator<AddFriends> {
            override fun createFromParcel(source: Parcel) = AddFriends
            override fun newArray(size: Int) = arrayOfNulls<AddFriends?>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    object FriendRequests : PresentationInfo() {
        var screenName = "friend-requests"
            private set

        @JvmField val CREATOR = object : Parcelable.Creator<FriendRequests> {
            override fun createFromParcel(source: Parcel) = FriendRequests
            override fun newArray(size: Int) = arrayOfNulls<FriendRequests?>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    object ProfileSelector : PresentationInfo() {
        var screenName = "profile-selector"
            private set

        @JvmField val CREATOR = object : Parcelable.Creator<ProfileSelector> {
            override fun createFromParcel(source: Parcel) = ProfileSelector
            override fun newArray(size: Int) = arrayOfNulls<ProfileSelector?>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    /**
     * The parcel holds only feedId, as one string.
     */
    data class Chat(val feedId: String) : PresentationInfo() {
        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<Chat> {
                override fun createFromParcel(source: Parcel) = source.run {
                    // The !! throws if a null string sits at this position, so the write and read
                    // sides must stay in step.
                    Chat(readString()!!)
                }
                override fun newArray(size: Int) = arrayOfNulls<Chat?>(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(feedId)
        }
    }

    object Messages : PresentationInfo() {
        @JvmField val CREATOR = object : Parcelable.Creator<Messages> {
            override fun createFromParcel(source: Parcel) = Messages
            override fun newArray(size: Int) = arrayOfNulls<Messages?>(size)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }

    /**
     * Not a data class, so two instances with equal type and payload are not equal to each other.
     */
    class InviteToPlay(val type: String, val payload: String) : PresentationInfo() {
        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<InviteToPlay> {
                // Reads type and then payload, the order writeToParcel uses. Swapping either side
                // would silently exchange the two values.
                override fun createFromParcel(source: Parcel) = source.run {
                    InviteToPlay(
                        readString()!!,
                        readString()!!
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<InviteToPlay?>(size)
            }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(type)
            writeString(payload)
        }
    }

    /**
     * Only image is non-null. The id, account, display name and subtitle may all be absent.
     */
    class PublicProfile(val id: String?, val account: IdSocialAccount?, val displayName: String?, val image: ProfileImage, val subtitle: String?) : PresentationInfo() {
        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<PublicProfile> {
                override fun createFromParcel(source: Parcel) = source.run {
                    PublicProfile(
                        readString(),
                        readParcelable<IdSocialAccount>(IdSocialAccount::class.java.classLoader),
                        readString(),
                        readParcelable<ProfileImage>(ProfileImage::class.java.classLoader) ?: ProfileImage.Empty,
                        readString(),
                    )
                }
                override fun newArray(size: Int) = arrayOfNulls<PublicProfile?>(size)
            }
        }

        /**
         * Writes id, account, displayName, image and subtitle in that order, which must match the
         * reads in createFromParcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(id)
            // A null account is written as a null marker, which is what lets the reading side get
            // back null for it.
            writeParcelable(account, flags)
            writeString(displayName)
            writeParcelable(image, flags)
            writeString(subtitle)
        }
    }

    /**
     * Final, so no case can override it. Returning 0 reports no special contents, such as file
     * descriptors, for every screen.
     */
    final override fun describeContents(): Int = 0
}
