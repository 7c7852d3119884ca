/*
 * Formats log values for an output type: Output values render via toOutput, other values via
 * toString, and collection brackets are dropped for chunked lists and become newline separators
 * for CSV.
 */
package app.log.json

import app.dispatch.ReadOnlyChunkedList
import app.log.LogContext
import app.log.LogFormatter
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate

internal class OutputFormatter(private val type: OutputType<*>) : LogFormatter {

    override fun formatMessage(context: LogContext, priority: Int, tag: String, value: Any, throwable: Boolean, size: Int?): String {
        // Falls back to toString when the value isn't an Output or toOutput yields null.
        return (value as? Output)?.run { toOutput(type, size, priority, tag) }?.toString() ?: value.toString()
    }

    override fun getBrackets(value: Collection<*>): Triple<String, String, String>? {
        return if (value is ReadOnlyChunkedList<*>) {
            null
        } else if (type.delegate() == OutputTypes.CSV) {
            Triple("", "", "\n")
        } else {
            super.getBrackets(value)
        }
    }

    override fun toString(): String {
        return type.toString()
    }
}
