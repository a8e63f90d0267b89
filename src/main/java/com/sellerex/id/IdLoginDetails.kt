/*
 * Records a login attempt's email, its remember flag and whether a login request was sent. Each
 * instance converts to and from both a Parcel and a JSON object.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class IdLoginDetails(val email: String?, val remember: Boolean, val loginRequestSent: Boolean) : Parcelable {

    /**
     * Booleans are stored as the ints 1 or 0 and read back by testing for nonzero, in the same
     * email, remember, loginRequestSent order that the parcel constructor uses.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.email)
        dest.writeInt(if (this.remember) 1 else 0)
        dest.writeInt(if (this.loginRequestSent) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ParcelCreator : Parcelable.Creator<IdLoginDetails> {

        override fun createFromParcel(parcel: Parcel): IdLoginDetails {
            return IdLoginDetails(parcel)
        }

        override fun newArray(size: Int): Array<IdLoginDetails?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0)

    /**
     * A missing or non-boolean flag falls back to false and a non-string email to null, so an
     * empty JSON object gives (null, false, false).
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.opt("email") as? String, (jsonObject.opt("remember") as? Boolean)
            ?: false, (jsonObject.opt("loginRequestSent") as? Boolean)
            ?: false)

    companion object {

        @JvmField
        val CREATOR = IdLoginDetails.ParcelCreator()

        @JvmStatic
        fun newPendingLoginWithEmail(email: String, remember: Boolean): IdLoginDetails {
            return IdLoginDetails(email, remember, true)
        }
    }

    fun toJSONObject(): JSONObject {
        val jSONObject = JSONObject()
        // A null email removes the key rather than storing JSON null, and the JSON constructor
        // reads the absent key back as null.
        jSONObject.put("email", this.email)
        jSONObject.put("remember", this.remember)
        jSONObject.put("loginRequestSent", this.loginRequestSent)
        return jSONObject
    }
}
