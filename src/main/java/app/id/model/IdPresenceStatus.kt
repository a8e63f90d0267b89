/*
 * Models an account's presence per application. Each field carries its own timestamp, so partial
 * updates from different sources can be merged field by field. fromPresenceList turns protocol
 * Presence messages into a map from parsed social account to a map of AppId to status.
 * mergeStatuses combines two such per-app maps, keeping the newest value of each field and the
 * larger sequence number. The accessors after the constructor expose the timestamped fields under
 * the names a session mapping reads.
 */
package app.id.model

import com.sellerex.id.model.IdSocialAccount
import com.sellerex.websocket.proxy.protocol.presence.Presence

data class IdPresenceStatus(
    val sequenceNumber: Long,
    private val _status: WithTimestamp<Status>?,
    private val _username: WithTimestamp<String>?,
    private val _progress: WithTimestamp<List<String>>?,
    private val _score: WithTimestamp<Int>?,
    private val _data: Map<String, WithTimestamp<String>>?,
) {
    enum class Status {
        OFFLINE,
        ONLINE,
        IN_OPEN_WORLD,
        IN_HUNTER_TRIALS,
        IN_HUNTER_ACADEMY,
    }

    data class WithTimestamp<T>(
        val value: T,
        val timestamp: Long,
    )

    /**
     * A missing status counts as OFFLINE, so this is true only for a present non-OFFLINE value
     * such as IN_OPEN_WORLD.
     */
    val isOnline: Boolean
        get() = (_status?.value ?: Status.OFFLINE) != Status.OFFLINE

    /**
     * Computed once at construction, dropping the timestamps; stays null, not empty, when there is
     * no data map.
     */
    val plainData: Map<String, String>? =
        _data?.mapValues {
            it.value.value
        }

    // The names the session's presence mapping reads.
    fun isActive() = isOnline
    val activity get() = _status
    val status get() = _username
    val level get() = _score
    val properties get() = plainData
    val username get() = _username

    companion object PresenceUtils {
        /**
         * Returns the non-null side if only one is present, otherwise the later timestamp; on
         * equal timestamps b wins, e.g. both at 5 gives b.
         */
        fun <T> newer(
            a: WithTimestamp<T>?,
            b: WithTimestamp<T>?,
        ): WithTimestamp<T>? = when {
            a == null -> b
            b == null -> a
            a.timestamp > b.timestamp -> a
            else -> b
        }

        /**
         * A null a returns b unchanged. For each AppId found on only one side, that entry is kept
         * as is. When both sides have an entry, each timestamped field takes the newer value and
         * sequenceNumber takes the larger, e.g. 3 and 7 give 7. Data maps are merged key by key
         * only when both sides carry one; otherwise whichever map exists is taken whole.
         */
        fun mergeStatuses(
            a: Map<AppId, IdPresenceStatus>?,
            b: Map<AppId, IdPresenceStatus>,
        ): Map<AppId, IdPresenceStatus> {
            if (a == null)
                return b

            return a.keys.union(b.keys).mapNotNull { key ->
                val selfValue = a[key]
                val otherValue = b[key]

                when {
                    selfValue == null -> otherValue
                    otherValue == null -> selfValue
                    else -> IdPresenceStatus(
                        sequenceNumber = selfValue.sequenceNumber.coerceAtLeast(otherValue.sequenceNumber),
                        _status = newer(selfValue._status, otherValue._status),
                        _username = newer(selfValue._username, otherValue._username),
                        _progress = newer(selfValue._progress, otherValue._progress),
                        _score = newer(selfValue._score, otherValue._score),
                        _data = selfValue._data?.let { first ->
                            otherValue._data?.let { second ->
                                first.keys.union(second.keys).mapNotNull { dataKey ->
                                    val firstEntry = first[dataKey]
                                    val secondEntry = second[dataKey]

                                    newer(firstEntry, secondEntry)?.let {
                                        Pair(dataKey, it)
                                    }
                                }.toMap()
                            } ?: first
                        } ?: otherValue._data,
                    )
                }?.let {
                    Pair(key, it)
                }
            }.toMap()
        }

        /**
         * Accounts whose proto does not parse are dropped. Because toMap keeps the last pair, two
         * entries for the same application, repeated accounts or repeated data keys leave only the
         * last one.
         */
        fun fromPresenceList(
            data: List<Presence>,
        ) = data.mapNotNull {
            val socialAccount = IdSocialAccount.Parser.fromProto(it.account) ?: return@mapNotNull null
            val value = it.statusList.mapNotNull {
                // Empty application names and names without a hyphen are skipped. Splits at the first
                // hyphen only: "a-b-c" gives system "a", environment "b-c".
                val application = it.application.takeIf { it.isNotEmpty() }?.split("-", limit = 2)?.takeIf { it.size == 2 }?.let {
                    AppId(
                        game = it[0],
                        environment = it[1],
                    )
                } ?: return@mapNotNull null

                Pair(
                    first = application,
                    second = IdPresenceStatus(
                        sequenceNumber = it.sequenceNumber,
                        // The protocol status is matched by position; the first entry carries no status
                        _status = when (it.status.ordinal) {
                            // Ordinal 2 and any ordinal above 5 fall through to ONLINE; ordinal 0
                            // leaves the status unset, which isOnline reads as offline.
                            0 -> null
                            1 -> Status.OFFLINE
                            3 -> Status.IN_OPEN_WORLD
                            4 -> Status.IN_HUNTER_TRIALS
                            5 -> Status.IN_HUNTER_ACADEMY
                            else -> Status.ONLINE
                        }?.let { status ->
                            WithTimestamp(
                                value = status,
                                timestamp = it.statusTimestamp,
                            )
                        },
                        _username = null,
                        _progress = null,
                        _score = null,
                        _data = it.statusesList.map {
                            Pair(
                                first = it.key,
                                second = WithTimestamp(
                                    value = it.value,
                                    timestamp = it.timestamp,
                                )
                            )
                        }.toMap()
                    )
                )
            }.toMap()
            Pair(socialAccount, value)
        }.toMap()
    }
}
