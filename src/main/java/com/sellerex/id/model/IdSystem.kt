/*
 * Describes one system entry: its name, a new flag, optional store and deep links, and an optional
 * season, built from JSON or from a Parcel. writeToParcel and CREATOR handle the fields in the
 * same fixed order, so adding a field means changing both. displayName turns the name into a
 * localized label.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.SupercellId
import com.sellerex.id.util.KParcelable
import java.util.Date
import org.json.JSONObject

data class IdSystem(
        val name: String,
        val isNew: Boolean,
        val appStoreLink: String?,
        val deepLink: String?,
        val seasonPassDeepLink: String?,
        val season: IdSeason?
): KParcelable {

    /**
     * Only "system" is required; the other keys are read with opt and as?, so missing or wrongly
     * typed values become null, or false for "new". A "season" object, if present, must hold both
     * "startTime" and "endTime" or getLong throws.
     */
    constructor(data: JSONObject) : this(
            name = data.getString("system"),
            isNew = data.opt("new") as? Boolean ?: false,
            appStoreLink = data.optJSONObject("appStoreLinks")?.opt("android") as? String,
            deepLink = data.opt("deeplink") as? String,
            seasonPassDeepLink = data.opt("seasonPassDeeplink") as? String,
            season = data.optJSONObject("season")?.let { season ->
                IdSeason(Date(season.getLong("startTime")), Date(season.getLong("endTime")))
            }
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // Stored as 1 or 0; the reader treats any nonzero value as true.
        dest.writeInt(if (isNew) 1 else 0)
        dest.writeString(appStoreLink)
        dest.writeString(deepLink)
        dest.writeString(seasonPassDeepLink)
        // writeParcelable accepts null, so a missing season reads back as null; readParcelable
        // uses IdSeason's class loader to find its CREATOR.
        dest.writeParcelable(season, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdSystem> {
            override fun createFromParcel(source: Parcel): IdSystem = IdSystem(
                    name = source.readString()!!,
                    isNew = source.readInt() != 0,
                    appStoreLink = source.readString(),
                    deepLink = source.readString(),
                    seasonPassDeepLink = source.readString(),
                    season = source.readParcelable(IdSeason::class.java.classLoader)
            )

            override fun newArray(size: Int): Array<IdSystem?> = arrayOfNulls(size)
        }
    }

    val displayName: String
        get() {
            // Looks up "game_name_" plus the name, so name "abc" uses key "game_name_abc", and the
            // raw name is used when no string is returned.
            return SupercellId.sharedServices.localization.getString("game_name_$name") ?: name
        }
}
