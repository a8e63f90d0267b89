/*
 * Passes a profile's recovery-code count and recovery identifier through a Parcel, and CREATOR
 * rebuilds it from the same three values.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable

/** Account protection of a profile: recovery codes left and the recovery identifier's type and value. */
data class IdElsaTo(
        val remainingCodes: Int,
        val type: String?,
        val value: String?
): KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(remainingCodes)
        dest.writeString(type)
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdElsaTo> {
            // Kotlin evaluates arguments left to right, so the reads follow writeToParcel's order:
            // the count first, then type, then value.
            override fun createFromParcel(source: Parcel) = IdElsaTo(source.readInt(), source.readString(), source.readString())

            override fun newArray(size: Int): Array<IdElsaTo?> = arrayOfNulls(size)
        }
    }
}
