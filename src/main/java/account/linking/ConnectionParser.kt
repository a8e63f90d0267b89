/*
 * Wraps ScidToken parsing as a one-argument function over a JSONObject. Its name, owner and JVM
 * descriptor let reflection and equality treat it as a reference to the parser's parse method.
 */
package account.linking

import app.id.model.ScidToken
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

/**
 * Reported as ScidToken.ScidTokenParser.parse. The signature declares a ScidToken
 * return, although invoke is typed Any?.
 */
class ConnectionParser(receiver: ScidToken.ScidTokenParser) : FunctionReference(1, receiver), Function1<JSONObject, Any?> {
    /**
     * The constructor receiver is not read here; every call goes through the shared
     * ScidToken.parser instance.
     */
    override fun invoke(json: JSONObject): Any? = ScidToken.parser.parse(json)

    override val name: String get() = "parse"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ScidToken.ScidTokenParser::class.java)

    override fun getSignature(): String = "parse(Lorg/json/JSONObject;)Lapp/id/model/ScidToken;"
}
