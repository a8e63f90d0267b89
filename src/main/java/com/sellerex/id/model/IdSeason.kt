/*
 * Holds a season as a start and an end date, parcelled as two millisecond longs with the start
 * first; createFromParcel reads them back in that order because Kotlin evaluates arguments left to
 * right.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import java.util.Date

data class IdSeason(
        val start: Date,
        val end: Date
): KParcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(start.time)
        dest.writeLong(end.time)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdSeason> {
            override fun createFromParcel(source: Parcel) =
                    IdSeason(Date(source.readLong()), Date(source.readLong()))

            override fun newArray(size: Int): Array<out IdSeason?> {
                return arrayOfNulls(size)
            }
        }
    }
}
