@file:JvmMultifileClass
@file:JvmName("ClientUtil")

package io.renbeza.client

import io.renbeza.client.domain.available

/**
 * This string, or the value of [block] when the string is blank, null or "N/A".
 */
fun String?.ifNotAvailable(block: () -> String?): String? = if (this.available()) this else block()

/**
 * The value of [block] for this string, or null when the string is blank, null or "N/A".
 */
fun <R> String?.ifAvailable(block: (String) -> R): R? = if (this.available()) block(this!!) else null
