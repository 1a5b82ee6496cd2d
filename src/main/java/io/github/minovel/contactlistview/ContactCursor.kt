/*
 * Draws a floating index cursor that follows a vertical position. The center y of
 * cursorInfo.offset becomes a top offset, which animateDpAsState animates before it is applied.
 * The cursor is also shifted left by the right inset. It then shows either caller content built
 * from the title or a default rounded primary-colored box. When cursorInfo is null, nothing is
 * drawn.
 */
package io.github.minovel.contactlistview

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import io.github.minovel.contactlistview.model.ContactListCursorInfo
import kotlin.math.roundToInt

/**
 * Index cursor.
 *
 * Feature notes:
 * - Displays the title of [ContactListCursorInfo], vertically centered on its offset.
 * - Supports Y-axis offset animation via [cursorAnimatedPositionedDurationMillis].
 * - Allows fully custom cursor content with [cursorBuilder].
 */
@Composable
fun ContactCursor(
    cursorInfo: ContactListCursorInfo?,
    cursorContainerSize: Dp,
    cursorPositionedRight: Dp,
    cursorBuilder: @Composable ((String) -> Unit)? = null,
    cursorAnimatedPositionedDurationMillis: Int = 0,
    modifier: Modifier = Modifier,
) {
    // Because this returns before animateDpAsState is called, a cursor that reappears starts its
    // animation state fresh at its first target.
    if (cursorInfo == null) return
    val colorScheme = MaterialTheme.colorScheme
    val textTheme = MaterialTheme.typography
    val density = LocalDensity.current
    val cursorContainerSizePx = with(density) { cursorContainerSize.toPx() }

    // Convert the cursor's center point into its top offset.
    val positionY = cursorInfo.offset.y - cursorContainerSizePx / 2
    // For example, with offset.y = 300 px, a 40dp container and density 2 (80 px), positionY is
    // 260 px, which converts to 130dp.
    val targetTopPadding = with(density) {
        positionY.roundToInt().toDp()
    }

    // Convert the right inset and animate the top position before applying the offsets.
    val spaceRightPx = density.run { cursorPositionedRight.roundToPx() }
    // A duration of 0 selects snap, so the cursor jumps at once; any other value eases over that
    // many milliseconds.
    val animatedTopPadding by animateDpAsState(
        targetValue = targetTopPadding,
        animationSpec = if (cursorAnimatedPositionedDurationMillis == 0) {
            snap()
        } else {
            tween(durationMillis = cursorAnimatedPositionedDurationMillis)
        },
        label = "cursorTop",
    )
    Box(
        modifier = modifier
            .offset {
                // The animated value is read inside the placement lambda, so each animation frame
                // only moves the box.
                IntOffset(
                    x = 0,
                    y = animatedTopPadding.roundToPx()
                )
            }
            .offset(x = with(density) { (-spaceRightPx).toDp() }),
        contentAlignment = Alignment.TopEnd,
    ) {
        // A non-null builder returns Unit, so the elvis fallback runs only when cursorBuilder is
        // null.
        cursorBuilder?.invoke(cursorInfo.title) ?: Box(
            modifier = Modifier
                .size(cursorContainerSize)
                .background(
                    color = colorScheme.primary,
                    shape = RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = cursorInfo.title,
                color = colorScheme.onPrimary,
                style = textTheme.titleMedium
            )
        }
    }
}
