package enums

/**
 * Enums kept as plain ints: a value is its ordinal plus one (0 stands for null).
 */
object EnumOrdinals {
    /** The values of an enum with [count] entries, in declaration order. */
    @JvmStatic
    fun values(count: Int): IntArray = IntArray(count) { it + 1 }

    @JvmStatic
    fun ordinal(value: Int): Int = value - 1
}
