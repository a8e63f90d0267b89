package app.ui.util

import java.io.InputStream
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Callable reference to InputStream.readBytes(), usable where an (InputStream) -> ByteArray
 * function is expected.
 */
object ReadBytesFunction: FunctionReference(1), Function1<InputStream, ByteArray> {

    override val name: String
        get() = "readBytes"

    override fun getSignature(): String {
        return "readBytes(Ljava/io/InputStream;)[B"
    }

    override fun invoke(p: InputStream): ByteArray {
        // Reads to end of stream without closing it.
        return p.readBytes()
    }

    override fun getOwner(): KDeclarationContainer {
        // File facade that declares InputStream.readBytes()
        return Reflection.getOrCreateKotlinPackage(Class.forName("kotlin.io.ByteStreamsKt"), "supercellId_release")
    }

}
