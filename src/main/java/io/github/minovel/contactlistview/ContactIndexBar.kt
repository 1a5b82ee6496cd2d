/*
 * Draws a vertical column of square symbol cells and turns taps and vertical drags on it into
 * index selections. Every gesture passes the pointer's local y to handleSelection, which picks a
 * cell and reports its index with the cell's vertical center, measured from the bar's parent. Taps
 * end the selection at once, while drags end it on release or cancel. The caller holds the
 * selection and passes it back as selectedIndex to highlight a cell. The layout callback stores
 * the bar's top in parentTop, which the gesture handlers add to each reported center.
 */
package io.github.minovel.contactlistview

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/**
 * selectedIndex is only compared for equality, so a value outside the list, such as -1, highlights
 * no cell.
 */
@Composable
fun ContactIndexBar(
    symbols: List<String>,
    selectedIndex: Int,
    onSelectionUpdate: (Int, Offset) -> Unit,
    onSelectionEnd: () -> Unit,
    indexBarSize: Dp,
    indexBarBoxDecorationBuilder: (@Composable (Boolean) -> Modifier)? = null,
    indexBarTextStyleBuilder: (@Composable (Boolean) -> TextStyle)? = null,
    indexBarItemAlignment: Alignment? = null,
    indexBarAnimatedContainerDurationMillis: Int = 0,
    modifier: Modifier = Modifier
) {
    val colorScheme = MaterialTheme.colorScheme
    val density = LocalDensity.current
    // Remembered, so the running gesture blocks read the latest value after a recomposition. Only
    // they read it, so updating it never recomposes. It stays 0 until the first layout pass.
    var parentTop by remember { mutableFloatStateOf(0f) }

    val indexBarModifier = modifier
        .onGloballyPositioned { coordinates ->
            parentTop = coordinates.positionInParent().y
        }
        .pointerInput(symbols, indexBarSize) {
            // A tap sends one update and then ends the selection straight away, so callers see
            // update followed by end.
            detectTapGestures(
                onTap = { point ->
                    handleSelection(
                        symbols = symbols,
                        density = density,
                        parentTop = parentTop,
                        onSelectionUpdate = onSelectionUpdate,
                        indexBarSize = indexBarSize,
                        localY = point.y
                    )
                    onSelectionEnd()
                }
            )
        }
        .pointerInput(symbols, indexBarSize) {
            // Drag start reports the cell under the touch-down point, and each move reports again;
            // both release and cancel call onSelectionEnd.
            detectVerticalDragGestures(
                onDragStart = { point ->
                    handleSelection(
                        symbols = symbols,
                        density = density,
                        parentTop = parentTop,
                        onSelectionUpdate = onSelectionUpdate,
                        indexBarSize = indexBarSize,
                        localY = point.y
                    )
                },
                onDragEnd = onSelectionEnd,
                onDragCancel = onSelectionEnd,
                onVerticalDrag = { change, _ ->
                    handleSelection(
                        symbols = symbols,
                        density = density,
                        parentTop = parentTop,
                        onSelectionUpdate = onSelectionUpdate,
                        indexBarSize = indexBarSize,
                        localY = change.position.y
                    )
                }
            )
        }

    Column(
        modifier = indexBarModifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        symbols.forEachIndexed { index, symbol ->
            val isSelected = selectedIndex == index
            // Called once per cell, so each cell keeps its own animation state. A duration of 0
            // uses snap, which jumps to the new color without animating.
            val backgroundColor by animateColorAsState(
                targetValue = if (isSelected) colorScheme.primary else Color.Transparent,
                animationSpec = if (indexBarAnimatedContainerDurationMillis == 0) {
                    snap()
                } else {
                    tween(durationMillis = indexBarAnimatedContainerDurationMillis)
                },
                label = "indexBarBackground"
            )

            // A custom builder replaces the default circle background, so the animated color is
            // not used in that case.
            val boxModifier = indexBarBoxDecorationBuilder?.invoke(isSelected)
                ?: Modifier.background(backgroundColor, CircleShape)

            val textStyle = indexBarTextStyleBuilder?.invoke(isSelected)
                ?: TextStyle(
                    color = if (isSelected) colorScheme.onPrimary else colorScheme.onSurface,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold
                )

            // The y-to-index mapping assumes the cells are stacked with no gaps from the bar's top
            // and are each indexBarSize tall, the same size handleSelection divides by.
            Box(
                modifier = Modifier
                    .width(indexBarSize)
                    .height(indexBarSize)
                    .then(boxModifier),
                contentAlignment = indexBarItemAlignment ?: Alignment.Center
            ) {
                Text(
                    text = symbol,
                    style = textStyle
                )
            }
        }
    }
}

/**
 * Maps a local y position to a symbol index and reports it together with the
 * vertical center of that item, measured from the bar's parent.
 */
private fun handleSelection(
    symbols: List<String>,
    density: Density,
    parentTop: Float,
    onSelectionUpdate: (Int, Offset) -> Unit,
    indexBarSize: Dp,
    localY: Float
) {
    // Without this return, an empty list would give the range 0..-1, and coerceIn throws on an
    // empty range.
    if (symbols.isEmpty()) return

    val itemSizePx = with(density) { indexBarSize.toPx() }
    // Example: with 20 px cells, a y of 47 gives 2.35, so index 2. Dragging above the bar
    // truncates toward zero, giving 0. A y below the last cell clamps to the last index.
    val index = (localY / itemSizePx).toInt().coerceIn(symbols.indices)
    // Example: with parentTop 100, index 2 and 20 px cells, the center is 100 + 40 + 10 = 150.
    val selectedDy = parentTop + index * itemSizePx + itemSizePx / 2f
    onSelectionUpdate(index, Offset(0f, selectedDy))
}
