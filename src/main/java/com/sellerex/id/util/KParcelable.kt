package com.sellerex.id.util

import android.os.Parcelable

/**
 * Parcelable for Kotlin classes: implementors write themselves in writeToParcel and keep their
 * own CREATOR; describeContents reports no special contents.
 */
interface KParcelable : Parcelable {
    override fun describeContents(): Int = 0
}
