/*
 * The row type ChatDialog builds from fetched messages, pairing each message with the member who
 * sent it. Rows count as the same item when their message ids match. They count as unchanged only
 * if the sender name, avatar, image URL and message text all match.
 */
package chat

import app.id.model.ChatMember
import app.id.model.ChatMessage
import app.ui.util.ListItem
import com.sellerex.id.R

data class EmbeddedChatMessageRow(val chatMessage: ChatMessage, val chatSender: ChatMember) : ListItem {

    override val layoutId: Int
        get() = R.layout.fragment_chat_messages_chat_message

    override fun isSameItem(other: ListItem): Boolean {
        if (other is EmbeddedChatMessageRow) {
            return other.chatMessage.messageId == chatMessage.messageId
        }
        return false
    }

    override fun isContentSame(other: ListItem): Boolean {
        if (other is EmbeddedChatMessageRow) {
            return chatSender.name == other.chatSender.name &&
                    chatSender.avatarImage == other.chatSender.avatarImage &&
                    chatSender.imageUrl == other.chatSender.imageUrl &&
                    chatMessage.message == other.chatMessage.message
        }
        return false
    }
}
