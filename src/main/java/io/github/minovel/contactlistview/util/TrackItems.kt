/*
 * Wraps a LazyListScope so every item, items and stickyHeader call made by start or end content is
 * passed on unchanged while the tracker's index advances past it, keeping the indices it records
 * for sections aligned with real list positions.
 */
package io.github.minovel.contactlistview.util

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable

/**
 * Runs [content] on this scope and advances [tracker] past every item it declares. Those items
 * belong to no section.
 */
internal fun LazyListScope.trackItems(tracker: LazyListIndexTracker, content: LazyListScope.() -> Unit) {
    val scope = this
    // Members not overridden here are delegated to scope unchanged and do not move the tracker.
    object : LazyListScope by scope {
        override fun item(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
            tracker.skipItems(1)
            // Forwarding to scope rather than to this wrapper keeps each item counted exactly
            // once.
            scope.item(key, contentType, content)
        }

        override fun items(
            count: Int,
            key: ((index: Int) -> Any)?,
            contentType: (index: Int) -> Any?,
            itemContent: @Composable LazyItemScope.(index: Int) -> Unit,
        ) {
            tracker.skipItems(count)
            scope.items(count, key, contentType, itemContent)
        }

        override fun stickyHeader(key: Any?, contentType: Any?, content: @Composable LazyItemScope.(Int) -> Unit) {
            tracker.skipItems(1)
            scope.stickyHeader(key, contentType, content)
        }
    }.content()
}
