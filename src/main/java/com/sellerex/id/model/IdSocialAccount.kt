/*
 * Identifies a social account either by an scid string or by an app account id, and builds it from
 * protobuf or JSON or moves it through Parcels. Both variants write the same two nullable strings,
 * scid and the app account's key, with one of them null. CREATOR picks the variant by which string
 * came back. The scid and appAccount properties return the variant's own value and null for the
 * other, which is what writeToParcel relies on.
 */
package com.sellerex.id.model

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable
import app.id.model.AppAccountId
import app.id.model.AppId
import com.sellerex.id.util.KParcelable
import com.sellerex.websocket.proxy.protocol.common.IdSocialAccount as ProtoIdSocialAccount
import org.json.JSONException
import org.json.JSONObject

sealed class IdSocialAccount : KParcelable {
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scid)
        // The key from toKey must be readable by AppAccountIdParser.parse in CREATOR for the value
        // to survive a round trip.
        dest.writeString(appAccount?.toKey())
    }

    final override fun describeContents(): Int = 0

    data class Scid internal constructor(val value: String) : IdSocialAccount()

    data class AppAccount internal constructor(val value: AppAccountId) : IdSocialAccount()

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<IdSocialAccount> {
            override fun createFromParcel(source: Parcel): IdSocialAccount {

                val scid = source.readString()
                val appAccount = source.readString()
                // scid is checked first; if neither string is present, BadParcelableException is
                // thrown.
                if (scid != null) {
                    return Scid(scid)
                } else if (appAccount != null) {
                    return AppAccount(AppAccountId.AppAccountIdParser.parse(appAccount))
                } else {
                    throw BadParcelableException("Could not create IdSocialAccount")
                }
            }

            override fun newArray(size: Int): Array<IdSocialAccount?> = arrayOfNulls(size)
        }
    }

    val scid: String?
        get() = when(this) {
            is Scid -> value
            else -> null
        }

    val appAccount: AppAccountId?
        get() = when(this) {
            is AppAccount -> value
            else -> null
        }

    object Parser {
        internal fun fromProto(account: ProtoIdSocialAccount): IdSocialAccount? {
            // idCase tells which oneof field is set; any other case, including none, returns null.
            return when(account.idCase) {
                ProtoIdSocialAccount.IdCase.ACCOUNT -> {
                    // An empty account string gives null rather than an Scid holding "".
                    account.account
                            .account
                            .takeIf { it.isNotEmpty() }
                            ?.let { IdSocialAccount.Scid(it) }
                }
                ProtoIdSocialAccount.IdCase.APPACCOUNT -> {
                    val accountId = account.appAccount.account.takeIf { it.isNotEmpty() }
                    // The string splits at the first '-' only, so "a-b-c" gives gameId "a" and
                    // appId "b-c". A string without a '-' gives null.
                    val appId = account.appAccount.app.takeIf { it.isNotEmpty() }?.split("-", limit=2)?.takeIf { it.size == 2 }?.let {
                        AppId(
                            game = it[0],
                            environment = it[1]
                        )
                    }
                    // An app account is built only when both the account id and a two-part app id
                    // are present; otherwise null is returned rather than an exception.
                    if (accountId != null && appId != null) {
                        IdSocialAccount.AppAccount(AppAccountId(accountId, appId))
                    } else {
                        null
                    }
                }
                else -> null
            }
        }

        internal fun fromJson(data: JSONObject): IdSocialAccount {
            // as? turns missing or non-string values into null instead of throwing.
            val scid:String? = data.opt("scid") as? String
            val accountId:String? = data.opt("appAccount") as? String
            val appId:String? = data.opt("app") as? String
            // The split stops at the first '-', so "game-live-eu" gives game "game" and
            // environment "live-eu".
            val appIdObject = appId?.split("-", limit=2)?.let {
                AppId(
                    game = it[0],
                    environment = it[1]
                )
            }

            // scid wins when both forms are present; with neither a complete scid nor an app
            // account, JSONException is thrown.
            if (scid != null) {
                return IdSocialAccount.Scid(scid)
            }
            if (accountId != null && appIdObject != null) {
                return IdSocialAccount.AppAccount(AppAccountId(accountId, appIdObject))
            }
            throw JSONException("Could not parse account")
        }
    }
}
