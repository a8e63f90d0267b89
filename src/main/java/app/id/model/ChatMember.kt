/*
 * Holds one chat participant, parsed from a JSON object that must contain id and name.
 */
package app.id.model

import org.json.JSONObject

data class ChatMember(
        val senderId: String,
        val scid: String?,
        val name: String,
        val avatarImage: String?,
        val imageUrl: String?
) {

    /**
     * Missing id or name throws JSONException; scid, avatarImage and imageURL become null when
     * absent or not strings, so a numeric scid gives null.
     */
    constructor(jsonObject: JSONObject) : this(
            senderId = jsonObject.getString("id"),
            scid = jsonObject.opt("scid") as? String,
            name = jsonObject.getString("name"),
            avatarImage = jsonObject.opt("avatarImage") as? String,
            imageUrl = jsonObject.opt("imageURL") as? String
    )

    override fun toString(): String = "IdChatMember(" +
            "senderId=$senderId" +
            ", scid=$scid" +
            ", name=$name" +
            ", avatarImage=$avatarImage" +
            ", imageURL=$imageUrl" +
    ")"

}
