/*
 * Holds a current email with its state and optional token, plus an optional future email with its
 * own state and token. It converts these between JSON and an Android Parcel. Both formats use the
 * same six fields in the same order, and each reader requires the first two. CREATOR exposes the
 * Parcel constructor under the field name Android looks up for Parcelable types.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

internal data class IdChangeEmailDetails(
        val currentEmail: String,
        val currentEmailState: String,
        val currentEmailAuthenticationToken: String? = null,
        val futureEmail: String? = null,
        val futureEmailState: String? = null,
        val futureEmailAuthenticationToken: String? = null
) : Parcelable {

    /**
     * getString throws JSONException when either current field is missing; the other four become
     * null when absent or not strings.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("currentEmail"),
            jsonObject.getString("currentEmailState"),
            jsonObject.opt("currentEmailAuthenticationToken") as? String,
            jsonObject.opt("futureEmail") as? String,
            jsonObject.opt("futureEmailState") as? String,
            jsonObject.opt("futureEmailAuthenticationToken") as? String
    )

    /**
     * All six keys are put every time, but org.json removes a key when it is put with null, so
     * null optional fields are absent from the result and read back as null.
     */
    fun toJSONObject(): JSONObject = JSONObject().also {
        it.put("currentEmail", currentEmail)
        it.put("currentEmailState", currentEmailState)
        it.put("currentEmailAuthenticationToken", currentEmailAuthenticationToken)
        it.put("futureEmail", futureEmail)
        it.put("futureEmailState", futureEmailState)
        it.put("futureEmailAuthenticationToken", futureEmailAuthenticationToken)
    }

    /**
     * Reads in the order writeToParcel writes; a null in either of the first two slots throws
     * IllegalStateException instead of building an object that lacks a required field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: throw IllegalStateException("Current email cannot be null"),
            parcel.readString() ?: throw IllegalStateException("Current email state cannot be null"),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun describeContents(): Int = 0

    /**
     * The write order here must match the Parcel constructor's read order, because Parcel fields
     * carry no names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(currentEmail)
        writeString(currentEmailState)
        writeString(currentEmailAuthenticationToken)
        writeString(futureEmail)
        writeString(futureEmailState)
        writeString(futureEmailAuthenticationToken)
    }

    class Creator : Parcelable.Creator<IdChangeEmailDetails> {
        override fun createFromParcel(parcel: Parcel): IdChangeEmailDetails {
            return IdChangeEmailDetails(parcel)
        }

        override fun newArray(size: Int): Array<IdChangeEmailDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

}
