/*
 * Declares the callback signatures, enums and plain value holders for the contact list; none of
 * these types carry behaviour. ContactStickyHeaderPadding is read by ContactStickyHeader, which
 * fills each null side with a default.
 */
package io.github.minovel.contactlistview

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Callback that receives an Int, the pane side and the contact, and returns nothing.
 */
typealias ActionPaneBuilder = (Int, ActionPaneType, ContactModel) -> Unit

/**
 * Receives an Int and the contact; a null result is allowed.
 */
typealias ContactItemSubtitleBuilder = (Int, ContactModel) -> String?

enum class ActionPaneType { START, END }

enum class ScrollDirection { Horizontal, Vertical }

data class ActionPaneState(
  val animatedOffsetDp: Dp,
  val spacerWidthDp: Dp,
  val primaryBackground: Color,
  val primaryForeground: Color,
  val secondaryBackground: Color,
  val secondaryForeground: Color,
)

/**
 * A null side is not zero: ContactStickyHeader uses 16.dp for start and 0.dp for each other side.
 */
data class ContactStickyHeaderPadding(
  val start: Dp?,
  val top: Dp?,
  val end: Dp?,
  val bottom: Dp?,
)

/**
 * Unlike padding, iconButtonSize is a plain Int rather than a Dp.
 */
data class ContactSearchableConfig(
  val padding: Dp = 0.dp,
  val showInitialsStripeWhenNoResults: Boolean = false,
  val indicatorText: String? = null,
  val inputDecoration: TextFieldDecoration = TextFieldDecoration(),
  val iconButtonSize: Int = 56,
  val inputBorder: Border = Border.none,
  val fillColor: Color? = null,
  val closeIfEmptyOnLostFocus: Boolean = false,
  val autoDismissWhenScrolling: Boolean = false,
)

data class TextFieldDecoration(
  val contentPadding: Dp = 10.dp,
  val fillColor: Color? = null,
  val enabledBorder: Border = Border.none,
  val focusedBorder: Border = Border.none,
)
