package com.solralio.payment_sdk.scanner

import java.util.AbstractQueue
import java.util.LinkedList

/**
 * Queue of latest barcode scans.
 *
 * @property maxSize max size of queue
 */
internal class ResultQueue(val maxSize: Int) : AbstractQueue<QueueEntry>() {

    private val queue = LinkedList<QueueEntry>()

    /**
     * Determine if the barcode with the specified symbology is in the queue,
     * using the equals() method.
     *
     * @param element - the barcode with symbology.
     * @return true if the barcode with symbology is found in the queue.
     */
    override fun contains(element: QueueEntry): Boolean {
        // AbstractQueue resolves contains and remove through iterator, which walks the backing
        // list, so QueueEntry data-class equality decides the match.
        return super.contains(element)
    }

    /**
     * Returns the size of the queue.
     *
     * @return - the size of the queue.
     */
    override val size: Int
        get() = queue.size

    /**
     * Remove the entry from the queue.
     *
     * @param queueEntry - contains barcode and symbology.
     * @return true - if item is successfully removed.
     */
    override fun remove(queueEntry: QueueEntry): Boolean {
        return super.remove(queueEntry)
    }

    /**
     * Insert the specified element into this queue. When the queue is full,
     * the oldest entry is removed first.
     *
     * @param queueEntry - contains barcode and symbology.
     * @return true once the object is added; throws if queueEntry is null.
     */
    override fun offer(queueEntry: QueueEntry?): Boolean {
        // Nulls are refused, because poll and peek use null to mean the queue is empty.
        if (queueEntry == null)
            throw NullPointerException("Null entries are not allowed")
        else {
            // Evicting before adding keeps size at or below maxSize, dropping the oldest entry
            // first; a maxSize of zero or less never matches size, so nothing is evicted.
            if (size == maxSize) {
                queue.remove()
            }
            queue.add(queueEntry)
        }
        return true
    }

    /**
     * Returns an iterator over the elements in this queue.
     *
     * @return iterator over the elements in this queue.
     */
    override fun iterator(): MutableIterator<QueueEntry> {
        return queue.iterator()
    }

    /**
     * Returns but does not remove the first barcode in the queue
     *
     * @return returns the first entry in queue
     */
    override fun peek(): QueueEntry? {
        // Returns null rather than throwing on an empty queue, as the Queue contract expects of
        // peek.
        return if (queue.isEmpty()) null else queue.first
    }

    /**
     * Retrieves and removes the first barcode in this queue
     *
     * @return queueEntry or null if queue is empty.
     */
    override fun poll(): QueueEntry? {
        return if (queue.isEmpty()) null else queue.remove()
    }

    /**
     * Method to return the number of and values of queue entries of the latest entry.
     *
     * @param numMatch the number of entries to return where all entries have the
     *  same barcode as the latest entry. If [numMatch] such entries exist,
     *  returns the last [numMatch] of them.
     * @return empty list or list of the latest entry in the queue when
     *  [numMatch] barcodes of the same value match.
     */
    fun resultMatch(numMatch: Int): List<QueueEntry> {
        // The newest entry sits at the tail, since offer appends there and evicts from the head.
        val lastItem = queue.peekLast()
        queue.forEach { i ->
            val matchList = queue.filter { j ->
                j.barcode == i.barcode && lastItem?.barcode == j.barcode
            }
            if (matchList.size >= numMatch)
                // Slicing keeps the newest numMatch matches in queue order; with numMatch zero or
                // less the range is empty or invalid.
                return matchList.slice((matchList.size - numMatch)..(matchList.size - 1))
        }
        return listOf<QueueEntry>()
    }
}
