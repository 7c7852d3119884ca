/*
 * Pairs an optional value with an optional epoch-millisecond time. A point has occurred exactly
 * when millis() is non-null, and the ordering, equality, hashing and elapsed-time helpers all
 * build on that. ResolvedValue is the one implementation, and the companion factories create it.
 */
package app.util

import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlin.math.sign

abstract class PointInTime<out T>: Comparable<PointInTime<*>> {
	abstract fun rawValue(): T?

	val value: T? get() = rawValue()
	val isOccurred: Boolean get() = hasOccurred()
	val millisSinceOccurred: Long? get() = timeSinceOccurred()

	val isNotOccurred get() = !hasOccurred()
	abstract fun millis(): Long?
	fun hasOccurred() = millis() != null
	/**
	 * A point without a time sorts before any other, even another point without a time; otherwise
	 * the sign of the millisecond difference decides.
	 */
	override fun compareTo(other: PointInTime<*>): Int = millis().let { tm ->
		other.millis().let { om ->
			if(tm == null) -1 else if(om == null) 1 else (tm - om).sign
		}
	}

	fun hasValue(value: @UnsafeVariance T) = hasOccurred() && rawValue() == value

	/**
	 * The result is truncated to the unit: a point 1500 ms old gives 1 in seconds.
	 */
	fun timeSinceOccurred(unit: TimeUnit = TimeUnit.MILLISECONDS): Long? = millis()?.let { tm ->
		unit.convert(System.currentTimeMillis() - tm, TimeUnit.MILLISECONDS)
	}

	fun elapsedSince(other: PointInTime<*>): Long? {
		return millis()?.let { tm -> other.millis()?.let { om -> tm - om } }
	}
	override fun equals(other: Any?): Boolean {
		if(other !is PointInTime<*>) { return false }
		if(other === this) { return true }
		return compareTo(other) == 0 && rawValue() == other.rawValue()
	}

	override fun hashCode(): Int {
		return Objects.hash(millis(), rawValue())
	}

	override fun toString(): String = millis()?.let { "$it" } ?: "not occurred"

	private class ResolvedValue<T>(val epochMillis: Long?, private val resolved: T?): PointInTime<T?>() {
		override fun millis(): Long? = epochMillis
		override fun rawValue(): T? = resolved
	}

	companion object {
		private val notOccurred: PointInTime<Nothing?> = ResolvedValue(null, null)
		/**
		 * of never sets a time: a non-null value gives an unoccurred point carrying it, and null
		 * gives the shared empty point.
		 */
		fun <T> of(value: T? = null): PointInTime<T?> = value?.let { ResolvedValue(null, it) } ?: notOccurred
		fun <T> withTimeOf(value: T?, other: PointInTime<*>): PointInTime<T?> = ResolvedValue(other.millis(), value)
		fun <T> ofNow(value: T?): PointInTime<T?> = ResolvedValue<T?>(System.currentTimeMillis(), value)
	}
}
