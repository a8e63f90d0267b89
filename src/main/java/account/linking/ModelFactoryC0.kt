package account.linking

import app.id.model.ScidToken
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

/**
 * Stands for the ScidToken.BoundScidToken(JSONObject) constructor; "<init>" and this descriptor
 * identify it to reflection and equality.
 */
object ModelFactoryC0 : FunctionReference(1), Function1<JSONObject, Any?> {
    override fun invoke(json: JSONObject): Any? = ScidToken.BoundScidToken(json)

    override val name: String get() = "<init>"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ScidToken.BoundScidToken::class.java)

    override fun getSignature(): String = "<init>(Lorg/json/JSONObject;)V"
}
