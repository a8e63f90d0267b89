/*
 * Checks that the generated R class keeps fixed numeric values for one id and one dimension, and
 * that the app's resources map those numbers back to the same entry names. Any change to resource
 * generation that renumbers them fails here.
 */
package com.sellerex.id

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    @Test
    fun generatedRKeepsTheShippedIdsAndDimens() {
        assertEquals(2131361792, R.id.ALPHA)
        assertEquals(0x7f0700dc, R.dimen.list_padding_horizontal)
        val res = RuntimeEnvironment.getApplication().resources
        assertEquals("ALPHA", res.getResourceEntryName(R.id.ALPHA))
        assertEquals("list_padding_horizontal", res.getResourceEntryName(R.dimen.list_padding_horizontal))
    }
}
