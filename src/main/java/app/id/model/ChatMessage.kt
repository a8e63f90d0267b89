/*
 * Holds one chat message parsed from a JSON object, with its timestamp converted to a Date.
 */
package app.id.model

import java.util.Date
import org.json.JSONObject

data class ChatMessage(
        val senderId: String,
        val messageId: String,
        val timestamp: Date,
        val message: String,
) {

    /**
     * All four keys are required; timestamp is epoch milliseconds, so 1000 means one second past
     * the epoch.
     */
    constructor(jsonObject: JSONObject) : this(
            senderId = jsonObject.getString("senderId"),
            messageId = jsonObject.getString("id"),
            timestamp = Date(jsonObject.getLong("timestamp")),
            message = jsonObject.getString("message")
    )

    override fun toString(): String = "IdChatMessage(" +
            "senderId=$senderId" +
            ", messageId=$messageId" +
            ", timestamp=$timestamp" +
            ", message=$message" +
    ")"

}
