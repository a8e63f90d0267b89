/*
 * Allows web socket reconnecting only when SupercellId is online and the configuration enables it,
 * and touches the socket only when that flag changes. A change clamps the reconnect delay, cancels
 * any pending reconnect timer, then connects or disconnects.
 */
package com.sellerex.id

import app.ui.util.RemoteConfiguration

internal object WebSocketStateAction : Function1<RemoteConfiguration, Unit> {
    override fun invoke(p1: RemoteConfiguration) {
        val enabled = SupercellId.m_online && SupercellId.sharedServices.configuration.webSocketEnabled
        if (enabled) {
            // Shared services are refreshed before the web socket is read from them.
            SupercellId.updateSharedServices()
        }
        val webSocket = SupercellId.sharedServices.webSocket
        if (webSocket.reconnectEnabled != enabled) {
            webSocket.reconnectEnabled = enabled
            // Keep the reconnect delay between 100 ms and 10 s
            var reconnectDelay = webSocket.reconnectDelay
            // For example, 50 becomes 100, 20000 becomes 10000, and 3000 is kept.
            if (reconnectDelay < 100L) {
                reconnectDelay = 100L
            } else if (reconnectDelay > 10000L) {
                reconnectDelay = 10000L
            }
            webSocket.reconnectDelay = reconnectDelay
            webSocket.reconnectTimer?.cancel()
            webSocket.reconnectTimer = null
            if (webSocket.reconnectEnabled) {
                webSocket.connect()
            } else {
                webSocket.disconnect()
            }
        }
    }
}
