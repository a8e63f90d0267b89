/*
 * Ties each of the four relationship states to the IdRelationshipStatus class representing it;
 * three of those classes sit under Acquaintance.
 */
package app.id.model

import com.sellerex.id.model.IdRelationshipStatus

enum class RelationshipStatus(val statusClass: Class<out IdRelationshipStatus>) {
    STRANGER(IdRelationshipStatus.Strangers::class.java),
    REQUEST_SENT(IdRelationshipStatus.Acquaintance.RequestSent::class.java),
    REQUEST_RECEIVED(IdRelationshipStatus.Acquaintance.RequestReceived::class.java),
    FRIEND(IdRelationshipStatus.Acquaintance.Friends::class.java),
}
