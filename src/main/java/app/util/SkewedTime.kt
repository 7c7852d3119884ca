/*
 * Ties a timestamp from another clock, time, to the local clock reading referenceMillis taken when
 * that timestamp was known. Later local readings can then be mapped onto that clock, and the
 * offset between the two can be printed. Equality and hashing use only the label.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class SkewedTime(private val label: String, val time: Long, val referenceMillis: Long) {
	constructor(label: String, time: Long) : this(label, time, System.currentTimeMillis())

	val defaultTimeZone get() = TimeZone.getDefault()!!

	fun toElapsedMillis(l: Long) = (l - referenceMillis).coerceAtLeast(0L)

	fun skewIn(unit: TimeUnit = TimeUnit.MILLISECONDS) = unit.convert(time - referenceMillis, TimeUnit.MILLISECONDS)

	/**
	 * With time 10000, reference 4000 and a local now of 7000, 3000 ms have elapsed, so the result
	 * is 13000; local readings before the reference count as zero elapsed.
	 */
	fun toTimestamp(l: Long = System.currentTimeMillis()) = toElapsedMillis(l) + time

	fun withReference(l: Long): SkewedTime = if(l == referenceMillis) { this } else {
		SkewedTime(label, time, l)
	}

	override fun equals(other: Any?): Boolean {
		if(other !is SkewedTime) {
			return false
		}
		if(other === this) {
			return true
		}
		return label == other.label
	}

	override fun hashCode(): Int = label.hashCode()

	/** Formats [time], the label if it differs from that, and the skew to [referenceMillis] if there is any. */
	fun formatWithSkew(unit: TimeUnit): String {
		var s = formatMillis(time)
		if(s != label) {
			s += " / $label"
		}
		return skewIn(unit).let { sk ->
			if(sk == 0L) {
				s
			} else {
				"$s - skew: $sk ${unit.name.lowercase(Locale.US)}: ${formatMillis(referenceMillis)}"
			}
		}
	}

	override fun toString() = formatWithSkew(TimeUnit.SECONDS)

	companion object TimeFormat {
		private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).also {
			it.timeZone = TimeZone.getTimeZone("UTC")
		}

		// SimpleDateFormat holds mutable state, so the one shared instance is used only under its
		// own lock.
		fun formatMillis(millis: Long) = synchronized(isoFormat) {
			isoFormat.format(Date(millis))
		}

		fun formatDate(date: Date?): String? = date?.let { d -> formatMillis(d.time) }

		fun formatUtc(date: Date): String = formatMillis(date.time)
	}
}
