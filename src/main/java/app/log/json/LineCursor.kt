/*
 * Tracks an inclusive range of lines in a source, together with a read position and an optional
 * reader, and carves that range into sub-cursors. split and subRange hand the reader to the new
 * cursor and null it here, so only the newest cursor holds it and can close it.
 */
package app.log.json

import java.io.BufferedReader
import java.io.IOException
import java.util.Objects

internal class LineCursor(
        val source: String,
        val start: Int = 1,
        val end: Int = 200
) {

    var reader: BufferedReader? = null

    var position = 0

    /**
     * The range is inclusive, so the default 1 to 200 gives 200.
     */
    val count = end - start + 1

    fun subRange(start: Int, count: Int): LineCursor {
        val skipped = position
        return split(start = this.start + start, count = count).also {
            it.position = skipped + start
        }
    }

    fun close() = try {
        val reader = reader
        if (reader != null) {
            // The field is cleared before closing, so a second call returns false.
            this.reader = null
            reader.close()
            true
        } else {
            false
        }
    } catch (e: IOException) {
        false
    }

    fun split(start: Int = this.start, count: Int): LineCursor {
        return LineCursor(source, start, start + count - 1).also {
            it.reader = reader
            it.position = position
            reader = null
        }
    }

    fun newList(): MutableList<String> {
        // An end below start - 1 makes count negative, and ArrayList then throws
        // IllegalArgumentException.
        return ArrayList(count)
    }

    override fun equals(other: Any?): Boolean {
        // Equality ignores reader and position, which matches hashCode.
        return other is LineCursor &&
                (other === this ||
                source == other.source &&
                start == other.start &&
                end == other.end)
    }

    override fun hashCode(): Int {
        return Objects.hash(source, start, end)
    }

    override fun toString(): String {
        return "[$start, $end]"
    }

}
