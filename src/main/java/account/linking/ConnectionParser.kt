package account.linking

import com.sellerex.id.model.IdSystemConnection
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

/**
 * Reported as IdSystemConnection.Parser.parse. The signature declares an IdSystemConnection
 * return, although invoke is typed Any?.
 */
class ConnectionParser(receiver: IdSystemConnection.Parser) : FunctionReference(1, receiver), Function1<JSONObject, Any?> {
    override fun invoke(json: JSONObject) = IdSystemConnection.Parser.parse(json)

    override val name: String get() = "parse"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(IdSystemConnection.Parser::class.java)

    override fun getSignature(): String = "parse(Lorg/json/JSONObject;)Lcom/sellerex/id/model/IdSystemConnection;"
}
