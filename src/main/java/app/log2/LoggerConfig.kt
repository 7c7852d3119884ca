/*
 * Holds a logger's full name and creates log events for it, with times from the supplied clock and
 * ids from one counter shared by every instance.
 */
package app.log2

import app.log.NoExtras
import java.util.concurrent.atomic.AtomicInteger

class LoggerConfig(
	extras: NoExtras?,
	private val separator: String,
	private val enabled: Boolean,
	private val clock: () -> Pair<Long?, Long>,
	parent: String,
	name: String?
) {
	val fullName = buildName(extras, separator, parent, name)
	private val rootName = fullName.split(separator, limit = 2)[0]

	/**
	 * A disabled config, or a name equal to the full name or its last segment, returns this
	 * instead of nesting again.
	 */
	fun child(name: String) = if(enabled && fullName != name && !fullName.endsWith(separator + name)) {
		LoggerConfig(
			null,
			separator,
			enabled,
			clock,
			fullName,
			name
		)
	} else {
		this
	}

	fun newRecord(name: String?, level: Int): LogEvent {
		val (t, u) = clock()
		return LogEvent(
			idCounter.incrementAndGet(), // Global counter
			t, u,
			level,
			rootName,
			if(enabled) { buildName(null, separator, fullName, name) } else { rootName },
			Thread.currentThread().name,
			null
		)
	}

	override fun toString() = fullName

	companion object {
		private val idCounter = AtomicInteger(0)

		/**
		 * With separator ".": parent "app" and name "net" give "app.net", name "-x" gives "app-x",
		 * name "app.net" is kept as is, and a null or blank name gives "app".
		 */
		private fun buildName(extras: NoExtras?, separator: String, parent: String, name: String?): String = if(name != null && name.isNotBlank()) {
			if(!name.startsWith(parent)) {
				"$parent${if(name[0].isLetterOrDigit()) {
					separator
				} else {
					""
				}}$name"
			} else {
				name
			}
		} else {
			parent
		}
	}
}
