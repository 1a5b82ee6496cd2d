/*
 * Renders a grouped contact list with section headers, an optional pinned overlay header, and a
 * touch index bar with a floating cursor. Contacts are grouped once per list and tag function into
 * section models plus the symbol list shown in the bar. While the LazyColumn builds its items, a
 * LazyListIndexTracker records the item index where each section header lands. That record links
 * both directions: scrolling maps the first visible item back to a section by binary search, and
 * touching a symbol scrolls to that section's header. The current section index is shared state
 * read by the overlay header and the index bar.
 */
package io.github.minovel.contactlistview

import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.minovel.contactlistview.model.ContactListCursorInfo
import io.github.minovel.contactlistview.util.LazyListIndexTracker
import io.github.minovel.contactlistview.util.groupContacts
import io.github.minovel.contactlistview.util.trackItems
import kotlinx.coroutines.launch

/**
 * 通讯录列表视图
 *
 * @param T 通讯录联系人的数据类型
 * @param contactsList 通讯录联系人的数据
 * @param tag 用于计算索引栏索引的标签，例如 {it.name.first + "#"}
 * @param itemBuilder 通讯录联系人的列表项构建器
 * @param sticky 是否将通讯录头部固定到顶部
 * @param stickyHeaderHeight 通讯录头部的高度
 * @param stickyHeaderBuilder 通讯录头部的构建器
 * @param cursorContainerSize 索引栏光标容器的大小
 * @param cursorPositionedRight 索引栏光标位置的右边距
 * @param cursorBuilder 索引栏光标的构建器
 * @param indexBarPositionedRight 索引栏的右边距
 * @param indexBarSize 索引栏的大小
 * @param indexBarBoxDecorationBuilder 索引栏框的装饰构建器
 * @param indexBarTextStyleBuilder 索引栏文本样式的构建器
 * @param indexBarAlignment 索引栏的对齐方式
 * @param cursorAnimatedPositionedDurationMillis 索引栏光标动画持续时间（毫秒）
 * @param indexBarAnimatedContainerDurationMillis 索引栏容器动画持续时间（毫秒）
 * @param stickyHeaderAnimatedContainerDurationMillis 通讯录头部动画持续时间（毫秒）
 * @param startContent 起始内容构建器
 * @param endContent 结束内容构建器
 */
@Composable
fun <T> ContactListView(
    contactsList: List<T>,
    tag: (T) -> String,
    itemBuilder: @Composable (T) -> Unit,
    modifier: Modifier = Modifier,
    startContent: LazyListScope.() -> Unit = { },
    endContent: LazyListScope.() -> Unit = { },
    sticky: Boolean = true,
    stickyHeaderHeight: Dp = 32.dp,
    stickyHeaderBuilder: (@Composable (tag: String, pinned: Boolean) -> Unit)? = null,
    cursorContainerSize: Dp = 40.dp,
    cursorPositionedRight: Dp = 32.dp,
    cursorBuilder: (@Composable (String) -> Unit)? = null,
    indexBarPositionedRight: Dp = 4.dp,
    indexBarSize: Dp = 16.dp,
    indexBarBoxDecorationBuilder: (@Composable (isTouched: Boolean) -> Modifier)? = null,
    indexBarTextStyleBuilder: (@Composable (isTouched: Boolean) -> TextStyle)? = null,
    indexBarAlignment: Alignment? = null,
    indexBarItemAlignment: Alignment? = null,
    cursorAnimatedPositionedDurationMillis: Int = 0,
    indexBarAnimatedContainerDurationMillis: Int = 0,
    stickyHeaderAnimatedContainerDurationMillis: Int = 0,
    stickyHeaderPadding: ContactStickyHeaderPadding? = null,
    stickyHeaderBoxDecorationBuilder: (@Composable (isTouched: Boolean) -> Modifier)? = null,
    stickyHeaderTextStyleBuilder: (@Composable (isTouched: Boolean) -> TextStyle)? = null,
    stickyHeaderAlignment: Alignment? = null,
) {
    // Regrouping happens only when the list or the tag lambda changes by equality, so a caller
    // passing a new lambda instance on each recomposition regroups every time.
    val (contactModelList, symbols) = remember(contactsList, tag) {
        contactsList.groupContacts(tag)
    }

    // The same list state is both observed for the current section and driven by index bar
    // scrolls.
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // -1 means no section has been resolved yet, which keeps the overlay header hidden until the
    // first scroll emission.
    val currentSymbolIndex = remember {
        mutableIntStateOf(-1)
    }
    // Holds the touched symbol and touch offset; it is non-null only between a selection update
    // and the selection end.
    val cursorInfo = remember {
        mutableStateOf<ContactListCursorInfo?>(null)
    }
    // A fresh tracker is created when the grouping or the sticky flag changes, so stale indices
    // from an older layout are dropped.
    val indexTracker = remember(contactModelList, sticky) {
        LazyListIndexTracker()
    }
    // Wrapping the index in derivedStateOf means readers such as header items recompose only when
    // the index itself changes.
    val firstVisibleItemIndex by remember {
        derivedStateOf { listState.firstVisibleItemIndex }
    }

    // Restarts when the groups change, so the mapping always runs against the current sections.
    LaunchedEffect(listState, contactModelList) {
        snapshotFlow { listState.firstVisibleItemIndex }.collect { firstVisibleIndex ->
            if (indexTracker.sectionStartIndices.isEmpty()) {
                return@collect
            } // 如果 sectionStartIndices 为空，则返回

            // This is a floor search over the header indices, which must be ascending. With
            // headers at [2, 5, 9] and first visible 6, the search returns -3 and -(-3)-2 = 1,
            // i.e. section 1. With first visible 0, inside the start content, it gives -1, which
            // is clamped to 0. With first visible 12, inside the end content, it gives 2, the last
            // section.
            val symbolIndex = indexTracker.sectionStartIndices
                .binarySearch(firstVisibleIndex)
                .let { result ->
                    if (result < 0) {
                        (-result - 2).coerceAtLeast(0)
                    } else {
                        result
                    }
                }
                .coerceAtMost(indexTracker.sectionStartIndices.lastIndex)

            // Writing only on a real change avoids a redundant state write on every scroll frame
            // within one section.
            if (currentSymbolIndex.intValue != symbolIndex) {
                currentSymbolIndex.intValue = symbolIndex
            }
        }
    }

    // The overlay appears only after the section's own header has scrolled off. With section 1's
    // header at item 5, a first visible index of 5 shows the inline header, while 6 shows the
    // overlay.
    val showSticky = sticky && currentSymbolIndex.intValue in symbols.indices &&
            indexTracker.sectionStartIndices.getOrNull(currentSymbolIndex.intValue)
                ?.let { headerIndex -> firstVisibleItemIndex > headerIndex } == true

    // Children stack in order, so the overlay header, the cursor and the index bar draw on top of
    // the list.
    Box(modifier = modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                // 添加右侧内边距，为索引栏留出空间
                .padding(end = indexBarSize + indexBarPositionedRight + 8.dp),
            state = listState,
            flingBehavior = ScrollableDefaults.flingBehavior(),
        ) {
            // The content lambda can run again on any rebuild, so the tracker is cleared first;
            // otherwise indices from the previous pass would pile up.
            indexTracker.reset()

            // Start content is added through the tracker before any section, so its items count
            // toward the header positions.
            trackItems(indexTracker, startContent)

            contactModelList.forEachIndexed { outerIndex, contactListModel ->
                indexTracker.registerSectionHeader(outerIndex)
                // Keys are positional, not tag-based, so header state follows the section's place
                // in the list.
                item(key = "section_header_${outerIndex}") {
                    // A header counts as pinned only when the list has scrolled past it and the
                    // first visible row still belongs to its section.
                    val headerIndex = indexTracker.sectionStartIndices.getOrNull(outerIndex)
                    val isPinned =
                        sticky && headerIndex != null && firstVisibleItemIndex > headerIndex
                                && indexTracker.itemIndexToSection[firstVisibleItemIndex] == outerIndex
                    // A custom builder replaces the default header entirely, so the sticky header
                    // style parameters are then unused.
                    if (stickyHeaderBuilder != null) {
                        stickyHeaderBuilder(contactListModel.tag, isPinned)
                    } else {
                        ContactStickyHeader(
                            tag = contactListModel.tag,
                            isPinned = isPinned,
                            stickyHeaderHeight = stickyHeaderHeight,
                            stickyHeaderAnimatedContainerDurationMillis = stickyHeaderAnimatedContainerDurationMillis,
                            stickyHeaderPadding = stickyHeaderPadding,
                            stickyHeaderBoxDecorationBuilder = stickyHeaderBoxDecorationBuilder,
                            stickyHeaderTextStyleBuilder = stickyHeaderTextStyleBuilder,
                            stickyHeaderAlignment = stickyHeaderAlignment,
                        )
                    }
                }

                // Rows are registered after their header, matching the itemsIndexed call below, so
                // item indices map back to this section.
                indexTracker.registerContactItems(contactListModel.contacts.size, outerIndex)

                // Row keys are positional within the section, so reordering contacts reuses item
                // state by position.
                itemsIndexed(
                    items = contactListModel.contacts,
                    key = { innerIndex, _ -> "section_${outerIndex}_item_$innerIndex" },
                    itemContent = { _, contact -> itemBuilder(contact) }
                )
            }
            // End content comes after every section, which is why indices past the last header
            // resolve to the last section.
            trackItems(indexTracker, endContent)
        }
        if (showSticky) {
            // The index is within symbols because showSticky already checked it.
            val headerTag = symbols[currentSymbolIndex.intValue]
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .padding(end = indexBarSize + indexBarPositionedRight + 8.dp)
            ) {
                if (stickyHeaderBuilder != null) {
                    // The overlay always passes pinned as true, unlike the inline headers.
                    stickyHeaderBuilder(headerTag, true)
                } else {
                    ContactStickyHeader(
                        tag = headerTag,
                        isPinned = true,
                        stickyHeaderHeight = stickyHeaderHeight,
                        stickyHeaderAnimatedContainerDurationMillis = stickyHeaderAnimatedContainerDurationMillis,
                        stickyHeaderPadding = stickyHeaderPadding,
                        stickyHeaderBoxDecorationBuilder = stickyHeaderBoxDecorationBuilder,
                        stickyHeaderTextStyleBuilder = stickyHeaderTextStyleBuilder,
                        stickyHeaderAlignment = stickyHeaderAlignment,
                    )
                }
            }
        }
        // 光标
        ContactCursor(
            cursorInfo = cursorInfo.value,
            cursorContainerSize = cursorContainerSize,
            cursorPositionedRight = cursorPositionedRight,
            cursorBuilder = cursorBuilder,
            cursorAnimatedPositionedDurationMillis = cursorAnimatedPositionedDurationMillis,
            modifier = Modifier.fillMaxSize(),
        )

        // 索引栏
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd) // 确保在 Box 内靠右居中
                .fillMaxHeight()
                .padding(end = indexBarPositionedRight)
                .width(indexBarSize),
            contentAlignment = indexBarAlignment ?: Alignment.Center
        ) {
            // The bar does not set the selected index itself; it scrolls the list, and the
            // snapshotFlow above then updates currentSymbolIndex. Out-of-range touch indices are
            // ignored.
            ContactIndexBar(
                symbols = symbols,
                selectedIndex = currentSymbolIndex.intValue,
                onSelectionUpdate = { index, touchOffset ->
                    if (index in symbols.indices) {
                        // Updating the cursor state on every move makes the floating cursor follow
                        // the finger.
                        cursorInfo.value = ContactListCursorInfo(symbols[index], touchOffset)
                        indexTracker.sectionStartIndices.getOrNull(index)?.let { targetIndex ->
                            coroutineScope.launch {
                                // scrollToItem jumps without animation. Each update launches its
                                // own coroutine in the composition's scope, which is cancelled
                                // when this view leaves composition.
                                listState.scrollToItem(targetIndex)
                            }
                        }
                    }
                },
                onSelectionEnd = { cursorInfo.value = null },
                indexBarSize = indexBarSize,
                indexBarBoxDecorationBuilder = indexBarBoxDecorationBuilder,
                indexBarTextStyleBuilder = indexBarTextStyleBuilder,
                indexBarItemAlignment = indexBarItemAlignment,
                indexBarAnimatedContainerDurationMillis = indexBarAnimatedContainerDurationMillis,
            )
        }
    }
}
