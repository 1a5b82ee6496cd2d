package io.github.minovel.contactlistview

/** An input border of [ContactSearchableConfig] and [TextFieldDecoration]. */
class Border {
    companion object {
        /** No border. */
        val none = Border()
    }
}
