/*
 * Represents the user's own profile picture as an avatar, an uploaded image, an image still under
 * review, or none, and moves it through Parcels. writeToParcel writes the runtime class's simple
 * name as a tag, followed by that variant's strings. CREATOR switches on the same simple names and
 * reads the same number of strings back, so renaming a subclass or changing its fields needs both
 * sides changed together.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.util.KParcelable

sealed class MyProfileImage : KParcelable {

    data class Avatar internal constructor(val avatarImage: String) : MyProfileImage()

    data class Image internal constructor(val url: String, val id: String) : MyProfileImage()

    data class UnderReviewImage internal constructor(val url: String, val id: String) : MyProfileImage()

    object Empty : MyProfileImage()

    // Writes the class name as type tag, followed by the fields of the image
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(javaClass.simpleName)
        /**
         * Empty writes only its tag and no fields.
         */
        if (this != Empty) {
            if (this is Avatar) {
                dest.writeString(avatarImage)
            } else if (this is Image) {
                dest.writeString(url)
                dest.writeString(id)
            } else if (this is UnderReviewImage) {
                dest.writeString(url)
                dest.writeString(id)
            }
        }
    }

    final override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MyProfileImage> {
            // An unknown or null tag throws ParcelFormatException. The !! reads hold because every
            // field the writer stores is a non-null String.
            override fun createFromParcel(parcel: Parcel): MyProfileImage =
                when(val type = parcel.readString()) {
                    Empty::class.java.simpleName -> Empty
                    Avatar::class.java.simpleName -> Avatar(parcel.readString()!!)
                    Image::class.java.simpleName -> Image(parcel.readString()!!, parcel.readString()!!)
                    UnderReviewImage::class.java.simpleName -> UnderReviewImage(parcel.readString()!!, parcel.readString()!!)
                    else -> throw ParcelFormatException("Could not create IdMyImage from type $type")
                }

            override fun newArray(size: Int): Array<out MyProfileImage?> = arrayOfNulls(size)
        }
    }
}
