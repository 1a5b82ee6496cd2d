package io.github.minovel.contactlistview.model

import androidx.compose.ui.geometry.Offset

/** The cursor bubble's symbol and the centre it is drawn at, measured from the list view. */
data class ContactListCursorInfo(
    val title: String,
    val offset: Offset,
)
