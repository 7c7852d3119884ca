package app.log2

import app.log.LogScope
import app.log.LogSink
import app.log.LogContexts

/**
 * SinkPrinter wraps one LogSink; create picks the subclass from the sink's options, and print must
 * not let a sink's RuntimeException escape to the caller.
 */
abstract class SinkPrinter private constructor(
	val appender: LogSink
) {
	/**
	 * Implementations catch the sink's exceptions and report them instead of throwing.
	 */
	abstract fun print(scope: LogScope, event: LogEvent, message: String, stackTrace: Throwable?, vararg args: Any?)

	class SingleLinePrinter internal constructor(appender: LogSink) : SinkPrinter(appender) {
		override fun print(scope: LogScope, event: LogEvent, message: String, stackTrace: Throwable?, vararg args: Any?) {
			try {
				appender.write(scope, event, message, stackTrace, *args)
			} catch(t: RuntimeException) {
				// Only RuntimeException is caught here; an Error still reaches the caller.
				reportError(event, "Single line print error", t, args)
			}
		}

		override fun toString() = "Printer[$appender]"
	}

	class MultiLinePrinter(appender: LogSink, private val maxLength: Int) : SinkPrinter(appender) {
		override fun print(scope: LogScope, event: LogEvent, message: String, stackTrace: Throwable?, vararg args: Any?) {
			// pos lives outside the try so the error report can name the offset where printing
			// failed.
			var pos = 0
			try {
				val len = message.length
				var st: Throwable? = stackTrace
				while(pos < len) {
					// Each new line ends a line; the last line runs to the end of the message.
					var nextPos = message.indexOf('\n', pos)
					if(nextPos == -1) {
						nextPos = len
					}
					// A line longer than maxLength is cut into chunks, e.g. maxLength 4 and
					// "abcdefghij" writes "abcd", "efgh", "ij".
					do {
						// The length is capped to what is left, so that pos + maxLength cannot overflow.
						val subLen = nextPos.coerceAtMost(pos + maxLength.coerceAtMost(len - pos))
						// Each chunk is a separate write, so a sink sees one line at a time.
						appender.write(scope, event, message.substring(pos, subLen), st)
						st = null // Only the first part of the message printed includes the stack trace, if any.
						pos = subLen
					} while(pos < nextPos)
					// After the last line this moves pos past len, which also ends the outer loop;
					// a trailing new line thus prints no empty part.
					pos++ // Skip the new line character.
				}
			} catch(e: Exception) {
				// Any Exception stops the rest of the message; parts already written stay written.
				reportError(event, "Multiline print error ($pos)", e, args)
			}
		}

		override fun toString() = if(maxLength == Int.MAX_VALUE) "Printer[$appender; new-lines]" else "Printer[$appender; max-length: $maxLength; new-lines]"
	}

	class CompositePrinter(appender: LogSink) : SinkPrinter(appender) {
		/**
		 * create passes only Iterable sinks here; any other sink fails this cast.
		 */
		@Suppress("UNCHECKED_CAST")
		private val printers = (appender as Iterable<LogSink>).map {
			// Each child gets its own context and printer built once, so level checks per event
			// don't rebuild them.
			LogContexts.contextFor(it.options, null) to createPrinter(it)
		}

		override fun print(scope: LogScope, event: LogEvent, message: String, stackTrace: Throwable?, vararg args: Any?) = printers.forEach { (logContext, appender) ->
			if(logContext.isEnabledAt(event.priority)) {
				appender.print(scope, event, message, stackTrace, *args)
			}
		}

		override fun toString() = "CompositePrinter$printers"
	}

	companion object {
		/**
		 * Children get createPrinter, so an Iterable nested inside a composite is not composed
		 * again.
		 */
		fun create(appender: LogSink): SinkPrinter = when(appender) {
			is Iterable<*> -> CompositePrinter(appender)
			else -> createPrinter(appender)
		}

		private fun createPrinter(appender: LogSink): SinkPrinter {
			val options = appender.options
			// overrideLevel serves as the maximum chunk length here.
			val overrideNewLineLength = options.overrideLevel

			// We're writing a single line if
			// - we don't want any new lines (multi-line is disabled) and
			// - we don't want to override the "maximum message length".
			return if(overrideNewLineLength == null && !options.isEnabled) {
				SingleLinePrinter(appender)
			} else {
				// Int.MAX_VALUE means "split on new lines only", which toString reports without a
				// length.
				MultiLinePrinter(appender, overrideNewLineLength ?: Int.MAX_VALUE)
			}
		}

		/**
		 * message is the format and args fill it; extra args are ignored by String.format.
		 */
		private fun reportError(event: LogEvent, message: String, e: Exception?, args: Array<out Any?>) {
			// Errors are logged at level 3 through the shared logger, not through the sink that
			// failed.
			android.util.Log.d(event.className, String.format(message, *args), e)
		}
	}
}
