/*
 * Models how the user relates to another player as one of four states, three of which carry a
 * date, and moves that state through Parcels or builds it from JSON. Writing looks up the
 * RelationshipStatus entry whose statusClass equals the runtime class and stores its name, then
 * the date in milliseconds for Acquaintance subtypes. CREATOR reads the name, then the date only
 * for the dated states, so the writer and the reader must stay in the same order. Parser.fromJson
 * maps the "status" string the same way and requires a numeric timestamp for every state except
 * strangers.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import app.id.model.RelationshipStatus
import com.sellerex.id.util.KParcelable
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

sealed class IdRelationshipStatus : KParcelable {
    object Strangers : IdRelationshipStatus()

    sealed class Acquaintance(val date: Date) : IdRelationshipStatus() {
        class RequestSent(date: Date) : Acquaintance(date)
        class RequestReceived(date: Date) : Acquaintance(date)
        class Friends(date: Date) : Acquaintance(date)
    }

    // Writes the status name, followed by the timestamp for acquaintances
    final override fun writeToParcel(dest: Parcel, flags: Int) {
        // first throws if no entry's statusClass equals this runtime class, so each subtype needs
        // a matching RelationshipStatus entry.
        dest.writeString(RelationshipStatus.values().first { it.statusClass == javaClass }.name)
        if (this is Acquaintance) {
            // Strangers writes no long, so the reader must not read one for that state.
            dest.writeLong(date.time)
        }
    }

    final override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<IdRelationshipStatus> {
            override fun createFromParcel(parcel: Parcel): IdRelationshipStatus {

                // The name is upper-cased with the English locale before valueOf, so "friend" and
                // "FRIEND" both give FRIEND; an unknown name makes valueOf throw
                // IllegalArgumentException, while a missing string raises ParcelFormatException.
                val relationshipStatus = parcel.readString()?.let { RelationshipStatus.valueOf(it.toUpperCase(Locale.ENGLISH)) }
                        ?: throw ParcelFormatException("Invalid parcel")
                // The when has no else branch, so a new RelationshipStatus entry needs its own
                // branch here and in fromJson.
                return when(relationshipStatus) {
                    RelationshipStatus.STRANGER -> Strangers
                    RelationshipStatus.FRIEND -> Acquaintance.Friends(Date(parcel.readLong()))
                    RelationshipStatus.REQUEST_RECEIVED -> Acquaintance.RequestReceived(Date(parcel.readLong()))
                    RelationshipStatus.REQUEST_SENT -> Acquaintance.RequestSent(Date(parcel.readLong()))
                }
            }

            override fun newArray(size: Int): Array<IdRelationshipStatus?> = arrayOfNulls(size)
        }
    }

    object Parser {
        internal fun fromJson(jsonObject: JSONObject): IdRelationshipStatus {
            // Only Long or Int values count, so 5 becomes Date(5L), while a missing value, a
            // string or a double gives null.
            val date = when(val obj = jsonObject.opt("timestamp")) {
                is Long -> Date(obj)
                is Int -> Date(obj.toLong())
                else -> null
            }

            // getString throws JSONException when "status" is absent; Strangers ignores the date,
            // and the other states throw if it is null.
            return when(RelationshipStatus.valueOf(jsonObject.getString("status").toUpperCase(Locale.ENGLISH))) {
                RelationshipStatus.STRANGER -> Strangers
                RelationshipStatus.FRIEND -> Acquaintance.Friends(date ?: throw JSONException("Invalid JSON"))
                RelationshipStatus.REQUEST_RECEIVED -> Acquaintance.RequestReceived(date ?: throw JSONException("Invalid JSON"))
                RelationshipStatus.REQUEST_SENT -> Acquaintance.RequestSent(date ?: throw JSONException("Invalid JSON"))
            }
        }
    }
}
