package app.ui.util

/**
 * Every call returns the map of stagingDir, whatever number is passed in.
 */
internal class AwaitAllFunction(private val stagingDir: Array<Pair<Any, Any>>) : ((Number) -> Any) {
    override fun invoke(p1: Number): Any {
        val index: Int = p1.toInt()
        return mapOf(*stagingDir)
    }
}
