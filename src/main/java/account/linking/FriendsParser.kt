package account.linking

import app.id.model.FriendInfo
import com.sellerex.id.model.IdFriends
import com.sellerex.id.model.IdRelationshipStatus
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONArray

class FriendsParser(receiver: IdFriends.FriendsCompanion) : FunctionReference(1, receiver), Function1<JSONArray, IdFriends> {
    /**
     * Sorts entries into friends, sent requests and received requests. Entries with any other
     * relationship are dropped, and the fourth list is always empty.
     */
    override fun invoke(json: JSONArray): IdFriends {
        val friendsList = FriendInfo.FriendInfoParser.parseList(json)

        // Each filter keeps the order that parseList returned.
        val friends = friendsList.filter {
            it.relationship is IdRelationshipStatus.Acquaintance.Friends
        }
        val sent = friendsList.filter {
            it.relationship is IdRelationshipStatus.Acquaintance.RequestSent
        }
        val received = friendsList.filter {
            it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived
        }

        return IdFriends(friends, sent, received, emptyList())
    }

    override val name: String get() = "parse"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(IdFriends.FriendsCompanion::class.java)

    override fun getSignature(): String = "parse(Lorg/json/JSONArray;)Lcom/sellerex/id/model/IdFriends;"
}
