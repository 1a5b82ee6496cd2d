/*
 * Declares two start items, two sections and one end item twice, resetting first each time, and
 * checks that the second pass yields the same indices as a single one.
 */
package io.github.minovel.contactlistview.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LazyListIndexTrackerTest {
    @Test
    fun trackerCountsAfterStartContentAndStartsAgainOnReset() {
        val tracker = LazyListIndexTracker()
        // Without reset, the second pass would add headers at 10 and 13.
        repeat(2) {
            tracker.reset()
            tracker.skipItems(2)
            tracker.registerSectionHeader(0)
            tracker.registerContactItems(2, 0)
            tracker.registerSectionHeader(1)
            tracker.registerContactItems(1, 1)
            tracker.skipItems(1)
        }

        // Items 0 and 1 are start content, 2 and 5 headers, 3, 4 and 6 contacts, and 7 the end
        // item.
        assertEquals(listOf(2, 5), tracker.sectionStartIndices)
        assertNull(tracker.itemIndexToSection[1])
        assertEquals(0, tracker.itemIndexToSection[4])
        assertEquals(1, tracker.itemIndexToSection[6])
        assertNull(tracker.itemIndexToSection[7])
    }
}
