/*
 * Holds a user id and that user's list of channel relations, and moves them through an Android
 * Parcel. writeToParcel writes the id, then the list size, then each relation in turn, and Creator
 * reads them back in that same order. The list comes from the JSON key plus_friends.
 */
package com.kakao.sdk.talk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ChannelRelations(
    val userId: Long,
    @SerializedName("plus_friends") val channels: List<ChannelRelation>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(userId)
        parcel.writeInt(channels.size)
        for (relation in channels) {
            // Each relation writes itself inline, so createFromParcel must read them back with
            // ChannelRelation.CREATOR in the same sequence.
            relation.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ChannelRelations> {
        override fun createFromParcel(parcel: Parcel): ChannelRelations {
            val userId = parcel.readLong()
            // element count precedes the relations themselves
            var count = parcel.readInt()
            val channels = ArrayList<ChannelRelation>(count)
            // Counts down from the stored size, so a size of 0 yields an empty list.
            while (count != 0) {
                channels.add(ChannelRelation.CREATOR.createFromParcel(parcel))
                count--
            }
            return ChannelRelations(userId, channels)
        }

        override fun newArray(size: Int): Array<ChannelRelations?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelRelations> = Creator()
    }
}
