/*
 * A module-internal function value that hands a JSON array to the given FriendInfo parser's
 * parseList and returns that list.
 */
package account.linking

import app.id.model.FriendInfo
import org.json.JSONArray

internal class ParseListFunctionRef(private val receiver: FriendInfo.FriendInfoParser) :
    (JSONArray) -> List<FriendInfo> {
        override fun invoke(array: JSONArray): List<FriendInfo> = receiver.parseList(array)
    }
