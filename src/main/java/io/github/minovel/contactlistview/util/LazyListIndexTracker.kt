package io.github.minovel.contactlistview.util

/**
 * Counts LazyColumn item indices while a content block declares its items, recording where each
 * section's header lands and which section every item belongs to.
 */
internal class LazyListIndexTracker {
    private var nextIndex = 0
    private val startIndices = mutableListOf<Int>()
    private val sections = mutableMapOf<Int, Int>()

    /** List index of each section's header, ascending, one per section. */
    val sectionStartIndices: List<Int> get() = startIndices

    /** Section of each header and contact item; items outside every section are absent. */
    val itemIndexToSection: Map<Int, Int> get() = sections

    fun reset() {
        nextIndex = 0
        startIndices.clear()
        sections.clear()
    }

    fun registerSectionHeader(section: Int) {
        startIndices += nextIndex
        sections[nextIndex++] = section
    }

    fun registerContactItems(count: Int, section: Int) {
        repeat(count) { sections[nextIndex++] = section }
    }

    /** Advances past [count] items that belong to no section. */
    fun skipItems(count: Int) {
        nextIndex += count
    }
}
