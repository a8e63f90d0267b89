/*
 * Holds the email, phone and recovery-code details of an account being set up, built either from a
 * JSON object or field by field, and carried between Android components as a Parcelable. The JSON
 * constructor requires email and emailState and accepts every other key being absent. The parcel
 * writer and ParcelCreator must agree on one fixed field order. Equality and hashing cover all
 * eight fields, and copyWithDefaults rebuilds an instance with chosen fields replaced.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

internal class IdEnableElsaToDetails : Parcelable {

    val email: String
    val emailState: String?
    val emailAuthenticationToken: String?
    val recoveryCodes: List<String>?
    val recoveryCodesToken: String?
    val phone: String?
    val phoneState: String?
    val phoneAuthenticationToken: String?

    constructor(jsonObject: JSONObject) {
        // getString throws JSONException when email or emailState is missing, so both keys are
        // required. The remaining keys use opt with a safe cast, so an absent or non-string value
        // becomes null instead of failing.
        email = jsonObject.getString("email")
        emailState = jsonObject.getString("emailState")
        emailAuthenticationToken = jsonObject.opt("emailAuthenticationToken") as? String
        recoveryCodesToken = jsonObject.opt("recoveryCodesToken") as? String
        phone = jsonObject.opt("phone") as? String
        phoneState = jsonObject.opt("phoneState") as? String
        phoneAuthenticationToken = jsonObject.opt("phoneAuthenticationToken") as? String
        // An absent or non-array recoveryCodes value yields null, which stays distinct from an
        // empty list.
        recoveryCodes = parseRecoveryCodes(jsonObject.optJSONArray("recoveryCodes"))
    }

    /**
     * recoveryCodes comes last here, unlike the field order, so positional callers such as
     * ParcelCreator and copyWithDefaults must pass recoveryCodesToken fourth.
     */
    constructor(email: String,
                emailState: String? = null,
                emailAuthenticationToken: String? = null,
                recoveryCodesToken: String? = null,
                phone: String? = null,
                phoneState: String? = null,
                phoneAuthenticationToken: String? = null,
                recoveryCodes: List<String>? = null) {
        this.email = email
        this.emailState = emailState
        this.emailAuthenticationToken = emailAuthenticationToken
        this.recoveryCodesToken = recoveryCodesToken
        this.phone = phone
        this.phoneState = phoneState
        this.phoneAuthenticationToken = phoneAuthenticationToken
        this.recoveryCodes = recoveryCodes
    }

    override fun toString(): String {
        return "IdEnableElsaToDetails(email=$email, emailState=$emailState, " +
                "emailAuthenticationToken=$emailAuthenticationToken, recoveryCodes=$recoveryCodes, " +
                "recoveryCodesToken=$recoveryCodesToken, phone=$phone, phoneState=$phoneState, " +
                "phoneAuthenticationToken=$phoneAuthenticationToken)"
    }

    /**
     * Fields are written with recoveryCodes fourth, and createFromParcel reads in exactly this
     * order, so reordering one side without the other assigns every later field the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(emailState)
        parcel.writeString(emailAuthenticationToken)
        parcel.writeStringList(recoveryCodes)
        parcel.writeString(recoveryCodesToken)
        parcel.writeString(phone)
        parcel.writeString(phoneState)
        parcel.writeString(phoneAuthenticationToken)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdEnableElsaToDetails) return false

        if (email != other.email) return false
        if (emailState != other.emailState) return false
        if (emailAuthenticationToken != other.emailAuthenticationToken) return false
        if (recoveryCodes != other.recoveryCodes) return false
        if (recoveryCodesToken != other.recoveryCodesToken) return false
        if (phone != other.phone) return false
        if (phoneState != other.phoneState) return false
        if (phoneAuthenticationToken != other.phoneAuthenticationToken) return false

        return true
    }

    /**
     * Combines the fields with the usual 31 multiplier and counts a null field as 0, so instances
     * that are equal by equals always share a hash.
     */
    override fun hashCode(): Int {
        var result = email.hashCode()
        result = 31 * result + (emailState?.hashCode() ?: 0)
        result = 31 * result + (emailAuthenticationToken?.hashCode() ?: 0)
        result = 31 * result + (recoveryCodes?.hashCode() ?: 0)
        result = 31 * result + (recoveryCodesToken?.hashCode() ?: 0)
        result = 31 * result + (phone?.hashCode() ?: 0)
        result = 31 * result + (phoneState?.hashCode() ?: 0)
        result = 31 * result + (phoneAuthenticationToken?.hashCode() ?: 0)
        return result
    }

    internal class ParcelCreator : Parcelable.Creator<IdEnableElsaToDetails> {

        /**
         * Reading throws IllegalStateException when the parcel holds null for email or emailState.
         * recoveryCodes comes back as an ArrayList, or as null if null was written.
         */
        override fun createFromParcel(parcel: Parcel): IdEnableElsaToDetails {
            val email: String = parcel.readString() ?: throw IllegalStateException("Email cannot be null")
            val emailState: String = parcel.readString() ?: throw IllegalStateException("Email state cannot be null")
            val emailAuthenticationToken = parcel.readString()
            val recoveryCodes = parcel.createStringArrayList()
            val recoveryCodesToken = parcel.readString()
            val phone = parcel.readString()
            val phoneState = parcel.readString()
            val phoneAuthenticationToken = parcel.readString()

            return IdEnableElsaToDetails(email, emailState, emailAuthenticationToken, recoveryCodesToken,
                    phone, phoneState, phoneAuthenticationToken, recoveryCodes)
        }

        override fun newArray(size: Int): Array<IdEnableElsaToDetails?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        @JvmField
        val CREATOR = IdEnableElsaToDetails.ParcelCreator()

        /**
         * Returns null for a null array and otherwise a list of only the string entries, so ["a",
         * 5, "b"] becomes ["a", "b"] and an array holding only numbers becomes an empty list.
         */
        private fun parseRecoveryCodes(jsonArray: JSONArray?): ArrayList<String>? {
            var recoveryCodes: ArrayList<String>? = null

            if (jsonArray != null) {
                recoveryCodes = ArrayList()

                for (i in 0 until jsonArray.length()) {
                    val recoveryCode = jsonArray.opt(i) as? String

                    if (recoveryCode != null) {
                        recoveryCodes.add(recoveryCode)
                    }
                }
            }

            return recoveryCodes
        }

        /**
         * Every parameter defaults to the receiver's current value, so naming only the fields to
         * change, such as copyWithDefaults(phone = null), yields a new instance with the rest
         * kept. The arguments are passed on in the positional constructor's order.
         */
        internal fun IdEnableElsaToDetails.copyWithDefaults(
                email: String = this.email,
                emailState: String? = this.emailState,
                emailAuthenticationToken: String? = this.emailAuthenticationToken,
                recoveryCodes: List<String>? = this.recoveryCodes,
                recoveryCodesToken: String? = this.recoveryCodesToken,
                phone: String? = this.phone,
                phoneState: String? = this.phoneState,
                phoneAuthenticationToken: String? = this.phoneAuthenticationToken
        ) = IdEnableElsaToDetails(email, emailState, emailAuthenticationToken, recoveryCodesToken, phone, phoneState, phoneAuthenticationToken, recoveryCodes)
    }
}
