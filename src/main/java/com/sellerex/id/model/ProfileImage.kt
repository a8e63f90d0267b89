/*
 * Holds a profile picture as one of three cases (a URL, an avatar string, or nothing) and carries
 * it through Android parcels. Writing puts the case's simple class name first and then, for the
 * two cases with data, that one string. The CREATOR reads the name back to pick the case and reads
 * a second string only for those two cases, so writer and reader must keep the same order. The
 * factory turns nullable or server values into a case, preferring the URL.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import com.sellerex.websocket.proxy.protocol.common.IdImage

sealed class ProfileImage : KParcelable {

    data class Image(val url: String) : ProfileImage()
    data class Avatar(val avatarImage: String) : ProfileImage()
    object Empty : ProfileImage()

    fun asString(): String {
        return when (this) {
            is Empty -> ""
            is Avatar -> avatarImage
            is Image -> url
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // The simple class name is the tag that createFromParcel compares against, so writer and
        // reader agree only because both use simpleName.
        dest.writeString(javaClass.simpleName)
        if (this is Empty) {
            return
        }

        when (this) {
            is Avatar -> dest.writeString(avatarImage)
            is Image -> dest.writeString(url)
            else -> Unit
        }
    }

    override fun describeContents(): Int {

        return 0
    }

    companion object {
        val factory = ProfileImageFactory()

        @JvmField
        val CREATOR = object : Parcelable.Creator<ProfileImage> {

            override fun createFromParcel(source: Parcel): ProfileImage = when (val type = source.readString()) {

                Empty::class.java.simpleName -> Empty
                // The `!!` throws if the parcel ends before the string written after the tag.
                Avatar::class.java.simpleName -> Avatar(source.readString()!!)
                Image::class.java.simpleName -> Image(source.readString()!!)

                else -> throw ParcelFormatException("Could not create IdImage from type " + type)
            }

            override fun newArray(size: Int): Array<ProfileImage?> = arrayOfNulls(size)
        }
    }

    class ProfileImageFactory {

        /**
         * The URL wins: with both values non-null the result is Image and the avatar is dropped,
         * and with neither it is Empty.
         */
        fun create(avatarImage: String?, imageUrl: String?): ProfileImage = when {

            imageUrl != null -> Image(imageUrl)
            avatarImage != null -> Avatar(avatarImage)
            else -> Empty
        }

        /**
         * Empty strings count as absent, so an IdImage with both fields empty becomes Empty, and
         * one with only avatarImage filled becomes Avatar.
         */
        fun fromIdImage(idImage: IdImage): ProfileImage {
            return create(
                    avatarImage = idImage.avatarImage.takeIf { it.isNotEmpty() },
                    imageUrl = idImage.imageUrl.takeIf { it.isNotEmpty() }
            )
        }
    }
}
