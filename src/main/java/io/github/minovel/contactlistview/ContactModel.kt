package io.github.minovel.contactlistview

/** A contact as [ActionPaneBuilder] receives it. */
class ContactModel
