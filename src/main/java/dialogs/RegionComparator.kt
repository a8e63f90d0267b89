/*
 * Orders regions by name with the given Collator for locale-aware sorting; every element must be a
 * Region, or the cast throws.
 */
package dialogs

import com.sellerex.id.util.Region
import java.text.Collator

internal class RegionComparator<T : Any>(private val collator: Collator) : Comparator<T> {

    override fun compare(lhs: T, rhs: T): Int {
        return collator.compare((lhs as Region).name, (rhs as Region).name)
    }
}
