package io.github.minovel.contactlistview.model

/** One section of the list: its tag and the contacts under it. */
data class ContactListModel<T>(
    val tag: String,
    val contacts: List<T>,
)
