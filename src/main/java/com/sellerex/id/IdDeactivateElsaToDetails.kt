/*
 * Carries email details parsed from JSON and passes them between Android components as a
 * Parcelable, writing and reading its three fields in the same order.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONException
import org.json.JSONObject

public data class IdDeactivateElsaToDetails(
  val email: String,
  val emailState: String?,
  val emailAuthenticationToken: String?
) : Parcelable {

  /**
   * Throws JSONException if email or emailState is absent; the token is optional and becomes null
   * when missing or not a string.
   */
  @Throws(JSONException::class)
  internal constructor(jsonObject: JSONObject) : this(jsonObject.getString("email"),
      jsonObject.getString("emailState"),
      jsonObject.opt("emailAuthenticationToken") as? String)

  /**
   * Field order here must match the reads in createFromParcel.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(email)
    dest.writeString(emailState)
    dest.writeString(emailAuthenticationToken)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<IdDeactivateElsaToDetails> {
    override fun createFromParcel(parcel: Parcel): IdDeactivateElsaToDetails {
      // Email is required, so a null read fails with IllegalStateException, while the other two
      // fields may be null.
      val email = checkNotNull(parcel.readString()) { "Email cannot be null" }
      val emailState = parcel.readString()
      val emailAuthenticationToken = parcel.readString()

      return IdDeactivateElsaToDetails(email, emailState, emailAuthenticationToken)
    }

    override fun newArray(size: Int): Array<IdDeactivateElsaToDetails?> {
      return arrayOfNulls(size)
    }
  }
}
