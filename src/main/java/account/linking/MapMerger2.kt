/*
 * Merges maps in list order, so later keys override earlier ones; reduce throws on an empty list.
 */
package account.linking

object MapMerger2 : (List<Map<Any, Any>>) -> Map<Any, Any> {
    override fun invoke(data: List<Map<Any, Any>>): Map<Any, Any> {
        return data.reduce { acc, map -> acc + map }
    }
}
