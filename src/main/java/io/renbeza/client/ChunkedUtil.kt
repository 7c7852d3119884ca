/*
 * Wraps collections as chunked lists, extracts a Chunk from chunk-bearing objects, and walks a
 * received list item by item. processChunks reads the list's own chunk and lets iterateChunks feed
 * each item to handle with a last-item flag and an index offset by the chunk's start.
 */
@file:JvmName("ChunkedUtil")

package io.renbeza.client

import app.dispatch.ReadOnlyChunkedList
import io.renbeza.client.ChunkedList.Chunk

fun <T : Any> Collection<T>.asChunked(
    chunkable: Chunkable,
    previousChunk: Chunk? = null,
    lastChunk: Chunk? = null,
    cappedHint: Boolean = false
): ChunkedList<T> {
    return ReadOnlyChunkedList.create(chunkable, this, previousChunk, lastChunk, cappedHint)
}

fun Any?.chunk(): Chunk? {
    return when (this) {
        null -> null
        is Chunk -> this
        is ChunkedList<*> -> this.chunk
        is ChunkedListAction<*> -> this.chunk
        else -> null
    }
}

private fun <T : Any> iterateChunks(
    chunkable: Chunkable,
    list: List<T>?,
    previousChunk: Chunk?,
    handle: (T, Boolean, Chunk?, Int) -> Boolean
): Boolean {
    if (list != null) {
        val self = list.size - 1
        val offset = if (previousChunk != null) previousChunk.start else 0
        if (self >= 0) {
            var x = 0
            while (x <= self) {
                // With a chunk starting at 100, the third item gets index 102.
                if (!handle(list[x], x == self, previousChunk, x + offset)) {
                    return true
                } else {
                    ++x
                }
            }
        }
        // After a full walk, including an empty list, the result is false only when a non-final
        // chunk exists and processChunk returns true for it.
        return !(previousChunk != null && !previousChunk.last && chunkable.processChunk(previousChunk))
    } else {
        return true
    }
}

fun <T : Any> Chunkable.processChunks(
    list: List<T>?,
    handle: (T, Boolean, Chunk?, Int) -> Boolean
): Boolean {
    return iterateChunks(
        this,
        list,
        list.chunk(),
        handle
    )
}

fun <T : Any> Chunkable.processChunks(
    list: List<T>?,
    handle: (T, Boolean, Chunk?) -> Boolean
): Boolean {
    return processChunks(list) { item, last, chunk, _ -> handle(item, last, chunk) }
}
