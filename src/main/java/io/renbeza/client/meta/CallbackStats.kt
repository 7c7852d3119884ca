package io.renbeza.client.meta

import io.renbeza.client.Output

/**
 * The statistics of the callbacks timed at one barrier ([name]): how many ran, how many deserve a
 * warning, on which threads, and their minimum, maximum, total and average time.
 */
interface CallbackStats : Output, Iterable<CallbackStat> {
    /**
     * The name of the barrier these stats cover. get(id) returns a list because one callback id
     * can be recorded more than once.
     */
    val name: String
    val limit: Long
    val count: Int
    val warn: Int
    val threads: Set<Long>
    val min: Long
    val max: Long
    val sum: Long
    val avg: Double

    fun immutable(): Boolean

    /**
     * The recorded stats of the callback with the given [id].
     */
    operator fun get(id: Int): List<CallbackStat> = filter { it.id == id }
}
