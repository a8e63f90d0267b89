/*
 * Adapts a presence message in an older JSON shape to the per-application status map used by
 * IdPresenceStatus, always reporting ONLINE under the configured environment.
 */
package app.id.model

import com.sellerex.id.SupercellId
import org.json.JSONObject
import java.util.Date

data class IdPresenceStatusOld(
    val system: String,
    val username: String?,
    val timestamp: Long,
) {
    /**
     * A missing system key makes getString throw a JSONException; a missing or non-string username
     * becomes null. The timestamp is the device clock at parse time.
     */
    constructor(jsonObject: JSONObject) : this(
        system = jsonObject.getString("system"),
        username = jsonObject.opt("username") as? String,
        timestamp = Date().getTime(),
    )

    val statuses: Map<AppId, IdPresenceStatus> = mapOf(
        Pair(
            first = AppId(
                game = system,
                environment = SupercellId.sharedServices.configuration.environment,
            ),
            second = IdPresenceStatus(
                sequenceNumber = 0,
                _status = IdPresenceStatus.WithTimestamp(
                    value = IdPresenceStatus.Status.ONLINE,
                    timestamp = timestamp,
                ),
                _username = username?.let {
                    IdPresenceStatus.WithTimestamp(
                        value = it,
                        timestamp = timestamp,
                    )
                },
                _progress = null,
                _score = null,
                _data = null,
            ),
        ),
    )
}
