package io.renbeza.client.domain

import android.os.PersistableBundle
import io.renbeza.client.Output
import java.util.Locale

/**
 * The receipt of a transaction, in the card holder's [locale].
 */
interface Receipt : Output {
    val requestId: String
    val locale: Locale
    val scheme: Scheme
    val receiptId: ReceiptId
    val posData: PersistableBundle?

    /**
     * The receipt as text, [width] characters wide, with or without its metadata, with blocks
     * divided by lines of [separator].
     */
    fun format(width: Int = 24, includeMetadata: Boolean = true, separator: Char? = '-'): String
}
