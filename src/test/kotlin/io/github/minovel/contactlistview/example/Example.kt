/*
 * Opens a desktop Compose window showing a sample ContactListView of first names grouped by first
 * letter, with every optional setting left at its default.
 */
package io.github.minovel.contactlistview.example

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import io.github.minovel.contactlistview.ContactListView

/**
 * Names are not sorted within a letter, and grouping keeps input order, so Alice is listed before
 * Aaron under A.
 */
private val names = listOf(
    "Alice", "Aaron", "Bella", "Brian", "Carla", "Chris", "Diana", "David", "Ethan", "Emma",
    "Fiona", "Frank", "Grace", "George", "Hannah", "Henry", "Isla", "Ivan", "Jack", "Julia",
    "Karl", "Kate", "Liam", "Lucy", "Mia", "Max", "Nora", "Noah", "Olga", "Oscar", "Paul",
    "Penny", "Quinn", "Rosa", "Ryan", "Sara", "Sam", "Tina", "Tom", "Uma", "Victor", "Wendy",
    "Xena", "Yara", "Zoe",
)

fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "ContactListView") {
        MaterialTheme {
            Surface {
                ContactListView(
                    contactsList = names,
                    tag = { it.first().toString() },
                    itemBuilder = { Text(it, Modifier.padding(16.dp)) },
                )
            }
        }
    }
}
