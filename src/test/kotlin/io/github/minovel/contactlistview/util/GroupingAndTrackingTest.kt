package io.github.minovel.contactlistview.util

import io.github.minovel.contactlistview.model.ContactListModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GroupingAndTrackingTest {
    @Test
    fun groupContactsSortsSectionsByTagAndKeepsInputOrderWithin() {
        val (models, tags) = listOf("Cid", "Amy", "Bob", "Ann").groupContacts { it.take(1) }

        assertEquals(
            listOf(
                ContactListModel("A", listOf("Amy", "Ann")),
                ContactListModel("B", listOf("Bob")),
                ContactListModel("C", listOf("Cid")),
            ),
            models,
        )
        assertEquals(listOf("A", "B", "C"), tags)
    }

    @Test
    fun trackerCountsAfterStartContentAndStartsAgainOnReset() {
        val tracker = LazyListIndexTracker()
        repeat(2) {
            tracker.reset()
            tracker.skipItems(2)
            tracker.registerSectionHeader(0)
            tracker.registerContactItems(2, 0)
            tracker.registerSectionHeader(1)
            tracker.registerContactItems(1, 1)
            tracker.skipItems(1)
        }

        assertEquals(listOf(2, 5), tracker.sectionStartIndices)
        assertNull(tracker.itemIndexToSection[1])
        assertEquals(0, tracker.itemIndexToSection[4])
        assertEquals(1, tracker.itemIndexToSection[6])
        assertNull(tracker.itemIndexToSection[7])
    }
}
