/*
 * Describes a friend as a social account plus a display name and profile image parsed from JSON.
 * Its getters unwrap the account into plain strings, and a missing scid or app account gives an
 * empty string.
 */
package com.sellerex.id

import app.id.model.AppId
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.id.model.ProfileImage
import org.json.JSONException
import org.json.JSONObject

data class IdFriend(val account: IdSocialAccount, val name: String, val image: ProfileImage) {

    val supercellId: String
        get() = this.account.scid ?: ""

    val app: AppId?
        get() = this.account.appAccount?.app

    val appAccount: String
        get() = this.account.appAccount?.account ?: ""

    @Suppress("unused")
    val avatarImage: String
        get() = this.image.asString()

    companion object {

        // Returns null instead of throwing when parsing raises JSONException. A missing or
        // non-string name becomes an empty string, and both image fields may be null before they
        // reach the image factory.
        internal fun fromJson(jsonObject: JSONObject): IdFriend? {
            return try {
                val account = IdSocialAccount.Parser.fromJson(jsonObject)
                val name = jsonObject.opt("name") as? String ?: ""
                val avatarImageURL = jsonObject.opt("avatarImage") as? String
                val imageURL = jsonObject.opt("imageURL") as? String

                IdFriend(account, name, ProfileImage.factory.create(avatarImageURL, imageURL))
            } catch (e: JSONException) {
                null.also { e.localizedMessage }
            }
        }
    }
}
