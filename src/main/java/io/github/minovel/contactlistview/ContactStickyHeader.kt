/*
 * Draws one section header of the contact list: a full-width box of animated height holding the
 * tag text. The isPinned flag drives the default shadow and is also passed to any caller-supplied
 * decoration or text-style builder, so the header can restyle while pinned. Every optional
 * argument left null falls back to a Material theme value or a fixed default.
 */
package io.github.minovel.contactlistview

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun ContactStickyHeader(
  tag: String,
  isPinned: Boolean,
  stickyHeaderHeight: Dp,
  stickyHeaderAnimatedContainerDurationMillis: Int = 0,
  stickyHeaderPadding: ContactStickyHeaderPadding? = null,
  stickyHeaderBoxDecorationBuilder: (@Composable (Boolean) -> Modifier)? = null,
  stickyHeaderTextStyleBuilder: (@Composable (Boolean) -> TextStyle)? = null,
  stickyHeaderAlignment: Alignment? = null,
  modifier: Modifier = Modifier,
) {
  val scheme = MaterialTheme.colorScheme
  val typography = MaterialTheme.typography

  // A duration of 0 selects snap, so a new height applies at once; any other value tweens over
  // that many milliseconds, e.g. 300 animates over 300 ms.
  val height by
    animateDpAsState(
      targetValue = stickyHeaderHeight,
      animationSpec =
        if (stickyHeaderAnimatedContainerDurationMillis == 0) {
          snap()
        } else {
          tween(stickyHeaderAnimatedContainerDurationMillis)
        },
      label = "stickyHeaderHeight",
    )

  val paddingModifier =
    stickyHeaderPadding?.let {
      // With ContactStickyHeaderPadding(null, 4.dp, null, null) this yields start 16.dp, top 4.dp,
      // end and bottom 0.dp; with no config at all, only start gets 16.dp.
      Modifier.padding(start = it.start ?: 16.dp, top = it.top ?: 0.dp, end = it.end ?: 0.dp, bottom = it.bottom ?: 0.dp)
    } ?: Modifier.padding(start = 16.dp)

  val defaultDecoration =
    Modifier.background(scheme.surface)
      .then(if (isPinned) Modifier.shadow(elevation = 16.dp, ambientColor = scheme.surfaceContainerHighest, spotColor = scheme.surfaceContainerHighest) else Modifier)
  // A builder replaces the whole default, so a custom decoration loses the surface background and
  // the pinned shadow unless it adds them itself.
  val boxModifier = stickyHeaderBoxDecorationBuilder?.invoke(isPinned) ?: defaultDecoration

  // Padding is chained after the decoration, so the background and shadow cover the full box while
  // only the text is inset.
  Box(
    modifier = modifier
      .fillMaxWidth()
      .height(height)
      .then(boxModifier)
      .then(paddingModifier),
    contentAlignment = stickyHeaderAlignment ?: Alignment.CenterStart,
  ) {
    // The default is bodySmall made SemiBold; a builder result replaces it entirely.
    val textStyle = stickyHeaderTextStyleBuilder?.invoke(isPinned) ?: typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
    Text(text = tag, style = textStyle)
  }
}
