/*
 * Reads a PresenceMessage from a raw input stream with parseFrom and turns its presence list into
 * a map from social account to per-app presence status. The same object can also be used under the
 * alias StateDecoder.
 */
package account.linking

import app.id.model.AppId
import app.id.model.IdPresenceStatus
import com.sellerex.id.model.IdSocialAccount
import com.sellerex.websocket.proxy.protocol.presence.PresenceMessage
import java.io.InputStream

object PresenceParser : (InputStream) -> Map<IdSocialAccount, Map<AppId, IdPresenceStatus>> {
        override fun invoke(stream: InputStream): Map<IdSocialAccount, Map<AppId, IdPresenceStatus>> {
            val message = PresenceMessage.parseFrom(stream)
            return IdPresenceStatus.fromPresenceList(message.presencesList)
        }
    }

/** Reads the state.get reply that the websocket client fetches on open. */
typealias StateDecoder = PresenceParser
