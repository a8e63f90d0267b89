// Stands in for the Kakao SDK (com.kakao.sdk), which is not served: only the members this project calls.
package com.kakao.sdk.talk.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** The user's relation to one Kakao Talk channel, e.g. ADDED or BLOCKED. */
data class ChannelRelation(
    val id: Long,
    @SerializedName("uuid") val uuid: String,
    val relation: String,
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(uuid)
        parcel.writeString(relation)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelRelation> = object : Parcelable.Creator<ChannelRelation> {
            override fun createFromParcel(parcel: Parcel) =
                ChannelRelation(parcel.readLong(), parcel.readString()!!, parcel.readString()!!)

            override fun newArray(size: Int): Array<ChannelRelation?> = arrayOfNulls(size)
        }
    }
}
