/*
 * Renders the list that the converter extracts from a value as a bracketed sample of its first and
 * last elements joined by "..". It falls back to the value's toString, giving "null" for null,
 * when superFormatter is false or the converter returns null.
 */
package app.log.json

import app.log.LogContext
import app.log.LogFormatter

@Suppress("UNCHECKED_CAST")
internal class ArrayFormatter(
        limit: Int = 4,
        private val converter: (Any?) -> List<Any?>?
) : LogFormatter {
    /**
     * Odd limits are raised by one and anything below 4 becomes 4, so 5 gives 6 and 2 gives 4.
     */
    private val limit: Int = (if (limit % 2 == 1) limit + 1 else limit).coerceAtLeast(4)

    override fun formatMessage(source: LogContext, level: Int, message: String, value: Any?, superFormatter: Boolean, timeoutMillis: Int?): String {
        if (superFormatter) {
            val list = converter(value)
            if (list != null) {
                val size = list.size
                var left = "["
                // Half the capped size is kept from each end, the head taking any odd middle
                // element. With limit 4 and 10 elements, the
                // output is "[a,b,..,i,j]".
                val pairs = size.coerceAtMost(limit) / 2
                // Long lists get their length as a prefix: with limit 4, 12 elements give
                // "12:[a,b,..,k,l]", while 11 elements get no prefix.
                if (size >= limit * 3) {
                    left = "$size:["
                }
                val sb = StringBuilder(left)
                repeat(size.coerceAtMost(limit) - pairs) {
                    sb.append(list[it])
                    sb.append(",")
                }
                // The marker is written even when nothing is left out, so an empty list gives
                // "[..]".
                sb.append("..")
                repeat(pairs) {
                    sb.append(",")
                    sb.append(list[size - pairs + it])
                }
                sb.append("]")
                return sb.toString()
            }
        }
        return value.toString()
    }

    override fun toString(): String {
        return "[$limit]"
    }

}
