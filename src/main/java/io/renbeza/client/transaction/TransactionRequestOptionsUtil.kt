package io.renbeza.client.transaction

import io.renbeza.client.LocalisedText
import io.renbeza.client.LocalisedTextIds

/**
 * Sets the localised text with the given [id] of [LocalisedTextIds]; null removes it.
 */
operator fun TransactionRequestOptions.set(id: Int, text: LocalisedText?) {
    // An unknown id throws IllegalArgumentException, with the id prefixed by "!" as the message.
    require(id in LocalisedTextIds) { "!$id" }
    setText(id, text)
}
