package io.renbeza.client.domain;

import io.renbeza.client.Output;

/**
 * A batch within which transactions are grouped.
 *
 * @see Transaction
 */
public interface Batch extends Output, Comparable<Batch> {

    /**
     * The date of this batch.
     *
     * @return The batch date.
     */
    long getDate();

}
