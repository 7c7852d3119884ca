/*
 * Renders a log argument for java.util.Formatter. A collection that the collection style gives
 * brackets for is printed between them, with each element formatted on its own and its index
 * passed as extras; any other value is formatted once. Each piece goes through LogFormat.format,
 * then precision truncation, the case flags and space padding to width.
 */
package app.log2

import app.log.LogFormatter
import java.util.Formattable
import java.util.FormattableFlags
import java.util.Formatter

class FormattedValue(
	private val converter: Leveler,
	private val index: Int,
	private val pattern: String,
	private val collectionStyle: LogFormatter,
	private val value: Any?
) : Formattable {
	private fun appendFormatted(item: Any?, formatter: Formatter, flags: Int, width: Int, precision: Int, extras: Int?) {
		val lowercase = flags and FormattableFlags.ALTERNATE == FormattableFlags.ALTERNATE
		var s = LogFormat.format(collectionStyle, converter, item, index, pattern, lowercase, extras) ?: "null"
		// Precision caps the length and makes a star the last character: with precision 5,
		// "abcdefg" and "abcde" both become "abcd*".
		if(precision != -1 && s.length >= precision) {
			s = "${s.substring(0, precision - 1)}*"
		}
		if(flags and FormattableFlags.UPPERCASE == FormattableFlags.UPPERCASE) {
			// The # flag also asks LogFormat for lowercase, so %#S yields lower case instead of
			// upper.
			s = if(lowercase) s.lowercase(formatter.locale()) else s.uppercase(formatter.locale())
		}

		val sb = StringBuilder(s)
		if(sb.length < width) {
			val left = flags and FormattableFlags.LEFT_JUSTIFY == FormattableFlags.LEFT_JUSTIFY
			for(i in 0 until width - sb.length) {
				if(left) {
					sb.append(' ')
				} else {
					sb.insert(0, ' ')
				}
			}
		}
		formatter.format("%s", sb)
	}

	override fun formatTo(formatter: Formatter, flags: Int, width: Int, precision: Int) {
		when(val v = value) {
			is Collection<*> -> collectionStyle.getBrackets(v)?.let { (prefix, suffix, entrySeparator) ->
				formatter.format(prefix)
				v.forEachIndexed { index, any ->
					if(index > 0) {
						formatter.format(entrySeparator)
					}
					appendFormatted(any, formatter, flags, width, precision, index)
				}
				formatter.format(suffix)
			} ?: appendFormatted(v, formatter, flags, width, precision, null)
			else -> appendFormatted(v, formatter, flags, width, precision, null)
		}
	}

	override fun toString(): String {
		return value?.toString() ?: "null"
	}
}
