/*
 * Drives ContactListView through Compose UI tests on 26 sections of three contacts each, checking
 * grouping, index-bar taps and drags, the cursor bubble, highlighting that follows the scroll, and
 * pinned headers. One test also checks ContactIndexBar and ContactCursor on their own. Each view
 * test renders through show(), which fixes the view at 400.dp wide, and then finds nodes by text.
 * The same letter can be shown as a header, an index-bar entry and a cursor bubble at once, so the
 * helpers tell these apart by their left edge.
 */
package io.github.minovel.contactlistview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.minovel.contactlistview.model.ContactListCursorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class ContactListViewTest {
    @get:Rule
    val rule = createComposeRule()

    // 26 sections A-Z of three contacts each: the header of section s is list item 4 * s.
    private val alphabet = ('A'..'Z').flatMap { c -> (1..3).map { "$c$it" } }

    /**
     * The sticky and height lambdas are read inside the composition, so a test that backs them
     * with mutableStateOf recomposes the view when it changes that state.
     */
    private fun show(
        contacts: List<String> = alphabet,
        startContent: LazyListScope.() -> Unit = { },
        endContent: LazyListScope.() -> Unit = { },
        sticky: () -> Boolean = { true },
        stickyHeaderBuilder: (@Composable (String, Boolean) -> Unit)? = null,
        cursorBuilder: (@Composable (String) -> Unit)? = null,
        indexBarBoxDecorationBuilder: (@Composable (Boolean) -> Modifier)? = null,
        height: () -> Dp = { 600.dp },
    ) = rule.setContent {
        MaterialTheme {
            Box(Modifier.size(400.dp, height())) {
                ContactListView(
                    contactsList = contacts,
                    tag = { it.take(1) },
                    itemBuilder = { Text(it, Modifier.padding(16.dp)) },
                    startContent = startContent,
                    endContent = endContent,
                    sticky = sticky(),
                    stickyHeaderBuilder = stickyHeaderBuilder,
                    cursorBuilder = cursorBuilder,
                    indexBarBoxDecorationBuilder = indexBarBoxDecorationBuilder,
                )
            }
        }
    }

    /**
     * Root-relative bounds of every node showing exactly this text; an empty list means none is
     * composed, which tests use to assert absence.
     */
    private fun bounds(text: String): List<Rect> =
        rule.onAllNodesWithText(text).fetchSemanticsNodes().map { it.boundsInRoot }

    /** The header is drawn at the list's left, the index bar's letter at its right. */
    private fun header(text: String) = bounds(text).filter { it.left < 100f }

    /**
     * Picks the matching node farthest right, which is the index bar's entry when the same letter
     * is also shown as a header or bubble.
     */
    private fun barLetter(text: String): SemanticsNodeInteraction {
        val nodes = rule.onAllNodesWithText(text)
        return nodes[nodes.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.left }.index]
    }

    /** A header's text lies within the header's 32.dp height at the top of the list. */
    private fun assertAtTop(text: Rect) = assertTrue("${text.top}", text.top in 0f..32f)

    /**
     * onNodeWithText fails when more than one node matches, so this is only for texts shown once,
     * such as contact names.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * The list is found as the only node with a scroll-to-index action, and waiting for idle lets
     * later bounds reads see the settled scroll.
     */
    private fun scrollListTo(index: Int) {
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(index)
        rule.waitForIdle()
    }

    @Test
    fun groupsContactsIntoSectionsInTagOrderAndListsTheTagsInTheBar() {
        // The input is out of tag order and splits Amy from Ann, so the checked order can only
        // come from grouping.
        show(contacts = listOf("Cid", "Amy", "Bob", "Ann"))

        // single() also asserts that each header and contact is drawn exactly once on the list
        // side.
        val order = listOf(header("A"), bounds("Amy"), bounds("Ann"), header("B"), bounds("Bob"), header("C"), bounds("Cid"))
            .map { it.single().top }
        assertEquals(order.sorted(), order)
        val bar = listOf("A", "B", "C").map { barLetter(it).fetchSemanticsNode().boundsInRoot }
        // Bar entries stack top to bottom in the same A, B, C order as the sections.
        assertEquals(bar.map { it.top }.sorted(), bar.map { it.top })
        assertTrue(bar.all { it.left > 300f })
    }

    @Test
    fun tapOnALetterScrollsPastStartContentToItsHeaderAndEndContentFollowsTheLastSection() {
        // Three items precede the first section here, so header A is list item 3 and a tap must
        // skip past them.
        show(
            startContent = { item { Text("start") }; items(2) { Text("extra $it", Modifier.padding(16.dp)) } },
            endContent = { item { Text("end") } },
        )
        assertTrue(top("start") < header("A").single().top)

        // A click is a down and an up on M's bar entry, so the list jumps to M and the selection
        // ends.
        barLetter("M").performTouchInput { click() }
        rule.waitForIdle()
        assertAtTop(header("M").single())
        // A tap ends the selection at once: no bubble beside the header and the bar's letter.
        assertEquals(2, bounds("M").size)

        barLetter("Z").performTouchInput { click() }
        rule.waitForIdle()
        // Z3 is the last contact of the last section, and end content is declared after it, so it
        // lies below.
        assertTrue(top("Z3") < top("end"))
    }

    @Test
    fun dragShowsTheCursorClampsPastEitherEndAndHidesItOnRelease() {
        // The bubble's text is prefixed, so it never matches a header or bar letter.
        show(cursorBuilder = { Text("cursor $it") })
        val letter = barLetter("C").fetchSemanticsNode().boundsInRoot.center

        // A drag far below the bar's last entry must clamp to Z.
        rule.onRoot().performTouchInput { down(letter); moveTo(letter.copy(y = 5000f)) }
        rule.waitForIdle()
        rule.onNodeWithText("cursor Z").assertExists()

        // A drag far above clamps to A, and the list follows the held letter, bringing header A to
        // the top.
        rule.onRoot().performTouchInput { moveTo(letter.copy(y = -5000f)) }
        rule.waitForIdle()
        rule.onNodeWithText("cursor A").assertExists()
        assertAtTop(header("A").single())

        // Release ends the selection, so the bubble is removed.
        rule.onRoot().performTouchInput { up() }
        rule.waitForIdle()
        rule.onNodeWithText("cursor A").assertDoesNotExist()
    }

    @Test
    fun cursorBubbleIsCentredBesideTheHeldLetterAfterTheViewIsResized() {
        // Backed by state so that show()'s height lambda resizes the Box when it changes.
        var height by mutableStateOf(600.dp)
        show(height = { height })
        // A tap starts the bar's gesture handling and changes its highlighted letter, so the bar
        // recomposes before the resize.
        barLetter("B").performTouchInput { click() }
        rule.waitForIdle()
        height = 500.dp
        rule.waitForIdle()
        val letter = barLetter("C").fetchSemanticsNode().boundsInRoot

        // The test expects a 20 px move down from C's centre to land the held letter on D.
        rule.onRoot().performTouchInput { down(letter.center); moveTo(letter.center.copy(y = letter.center.y + 20f)) }
        rule.waitForIdle()
        val held = barLetter("D").fetchSemanticsNode().boundsInRoot
        // Of the D nodes, the bubble is the one right of the headers and left of the bar entry.
        val bubble = bounds("D").single { it.left > 100f && it.left < held.left }
        assertEquals(held.center.y, bubble.center.y, 3f)
    }

    @Test
    fun barHighlightsTheSectionAtTheTopAsTheListScrolls() {
        show(
            startContent = { items(3) { Text("extra $it", Modifier.padding(16.dp)) } },
            indexBarBoxDecorationBuilder = { selected -> if (selected) Modifier.testTag("selected") else Modifier },
        )
        val selected = { symbol: String -> rule.onNode(hasTestTag("selected") and hasAnyChild(hasText(symbol))) }

        // With three start items, section K (index 10) has its header at 3 + 4 * 10 = 43, so index
        // 45 is K2 and K is the section at the top.
        scrollListTo(3 + 4 * 10 + 2)
        selected("K").assertExists()

        // Start content lies before the first section, which stays highlighted there.
        scrollListTo(0)
        selected("A").assertExists()
    }

    @Test
    fun pinnedHeaderShowsOnceItsHeaderScrolledOffUnlessStickyIsOff() {
        var sticky by mutableStateOf(true)
        show(sticky = { sticky })

        // Without start content, K's header is item 40 and item 42 is K2; with that header
        // scrolled off, a pinned K must sit at the top.
        scrollListTo(4 * 10 + 2)
        assertAtTop(header("K").single())

        sticky = false
        // Item 50 is M2, with M's header above the viewport; none() also passes when no M header
        // is composed, and fails if a pinned M is drawn at or below the top.
        scrollListTo(4 * 12 + 2)
        assertTrue(header("M").none { it.top >= 0f })
    }

    @Test
    fun stickyHeaderBuilderReplacesTheHeaderAndGetsThePinnedState() {
        // The builder's text carries the pinned flag, so each state can be found by text.
        show(stickyHeaderBuilder = { tag, pinned -> Text(if (pinned) "$tag pinned" else "$tag header") })
        // Section A's header starts in place at the top of the list, so it is not pinned.
        rule.onNodeWithText("A header").assertExists()

        scrollListTo(4 * 10 + 2)
        assertAtTop(bounds("K pinned").single())
    }

    @Test
    fun indexBarReportsTheTouchedLetterAndCursorCentresOnItsOffsetOnTheirOwn() {
        // Holds the index and offset the bar reports for the latest touch.
        var touched: Pair<Int, Offset>? = null
        rule.setContent {
            MaterialTheme {
                Box(Modifier.size(200.dp)) {
                    ContactIndexBar(listOf("X", "Y", "Z"), -1, { index, offset -> touched = index to offset }, { }, 20.dp)
                    ContactCursor(ContactListCursorInfo("Q", Offset(0f, 150f)), 40.dp, 0.dp, modifier = Modifier.fillMaxSize())
                }
            }
        }

        rule.onNodeWithText("Y").performTouchInput { click() }
        rule.waitForIdle()
        assertEquals(1, touched!!.first)
        // The reported y must match Y's centre in root coordinates within 1 px.
        assertEquals(bounds("Y").single().center.y, touched.second.y, 1f)
        // The cursor centres its bubble on the given offset, so Q is drawn at y = 150 within 3 px.
        assertEquals(150f, bounds("Q").single().center.y, 3f)
    }

    @Test
    fun emptyContactsShowOnlyTheStartContent() {
        show(contacts = emptyList(), startContent = { item { Text("start") } })
        rule.onNodeWithText("start").assertExists()
        // With no contacts there are no sections, so neither a header nor a bar letter A is
        // composed.
        assertTrue(bounds("A").isEmpty())
    }
}
