package bc

class PackageReference(
    val klass: Class<*>,
    moduleName: String?) : ClassBasedDeclarationContainer {

    override fun jClass(): Class<*> = klass

    /** Listing a package's members needs full Kotlin reflection, which this build does not have. */
    override val members: Collection<kotlin.reflect.KCallable<*>>
        get() = throw KotlinReflectionNotSupportedError()

    /**
     * Equality and hash code depend only on the wrapped class; moduleName plays no part.
     */
    override fun equals(other: Any?): Boolean {
        return other is PackageReference && (klass == other.klass)
    }

    override fun hashCode(): Int = klass.hashCode()

    override fun toString(): String {
        return klass.toString() + " (Kotlin reflection is not available)"
    }
}
