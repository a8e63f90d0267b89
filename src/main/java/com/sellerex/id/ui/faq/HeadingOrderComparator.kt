/*
 * Orders heading triples by their numeric index alone, so heading 10 follows heading 2.
 */
package com.sellerex.id.ui.faq

internal class HeadingOrderComparator: Comparator<Triple<Int, String, String>> {
    override fun compare(left: Triple<Int, String, String>, right: Triple<Int, String, String>): Int{
        return left.first.compareTo(right.first);
    }

}
