package app.ipc.dispatch

import java.util.Objects

// Read-only list wrapper that delegates to an inner List
// and associates a ChunkRange with it.
class ReadOnlyList<T>(
    val list: List<T>,
    val chunkRange: ReadOnlyList.ChunkRange
) : List<T> {

    init {
        // Size delegates to the list, so this check never fails.
        if (list.size > size) {
            throw IllegalArgumentException("${list.size} > $size")
        }
    }

    override val size: Int get() = list.size

    override fun get(index: Int): T = list[index]
    override fun indexOf(element: T) = list.indexOf(element)
    override fun isEmpty() = list.isEmpty()
    override fun iterator() = list.iterator()
    override fun lastIndexOf(element: T) = list.lastIndexOf(element)
    override fun listIterator() = list.listIterator()
    override fun listIterator(index: Int) = list.listIterator(index)
    override fun subList(fromIndex: Int, toIndex: Int) = list.subList(fromIndex, toIndex)

    override fun contains(element: T) = list.contains(element)
    override fun containsAll(elements: Collection<T>) = list.containsAll(elements)

    override fun toString(): String = "$chunkRange=$list"

    override fun hashCode(): Int = Objects.hash(list, chunkRange)

    override fun equals(other: Any?): Boolean {
        if (other !is ReadOnlyList<*>) return false
        if (this === other) return true
        return chunkRange == other.chunkRange && list == other.list
    }

    /**
     * Chunk range metadata associated with this read-only list.
     * @property chunk Chunk index.
     * @property start Start of the chunk range.
     * @property limit End of the chunk range (null = start).
     * @property capped Whether the chunk is capped.
     * @property last Whether this is the last chunk.
     */
    open class ChunkRange(
        val chunk: Int,
        val start: Int,
        val limit: Int?,
        val capped: Boolean,
        last: Boolean,
        val kind: BundleSize? = null,
        val open: Boolean = true
    ) {
        /**
         * A capped range is always last, whatever was passed in.
         */
        val last: Boolean = last || capped
        /**
         * With no limit the range is empty: end equals start.
         */
        val end: Int = limit?.let { it } ?: start

        init {
            // Rejects a limit below start, e.g. start 5 with limit 3.
            if (start > end) {
                throw IllegalArgumentException("$start > $limit")
            }
        }

        /** Returns the signed chunk index based on the [open] flag. */
        val signedChunk: Int get() = if (open) chunk else -chunk

        /** Copy constructor. */
        constructor(other: ChunkRange) : this(
            other.chunk, other.start, other.limit, other.capped, other.last, other.kind, other.open
        )

        /** Advances to the next chunk with an optional kind override. */
        open fun advance(newKind: BundleSize?): ChunkRange {
            return if (last) {
                this
            } else {
                // The next chunk starts where this one ended, with an open limit; the last chunk
                // returns itself.
                ChunkRange(chunk + 1, end, null, capped, false, newKind ?: kind, open)
            }
        }

        /** The same range with the given kind; this when the kind is already [size]. */
        open fun adjust(size: BundleSize): ChunkRange =
            if (kind == size) this else ChunkRange(chunk, start, limit, capped, last, size, open)

        override fun equals(other: Any?): Boolean {
            if (other !is ChunkRange) return false
            if (this === other) return true
            // Kind is not compared, and limit only through end, so a null limit equals an explicit
            // limit equal to start.
            return chunk == other.chunk &&
                start == other.start &&
                end == other.end &&
                last == other.last &&
                capped == other.capped &&
                open == other.open
        }

        /**
         * Open is compared in equals but not hashed; equal ranges still hash alike.
         */
        override fun hashCode(): Int = Objects.hash(chunk, start, end, capped, last)

        override fun toString(): String {
            // A start of zero prints as a closed bracket, any other start as open.
            val bracket = if (start == 0) "[" else "]"
            val limitStr = limit?.let { "$it" } ?: "?"
            val closeBracket = if (capped) "*[" else if (last) "]" else "["
            return "($chunk=$bracket$start,$limitStr$closeBracket)"
        }
    }
}
