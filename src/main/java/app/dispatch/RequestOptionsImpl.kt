/*
 * Holds the mutable options of one request behind a lock level that freezes fields once it is
 * raised. Every property read and write synchronizes on the instance, and each setter names,
 * through `checkLock`, the highest lock level at which it may still change. Past that level,
 * assigning a different value raises a failure, while assigning the current value again passes
 * silently. The level only rises, and level 2 counts as disposed. `lock` can also return a fresh,
 * unlocked copy of the current values, and the companion renders the options to bundle, CSV, JSON
 * and strings from one shared field list.
 */
package app.dispatch

import android.content.ComponentName
import android.os.PersistableBundle
import app.ipc.dispatch.RequestKey
import app.util.Disposable
import app.util.describeNamed
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.RequestOptions
import java.util.Locale
import kotlin.math.max

open class RequestOptionsImpl(val session: RequestKey) : RequestOptions, Expandable, Disposable {
	open val requestId = session.name

	/**
	 * At 0 every field is writable; at 1 the fields guarded with level 0 are frozen; at 2 all are
	 * frozen.
	 */
	private var lockLevel = 0

	override var posData: PersistableBundle? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(1, value, field) { field = value }
	var resumed: Boolean? = false
		get() = synchronized(this) { field }
		set(value) = checkLock(0, value, field) { field = value }
	override var compatibility: ClientCompatibility? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(0, value, field) { field = value?.coerceAtLeast(ClientCompatibility.PARTIAL) }
	override var activityToResume: ComponentName? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(0, value, field) { field = value }
	override var processingUpdates: Boolean? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(0, value, field) { field = value }

	open var token: String? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(0, value, field) { field = value }
	override var appLocale: Locale? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(1, value, field) { field = value }
	override var switchBackTimeout: Long? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(0, value, field) { field = value }
	open var resumedDeadline: Long? = null
		get() = synchronized(this) { field }
		set(value) = checkLock(1, value, field) { field = value }

	override val disposed: Boolean
		get() = lockLevel == 2

	/**
	 * The level is raised before copying, so this instance is already locked; the copy starts at
	 * level 0, so its setters accept every value.
	 */
	open fun lock(level: Int, copy: Boolean = false): RequestOptionsImpl {
		raiseLockLevel(level)
		return if (copy) {
			copyTo(RequestOptionsImpl(session))
		} else {
			this
		}
	}

	fun raiseLockLevel(level: Int) {
		synchronized(this) {
			// `max` keeps the level from falling: lock(1) after lock(2) leaves it at 2.
			lockLevel = max(lockLevel, level)
		}
	}

	// Applies the change while the lock level allows it, otherwise fails if the value would change.
	fun <T> checkLock(level: Int, value: T, current: T, action: () -> Unit) {
		synchronized(this) {
			when {
				// Example: with lockLevel 1, a level-1 setter runs; a level-0 setter passing "a"
				// while "b" is stored fails with code 310/200, and passing "b" does nothing.
				lockLevel <= level -> action()
				value != current -> DetailedFailure(code = 310, detailedCode = 200, message = "request options locked: $value != $current").raiseFailureException()
			}
		}
	}

	/**
	 * Only non-null values overwrite the target, so its existing values survive; `resumedDeadline`
	 * is not carried over. Each assignment goes through the target's `checkLock`, so copying into
	 * a locked target fails wherever a value differs.
	 */
	open fun copyTo(other: RequestOptionsImpl): RequestOptionsImpl {
		if (activityToResume != null) {
			other.activityToResume = activityToResume
		}

		if (resumed != null) {
			other.resumed = resumed
		}

		if (compatibility != null) {
			other.compatibility = compatibility
		}

		if (token != null) {
			other.token = token
		}

		if (appLocale != null) {
			other.appLocale = appLocale
		}

		if (switchBackTimeout != null) {
			other.switchBackTimeout = switchBackTimeout
		}

		if (posData != null) {
			other.posData = posData
		}

		// Copied even when null, so a null here clears the target's value.
		other.processingUpdates = processingUpdates

		return other
	}

	override fun <T> convertResult(builder: OutputBuilder<T>, pretty: Int?) = builder.appendRequestOptions(this, pretty)

	open fun toBundle(): PersistableBundle = toBundle(this)

	open fun toJson(): String = toJson(this)

	open fun toShortString(): String = toShortString(this)

	open fun toCsv(pretty: Int?): String = toCsv(this, pretty)

	@Suppress("UNCHECKED_CAST")
	final override fun <T> toOutput(output: OutputType<T>, format: Int?, index: Int?, full: String?): T {
		return when (output.delegate()) {
			OutputTypes.STRING -> toString() as T
			OutputTypes.SHORT_STRING -> toShortString() as T
			OutputTypes.JSON -> toJson() as T
			OutputTypes.CSV -> toCsv(format) as T
			OutputTypes.BUNDLE -> toBundle() as T
			else -> OutputRenderer.convert(output, this, format, index, full)
		}
	}

	override fun toString() = describe(this)


	companion object {
		fun <T> OutputBuilder<T>.appendRequestOptions(source: RequestOptionsImpl, pretty: Int? = null): OutputBuilder<T> {
			// Nullable fields other than `compatibility` are left out when null; `resumed`,
			// `activityToResume` and `resumedDeadline` are never written here.
			return append2("requestId", source.requestId)
				.append2("compatibility", source.compatibility)
				.append2("token", source.token, includeNull = false)
				.append2("processingUpdates", source.processingUpdates, includeNull = false)
				.append2("appLocale", source.appLocale, includeNull = false)
				.append2("switchBackTimeout", source.switchBackTimeout, includeNull = false)
				.append2("posData", source.posData, includeNull = false)
		}

		private fun toBundle(source: RequestOptionsImpl): PersistableBundle {
			return BundleOutput().appendRequestOptions(source).build()
		}

		private fun toCsv(source: RequestOptionsImpl, pretty: Int?): String {
			return CsvWriter(level = pretty).appendRequestOptions(source, pretty).build()
		}

		private fun toJson(source: RequestOptionsImpl): String {
			return JsonOutput().appendRequestOptions(source).build()
		}

		private fun toShortString(source: RequestOptionsImpl): String {
			// The short form carries only three fields; `describe` below adds the locale, the
			// activity class name and `posData`.
			return source.describeNamed("RequestOptions", source.compatibility, source.processingUpdates, source.switchBackTimeout)
		}

		private fun describe(source: RequestOptionsImpl): String {
			return source.describeNamed("RequestOptions", source.compatibility, source.processingUpdates, source.switchBackTimeout, source.appLocale, source.activityToResume?.className, source.posData)
		}
	}
}
