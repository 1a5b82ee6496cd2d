package io.github.minovel.contactlistview.util

import io.github.minovel.contactlistview.model.ContactListModel

/**
 * Groups contacts into one section per distinct tag, in tag order, each keeping the input order of
 * its contacts. Also returns the sections' tags in that same order, for the index bar.
 */
internal fun <T> List<T>.groupContacts(tag: (T) -> String): Pair<List<ContactListModel<T>>, List<String>> {
    val models = groupBy(tag).toSortedMap().map { (key, contacts) -> ContactListModel(key, contacts) }
    return models to models.map { it.tag }
}
