/*
 * Turns a JSONArray of friend entries into a Friends model. It parses the whole array once, then
 * splits the list into buckets by each entry's relationship status. Reflection sees it as
 * Friends.COMPANION.parse.
 */
package account.linking

import app.id.model.FriendInfo
import app.id.model.Friends
import com.sellerex.id.model.IdRelationshipStatus
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONArray

class FriendsParser(receiver: Friends.COMPANION) : FunctionReference(1, receiver), Function1<JSONArray, Any?> {
    override fun invoke(json: JSONArray): Friends {
        val friendsList = FriendInfo.FriendInfoParser.parseList(json)

        // Each filter keeps the original array order. An entry whose relationship is none of the
        // three acquaintance subtypes lands in no bucket.
        val friends = friendsList.filter {
            it.relationship is IdRelationshipStatus.Acquaintance.Friends
        }
        val sent = friendsList.filter {
            it.relationship is IdRelationshipStatus.Acquaintance.RequestSent
        }
        val received = friendsList.filter {
            it.relationship is IdRelationshipStatus.Acquaintance.RequestReceived
        }

        // The fourth list is always empty on this path.
        return Friends(friends, sent, received, emptyList())
    }

    override val name: String get() = "parse"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(Friends.COMPANION::class.java)

    override fun getSignature(): String = "parse(Lorg/json/JSONArray;)Lapp/id/model/Friends;"
}
