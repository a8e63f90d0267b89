/*
 * Represents one account record and converts it between JSON and an Android Parcel, and can also
 * make a copy with empty strings cleaned to null. Each format has a constructor to read it and a
 * method to write it. fromJsonArray builds a list from a JSON array and drops entries that are not
 * objects or that fail to parse.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import util.emptyToNull
import com.sellerex.id.util.KParcelable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal data class IdAccount(
        val supercellId: String,
        val email: String?,
        val appAccount: String?,
        val scidToken: String,
        val error: String? = null,
        val rememberMe: Boolean = false
) : KParcelable {
    /**
     * True only when scidToken has a non-whitespace character, so the empty token the JSON
     * constructor substitutes gives false.
     */
    internal val canShowProfile = scidToken.isNotBlank()

    /**
     * Reads fields in writeToParcel order; the !! on the first and fourth strings throws if those
     * were written as null, and the last int maps any nonzero value to true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt() != 0)

    /**
     * scid is required, and getString throws JSONException when it is absent. appAccount falls
     * back to playerId. Any optional value that is missing or of the wrong type becomes null,
     * empty or false. Example: {"scid":"a","playerId":"p"} gives appAccount p, scidToken "" and
     * rememberMe false.
     */
    constructor(jsonObject: JSONObject) : this(
            jsonObject.getString("scid"),
            jsonObject.opt("email") as? String,
            (jsonObject.opt("appAccount") as? String)
                    ?: jsonObject.opt("playerId") as? String,
            (jsonObject.opt("scidToken") as? String) ?: "",
            jsonObject.opt("error") as? String,
            (jsonObject.opt("rememberMe") as? Boolean) ?: false)

    fun copyWithEmptyStringsAsNulls(): IdAccount {
        return copy(
                email = email.emptyToNull(),
                appAccount = appAccount.emptyToNull(),
                error = error.emptyToNull())
    }

    /**
     * Null optional fields are left out, so the JSON constructor reads them back as null;
     * scidToken and rememberMe are always written.
     */
    fun toJsonObject(): JSONObject {
        return JSONObject().apply {
            put("scid", supercellId)
            if (email != null) put("email", email)
            if (appAccount != null) put("appAccount", appAccount)
            put("scidToken", scidToken)
            if (error != null) put("error", error)
            put("rememberMe", rememberMe)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(supercellId)
        dest.writeString(email)
        dest.writeString(appAccount)
        dest.writeString(scidToken)
        dest.writeString(error)
        // Stored as 1 or 0 for the Parcel constructor's comparison with 0.
        dest.writeInt(if (rememberMe) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        fun fromJsonArray(array: JSONArray): ArrayList<IdAccount> {
            val result = ArrayList<IdAccount>()
            for (i in 0 until array.length()) {
                val idAccount: IdAccount? =
                        try {
                            // optJSONObject yields null for non-object entries, so these are
                            // skipped in the same way as entries whose constructor throws
                            // JSONException.
                            array.optJSONObject(i)?.let { IdAccount(it) }
                        } catch (e: JSONException) {
                            e.localizedMessage
                            null
                        }
                idAccount?.let { result.add(it) }
            }
            return result
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<IdAccount> {
            override fun createFromParcel(parcel: Parcel): IdAccount {
                return IdAccount(parcel)
            }

            override fun newArray(size: Int): Array<IdAccount?> {
                return arrayOfNulls(size)
            }
        }
    }
}
