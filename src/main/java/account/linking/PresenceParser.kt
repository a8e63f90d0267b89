package account.linking

import app.id.model.IdPresenceStatus
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage
import java.io.InputStream

object PresenceParser : (InputStream) -> List<IdPresenceStatus> {
        override fun invoke(stream: InputStream): List<IdPresenceStatus> {
            // Parses from the stream's current position; this code does not close it.
            val message = PresenceMessage.parseFrom(stream)
            return IdPresenceStatus.fromPresences(message.presencesList)
        }
    }
