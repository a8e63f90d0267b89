/*
 * Models one game linked to a profile. It is built from a JSON object or read back from a Parcel.
 * writeToParcel stores its four fields and CREATOR rebuilds them in the same order.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable
import org.json.JSONObject

/** A game connected to a profile, with the player's nickname and progress in it. */
data class IdConnectedSystem(
        val game: String,
        val nickname: String?,
        val level: Int?,
        val score: Long?
): KParcelable {

    /**
     * Only "system" is required, and getString throws a JSONException when it is absent. The other
     * keys become null when absent or of another type. A number such as 3.0 for level becomes 3.
     */
    constructor(data: JSONObject) : this(
            game = data.getString("system"),
            nickname = data.opt("nickname") as? String,
            level = (data.opt("level") as? Number)?.toInt(),
            score = (data.opt("score") as? Number)?.toLong()
    )

    /** The system name: the game id. */
    val name: String get() = game

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(game)
        dest.writeString(nickname)
        // writeValue keeps a null level or score, and readValue in CREATOR gives it back as null.
        dest.writeValue(level)
        dest.writeValue(score)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IdConnectedSystem> {
            // Read in the order writeToParcel writes.
            override fun createFromParcel(source: Parcel): IdConnectedSystem = IdConnectedSystem(
                    game = source.readString()!!,
                    nickname = source.readString(),
                    level = source.readValue(Int::class.java.classLoader) as Int?,
                    score = source.readValue(Long::class.java.classLoader) as Long?
            )

            override fun newArray(size: Int): Array<IdConnectedSystem?> = arrayOfNulls(size)
        }
    }
}
