package io.renbeza.client.domain

import android.os.PersistableBundle
import io.renbeza.client.Output
import java.util.Locale

/**
 * The receipt of a transaction, in the card holder's [locale].
 */
interface Receipt : Output {
    /**
     * Non-null here, unlike Transaction's requestId.
     */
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

    /** The keys of the receipt fields, in the order the receipt prints them. */
    object Keys {
        /**
         * The order is the order the receipt prints its fields. Reordering this list changes the
         * printed layout for code that follows it.
         */
        val fields: List<String> = listOf("DATE", "TIME", "TYPE", "AMOUNT", "PIN_USED", "CARD_NAME", "PSN",
            "CARD_SCHEME", "PARTIAL_PAN", "TERM", "STAN", "AI", "AMN", "TCC", "MN", "ATC", "AED", "AID", "SVPA",
            "ARC", "AC", "AUTH_CODE", "AUTH_RESULT")
    }
}
