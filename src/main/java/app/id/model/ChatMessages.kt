/*
 * Builds a chat snapshot from JSON, taking members from the values of the "members" object and
 * messages from the "messages" array. Each entry goes through its own model constructor, and
 * entries that are not objects or whose parsing throws are dropped.
 */
package app.id.model

import java.text.ParseException
import org.json.JSONException
import org.json.JSONObject

internal data class ChatMessages(
    val members: List<ChatMember>,
    val messages: List<ChatMessage>
) {

    /**
     * Only per-entry errors are caught, so a missing "members" object or "messages" array throws
     * JSONException out of this constructor.
     */
    constructor(data: JSONObject) : this(
        members = parseMembers(data),
        messages = parseMessages(data)
    )

    override fun toString(): String = "IdChatMessages(members=$members, messages=$messages)"
}

private fun parseMembers(data: JSONObject): List<ChatMember> {
    val jsonObject = data.getJSONObject("members")
    val keys = jsonObject.keys()
    return buildList {
        while (keys.hasNext()) {
            try {
                val key = keys.next()
                if (key != null) {
                    // Keys are ignored; a value that is not a JSON object fails the safe cast and
                    // is skipped.
                    val member = jsonObject[key] as? JSONObject
                    member?.let(::ChatMember)?.let { add(it) }
                }
            } catch (e: JSONException) {
                e.localizedMessage
            } catch (e: ParseException) {
                e.localizedMessage
            }
        }
    }
}

private fun parseMessages(data: JSONObject): List<ChatMessage> = buildList {
    val jsonArray = data.getJSONArray("messages")
    for (i in 0 until jsonArray.length()) {
        var message: ChatMessage? = null
        try {
            // optJSONObject returns null for non-object elements, so an array like [{...}, 5,
            // {...}] yields at most two messages.
            val messageObject = jsonArray.optJSONObject(i)
            if (messageObject != null) {
                message = ChatMessage(messageObject)
            }
        } catch (e: JSONException) {
            e.localizedMessage
        } catch (e: ParseException) {
            e.localizedMessage
        }
        message?.also {
            add(it)
        }
    }
}
