/*
 * Captures one callback's timing and the thread it ran on at the moment of construction, then
 * renders that snapshot in several output formats. The initializers stamp `recorded` with the
 * current time, derive `time` from it and snapshot the calling thread through `CallbackThread`, so
 * a record must be built on the thread being reported. `toOutput` picks a renderer by output type,
 * and the companion's `appendCallbackRecord` is the one field list shared by the bundle, CSV and
 * JSON paths. The plain string and the localised JSON text are each built once and then reused.
 */
package app.dispatch

import android.os.PersistableBundle
import app.util.Named
import app.util.SkewedTime
import app.util.describeNamed
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.meta.CallbackStat
import java.lang.System.currentTimeMillis
import java.lang.Thread.currentThread
import java.util.Date
import kotlin.LazyThreadSafetyMode.PUBLICATION
import kotlin.math.sign

class CallbackRecord internal constructor(override val id: Int, override val created: Long, override val name: String, override val resumed: Boolean?, unexpected: Boolean, override val throwable: Throwable? = null) : CallbackStat, Expandable, Named {
	override val recorded = currentTimeMillis()
	/**
	 * Elapsed milliseconds between creation and recording: created 1000 and recorded 1250 give
	 * 250.
	 */
	override val time: Long = recorded - created
	override val thread: CallbackStat.Thread = CallbackThread(unexpected)
	var warnOverride = false
	/**
	 * Recomputed on every read because `warnOverride` can be set after construction.
	 */
	override val warn: Boolean
		get() = throwable != null || warnOverride || thread.unexpected || thread.main
	/**
	 * Built on first use and then kept, so it shows `warn` and `warnOverride` as they stood at
	 * that first read.
	 */
	private val description by lazy(PUBLICATION) { describe(this) }
	private val jsonDescription by lazy(PUBLICATION) { toJson(this, OutputTypes.JSON) }

	/**
	 * `sign` turns the Long difference into -1, 0 or 1, so a large gap cannot overflow Int:
	 * created 5000 against 2000 gives 1.
	 */
	override fun compareTo(other: CallbackStat) = (created - other.created).sign

	override fun <T> convertResult(builder: OutputBuilder<T>, pretty: Int?) = builder.appendCallbackRecord(this, pretty)

	override fun equals(other: Any?): Boolean {
		if (other !is CallbackRecord) {
			return false
		} else if (other === this) {
			return true
		}

		return id == other.id && thread == other.thread && created == other.created && recorded == other.recorded && time == other.time
	}

	override fun hashCode(): Int {
		// Only `id` is hashed, which matches `equals` because equal records always share an id.
		return id
	}

	@Suppress("UNCHECKED_CAST")
	override fun <T> toOutput(output: OutputType<T>, format: Int?, index: Int?, full: String?): T {
		return when (output.delegate()) {
			OutputTypes.STRING -> description as T
			OutputTypes.SHORT_STRING -> toShortString(this) as T
			// A localised JSON type gets the cached text built with plain `OutputTypes.JSON`; any
			// other JSON type is rendered fresh with the type it supplies.
			OutputTypes.JSON -> (if (output is LocalisedOutputType) jsonDescription else toJson(this, output as OutputType<String>)) as T
			OutputTypes.CSV -> toCsv(this, output as OutputType<String>, format) as T
			OutputTypes.BUNDLE -> toBundle(this, output as OutputType<PersistableBundle>) as T
			else -> OutputRenderer.convert(output, this, format, index, full)
		}
	}

	override fun toString() = description

	companion object CallbackRecordSerializer {
		private fun <T> OutputBuilder<T>.appendCallbackRecord(source: CallbackRecord, pretty: Int? = null): OutputBuilder<T> {
			return append("name", source.name)
				.append("callbackId", source.id)
				.appendIf("callbackIdName", CallbackCodes.INSTANCE.describeCallback(source.id, false)) { it != source.id.toString() }
				.append("resumed", source.resumed, null, true)
				.append("created", Date(source.created))
				.append("recorded", Date(source.recorded))
				.append("time", source.time)
				.append("thread", source.thread)
				.append("throwable", source.throwable, null, false)
				.append("warn", source.warn)
		}

		private fun toBundle(source: CallbackRecord, output: OutputType<PersistableBundle>): PersistableBundle {
			return BundleOutput(output).appendCallbackRecord(source).build()
		}

		private fun toCsv(source: CallbackRecord, output: OutputType<String>, pretty: Int?): String {
			return CsvWriter(output, pretty).appendCallbackRecord(source, pretty).build()
		}

		private fun toJson(source: CallbackRecord, output: OutputType<String>): String {
			return JsonOutput(output).appendCallbackRecord(source).build()
		}

		/**
		 * Example: name "tap", warning set, id 3, created 1000, recorded 1250 gives
		 * "tap!:3=[1000-1250]=250ms".
		 */
		private fun toShortString(source: CallbackRecord): String {
			return StringBuilder().apply {
				var name = source.name

				if (source.warn) {
					name += '!'
				}

				append(name)
					.append(':')
					.append(source.id)
					.append("=[").append(source.created)
					.append('-').append(source.recorded)
					.append("]=")
					.append(source.time)
					.append("ms")
			}.toString()
		}

		private fun describe(source: CallbackRecord): String {
			val name = if (source.warn) source.name + '!' else source.name
			// The elapsed time gets a trailing '!' only when `warnOverride` is set, so a forced
			// warning can be told apart from one raised by the thread or a throwable.
			return source.describeNamed(name, CallbackCodes.INSTANCE.describeCallback(source.id, true), if (source.warnOverride) "${source.time}!" else source.time, SkewedTime.formatMillis(source.created), SkewedTime.formatMillis(source.recorded), source.thread, source.throwable, override = source.warn)
		}
	}


	/**
	 * `id` and `name` are read from the current thread at construction, so the snapshot belongs to
	 * whichever thread builds the record.
	 */
	class CallbackThread(override val unexpected: Boolean) : CallbackStat.Thread {
		override val id = currentThread().id
		override val name = currentThread().name
		override val main: Boolean

		init {
			// Main means the recording thread is the one registered as MainThreadHandler's.
			main = id == MainThreadHandler.threadId
		}

		override fun equals(other: Any?): Boolean {
			if (other !is CallbackThread) {
				return false
			} else if (other === this) {
				return true
			}

			return id == other.id && name == other.name && unexpected == other.unexpected
		}

		override fun hashCode(): Int {
			return id.hashCode()
		}

		override fun toString(): String {
			// Example: thread 1 named "main", recorded on the main thread, prints "1=main!".
			var txt = "$id=$name"

			if (unexpected || main) {
				txt += '!'
			}

			return txt
		}
	}
}
