package app.ui.util

import android.content.Context
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Callable reference to the PreferenceStore(Context, String) constructor, hence the name "<init>".
 */
object ContextStringFactory: FunctionReference(2), Function2<Context, String, PreferenceStore> {

    override operator fun invoke(p1: Context, p2: String): PreferenceStore {
        return PreferenceStore(p1, p2)
    }


    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(PreferenceStore::class.java)
    }

    override val name: String
        get() = "<init>"

    override fun getSignature(): String {
        // JVM constructor descriptor: Context and String parameters, void return.
        return "<init>(Landroid/content/Context;Ljava/lang/String;)V"
    }


}
