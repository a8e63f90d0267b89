/*
 * Holds a pending registration's email and marketing consent, and converts it to and from a Parcel
 * and a JSON object.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdPendingRegistration(val email: String?, val acceptMarketing: Boolean) : Parcelable {

    /**
     * acceptMarketing is stored as 1 or 0 after the email, matching the order the parcel
     * constructor reads, which treats any nonzero int as true.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.email)
        dest.writeInt(if (this.acceptMarketing) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<IdPendingRegistration> {

        override fun createFromParcel(parcel: Parcel): IdPendingRegistration {
            return IdPendingRegistration(parcel)
        }

        override fun newArray(size: Int): Array<IdPendingRegistration?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt() != 0)

    /**
     * A missing or non-boolean acceptMarketing reads as false and a non-string email as null.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.opt("email") as? String, (jsonObject.opt("acceptMarketing") as? Boolean)
            ?: false)

    companion object {
        @JvmField
        val CREATOR = IdPendingRegistration.ParcelCreator()

        @JvmStatic
        fun initWithEmail(email: String, acceptMarketing: Boolean): IdPendingRegistration {
            return IdPendingRegistration(email, acceptMarketing)
        }
    }

    fun toJSONObject(): JSONObject {
        val jSONObject = JSONObject()
        // Putting a null email removes the key, which the JSON constructor then reads back as
        // null.
        jSONObject.put("email", this.email)
        jSONObject.put("acceptMarketing", this.acceptMarketing)
        return jSONObject
    }
}
