/*
 * Pairs a donation id with a timestamp that may be null.
 */
package app.id.model

import java.util.Date

data class ReceivedDonation(
    val id: String,
    val timestamp: Date?,
) {

    override fun toString(): String = "ReceivedDonationId(" +
            "id=$id" +
            ", timestamp=$timestamp" +
            ")"

}
