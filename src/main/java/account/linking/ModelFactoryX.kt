/*
 * Constructor reference for ShopItem(JSONObject). Each invoke builds a new ShopItem, and the
 * "<init>" name with a void descriptor identifies the constructor to reflection.
 */
package account.linking

import app.id.model.ShopItem
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import org.json.JSONObject

object ModelFactoryX : FunctionReference(1), Function1<JSONObject, Any?> {
    override fun invoke(json: JSONObject) = ShopItem(json)

    override val name: String get() = "<init>"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ShopItem::class.java)

    override fun getSignature(): String = "<init>(Lorg/json/JSONObject;)V"
}
