/*
 * Turns transactions, failures and collections of them into short log strings; outputFrom picks
 * the form by runtime type and calls itself for each collection element.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Output
import io.renbeza.client.OutputType
import io.renbeza.client.domain.Transaction

/** An output type rendering transactions, failures and collections of them as short strings in a logger. */
internal class TransactionOutputType : OutputType<String> {
    override fun outputFrom(output: Output?, depth: Int?, index: Int?, multiplex: String?): String? {
        return when {
            output == null -> null
            output is Transaction -> "#${index}=Transaction[${output.requestId} - " + (multiplex ?: "no tag") + "]"
            output is Failure -> "Failure[${output.requestId}]"
            // Each element gets its zero-based position as index, so a second Transaction renders
            // as "#1=Transaction[...]"; elements that are not Output, or render to null, fall back
            // to toString.
            output is Collection<*> -> output.mapIndexed { i: Int, o: Any? -> (o as? Output)?.let { outputFrom(it, depth, i, multiplex) } ?: o.toString() }.joinToString(", ")
            else -> output.toString()
        }
    }
}
