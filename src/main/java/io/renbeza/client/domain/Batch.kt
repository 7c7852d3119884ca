package io.renbeza.client.domain

import io.renbeza.client.Output
import java.util.Currency

/**
 * A batch within which transactions are grouped.
 *
 * @see Transaction
 */
interface Batch : Output, Comparable<Batch> {

    /**
     * The date of this batch.
     */
    val date: Long

    /** The number of this batch. */
    val batchNumber: String

    /** The type of this batch. */
    val batchType: BatchType

    /** The currency of the transactions of this batch. */
    val currency: Currency

    /** The total amount of this batch. */
    val amount: Amount

    /** The total of the tips in this batch, or null if not reported. */
    val tips: Amount? get() = null

    /** The total of the surcharges in this batch, or null if not reported. */
    val surcharges: Amount? get() = null
}
