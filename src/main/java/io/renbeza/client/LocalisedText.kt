package io.renbeza.client

/**
 * A text that the Renbeza app shows for one of the [LocalisedTextIds]: a [title] and its [text],
 * in which `@{name}` stands for a value of the request, e.g. `@{amount}`.
 */
class LocalisedText(val title: String, val text: String) {
    /**
     * Title and text joined by a colon, e.g. "Paid: @{amount}".
     */
    override fun toString(): String = "$title: $text"
}

fun textOf(title: String, text: String): LocalisedText = LocalisedText(title, text)
