package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable for Kotlin classes: implementors write their fields in writeToParcel and keep a
 * CREATOR that reads them back in the same order.
 */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int)
}
