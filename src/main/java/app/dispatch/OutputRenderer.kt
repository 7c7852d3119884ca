/*
 * Converts an Output either through its type's outputFrom or, for an Expandable with a builder,
 * through convertResult, turning any exception into a DetailedFailure that receives the output and
 * is raised.
 */
package app.dispatch

import io.renbeza.client.Output
import io.renbeza.client.OutputType

object OutputRenderer {

    /**
     * Converts the [Output] to the given [OutputType], raising a failure if the conversion fails.
     */
    fun <T> convert(type: OutputType<T>, output: Output, level: Int?, chunk: Int?, charset: String?, builder: OutputBuilder<T>? = null): T {

        val value = try {

            // chunk and charset only reach the outputFrom path.
            if (builder == null || output !is Expandable) {

                type.outputFrom(output, level, chunk, charset)

            } else {

                output.convertResult(builder, level)
            }
        }

        catch (e: Exception) {

            DetailedFailure(code = 320, detailedCode = 2000, error = e)
        }

        if (value is DetailedFailure) {

            value.value = output
            value.raiseFailureException()
        }

        @Suppress("UNCHECKED_CAST")
        return value as T
    }
}
