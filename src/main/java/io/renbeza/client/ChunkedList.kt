/*
 * A List and Output that also exposes its Chunk, which may be null.
 */
package io.renbeza.client

interface ChunkedList<T> : List<T>, Output {

    val chunk: Chunk?

    interface Chunk : Comparable<Chunk?> {

        val chunk: Int

        val start: Int

        val end: Int

        val last: Boolean

        val capped: Boolean
    }
}
