package io.renbeza.client.domain

import io.renbeza.client.Output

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
}
