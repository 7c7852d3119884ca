package app.log2

/** A value that [getValue] reads while holding [lock]; [peekValue] reads it without locking. */
class LockedValue<T : Any>(private var value: T, private val lock: Any = Any()) {
	fun getValue() = synchronized(lock) { value }

	/**
	 * Without the lock a reader may see a stale value.
	 */
	fun peekValue() = value

	override fun toString() = "$value"
}
