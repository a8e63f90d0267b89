/*
 * Holds a region entry with a numeric country code, an optional display name and a code string,
 * and can be passed through a Parcel. firstLetter gives the letter that the name is grouped under.
 */
package com.sellerex.id.util

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import java.text.Normalizer

data class Region(val countryCode: Int, val name: String?, val code: String) : KParcelable {

    /**
     * Requires a non-null, non-empty name. Outside the listed languages, NFD splits "É" into "E"
     * plus a combining accent, and the first char keeps only "E". In the listed languages, "Å"
     * stays "Å".
     */
    fun firstLetter(): String {
        val letterWithAccent = name!!.substring(0,1)
        return if (listOf("fi", "sv", "da", "no").contains(SupercellId.sharedServices.locale.language)) {
            // Accented letters are kept apart from their base letters in these languages
            letterWithAccent
        } else {
            Normalizer.normalize(letterWithAccent, Normalizer.Form.NFD).substring(0,1)
        }
    }

    @Suppress("unused")
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Region> = object : Parcelable.Creator<Region> {
            // Reads name, code and countryCode in the order writeToParcel writes them, which
            // differs from the constructor order; code must be non-null.
            override fun createFromParcel(parcel: Parcel): Region {
                val name = parcel.readString()
                val code = parcel.readString()
                val countryCode = parcel.readInt()

                return Region(countryCode, name, code!!)
            }

            override fun newArray(size: Int): Array<Region?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun toString(): String {
        return "Region(name=$name, code=$code, countryCode=$countryCode)"
    }

    override fun hashCode(): Int {
        return ((name?.hashCode() ?: 0) * 31 + code.hashCode()) * 31 + countryCode
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.name)
        dest.writeString(this.code)
        dest.writeInt(this.countryCode)
    }
}
