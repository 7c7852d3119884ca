/*
 * Builds one log factory for the client from a logcat sink chained with a file sink that writes
 * JSON-style records. createClient runs once, while the property is initialized. It wires a logcat
 * tag that carries the activity state and a file sink that adds a visibility field and serializes
 * any Failure attached to a record's error. createLog pairs that factory with a new LogSink, whose
 * per-type formatter map is built lazily from the client's log options the first time it is used.
 */
package app.log.json

import app.dispatch.ClientImpl
import app.dispatch.CallbackCodes
import app.dispatch.FailureDescriptions
import app.dispatch.asFailure
import app.json.FileLogOptions
import app.json.FileLogger
import app.json.LogCatOptions
import app.json.LogcatLogger
import app.log.CachingLogProvider
import app.log.LogContexts
import app.log.LogFactory
import app.log.LogFormatter
import app.log.LogRecord
import app.log.LogScope
import app.log.LogSink as Logger
import app.util.describeDefault
import app.util.Throwables

import android.os.Environment

import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Failures
import io.renbeza.client.Output

import java.io.BufferedWriter
import java.io.File

internal class ClientLogger(private val host: ClientImpl) : CachingLogProvider() {

    private val client: LogFactory = createClient()

    private fun createClient(): LogFactory {
        val clientManager = host.clientManager
        val clientOptions = host.clientOptions
        // Evaluated on each call: it pairs the session handler's timestamp for now, which is null
        // without a session handler, with the raw wall-clock milliseconds.
        val timestamps = {
            val now = System.currentTimeMillis()
            val timeout = host.sessionHandler?.toTimestamp(now)
            timeout to now
        }
        val logOptions = clientOptions.logOptions
        // Level 5 is used when there are no log options or they set no level.
        val level = logOptions?.logLevel ?: 5
        // Local subclass whose overrideLevel returns the fixed 3_000 value rather than anything
        // read from the options.
        class LogLimitOptions : LogCatOptions(level = level, clock = timestamps) {
            private val timeoutMillis = 3_000
            override val overrideLevel: Int
                get() = timeoutMillis
        }
        val logLimitOptions = LogLimitOptions()
        // global is a var captured by the logcat sink below, so the parent fallback further down
        // also changes which context formatTag checks.
        var global = LogContexts.contextFor(logLimitOptions, null)
        var logger: Logger = object : LogcatLogger(logLimitOptions) {
            override fun formatTag(scope: LogScope, record: LogRecord, vararg tags: Any?): String {
                // Records loggable at level 5 in the current global context also store their
                // timestamp in the host's timeoutMillis, as a side effect of building the tag.
                if (global.isLoggable(record, 5)) {
                    host.timeoutMillis = record.timestamp
                }
                // The tag becomes the activity state label, a slash, then the default tag.
                return "${clientManager.activityTracker.stateLabel()}/${super.formatTag(scope, record, *tags)}"
            }
        }
        // a context at its lowest level defers to its parent
        if (global.level == global.range.min) {
            global = global.parent
        }
        // A configured directory takes precedence over the app's external files dir. If both are
        // null, or the chosen one is emulated, the directory comes from FileLogger.FileNames with
        // the same prefix.
        val context = clientOptions.application
        // emulated storage is not used for the log directory
        val externalFileDir = (logOptions?.dir ?: context.getExternalFilesDir(null))
                ?.takeUnless(Environment::isExternalStorageEmulated)
                ?: File(FileLogger.FileNames.getLogDirectory(context, prefix = "renbeza"))
        // The file sink is given the same options instance the logcat sink uses, as its delegate.
        val fileOptions = FileLogOptions(
                directory = externalFileDir,
                prefix = "renbeza",
                delegate = logLimitOptions
        )
        // The chained result replaces logger, and that chain is what the factory receives.
        logger = logger.chain(object : FileLogger(context, fileOptions) {
            override fun enrich(scope: LogScope, record: LogRecord, message: String, error: Throwable?, map: MutableMap<String, Any?>?, args: Array<out Any?>): MutableMap<String, Any?> {
                val visibilityLabel = clientManager.activityTracker.stateLabel()
                // A missing map is replaced by a new one. A supplied map is mutated in place and
                // returned, and any earlier visibility entry is overwritten.
                @Suppress("NAME_SHADOWING") val map = when {
                    map == null -> mutableMapOf<String, Any?>("visibility" to visibilityLabel)
                    else -> map.apply { put("visibility", visibilityLabel) }
                }
                return map
            }

            override fun writeExtras(writer: BufferedWriter, hasPrevious: Boolean, scope: LogScope, record: LogRecord, message: String, error: Throwable?, args: Array<out Any?>, map: Map<String, Any?>?): Boolean {
                // written tells whether super emitted any field, which decides whether the failure
                // object needs a leading comma.
                val written = super.writeExtras(writer, hasPrevious, scope, record, message, error, args, map)
                // Only the FailureException that findCause returns for the error is used. Without
                // one, the output stays as super wrote it.
                val failureException = error?.let { throwable ->
                    Throwables.findCause(throwable, FailureException::class.java)
                }
                val failure = failureException?.failure
                if (failure != null) {
                    writeFailure(writer, failure, alpha = written)
                    // True is returned when a failure was written. If no failure was found, the
                    // result from super is returned.
                    return true
                }
                return written
            }

            // Writes a "failure" key whose object always starts with code, so every later field
            // carries its own leading comma. Numbers, booleans and values passing isJsonObject are
            // written raw, and everything else goes through writeString. detailedCode, requestCode
            // and callbackId skip that check and are always written raw.
            private fun writeFailure(writer: BufferedWriter, value: Failure, alpha: Boolean) {
                if (alpha) writer.write(",")
                writer.write("\"failure\":{")
                val code: Any? = value.code
                writer.write("\"")
                writer.write("code")
                writer.write("\":")
                if (code is Number || code is Boolean || isJsonObject(code)) {
                    writer.write("$code")
                } else {
                    writer.writeString("$code")
                }
                val detailedCode: Any? = value.detailedCode
                if (detailedCode != null) {
                    writer.write(",\"")
                    writer.write("detailedCode")
                    writer.write("\":")
                    writer.write("$detailedCode")
                }
                // Readable names are added only when asFailure yields a value. Each name is
                // dropped when it just repeats the raw text, so a code 7 described as "7" gets no
                // codeName.
                if (value.asFailure() != null) {
                    val codeName: Any? = FailureDescriptions.INSTANCE.describeFailure(value.code, false)
                    if (codeName != null && codeName != "${value.code}") {
                        writer.write(",\"")
                        writer.write("codeName")
                        writer.write("\":")
                        if (codeName is Number || codeName is Boolean || isJsonObject(codeName)) {
                            writer.write("$codeName")
                        } else {
                            writer.writeString("$codeName")
                        }
                    }
                    val detailedCodeName: Any? = FailureDescriptions.INSTANCE.describeCode(value.code, value.detailedCode, false)
                    // The name is compared with the detailed code's text, which is null when there
                    // is no detailed code.
                    if (detailedCodeName != null && detailedCodeName != value.detailedCode?.toString()) {
                        writer.write(",\"")
                        writer.write("detailedCodeName")
                        writer.write("\":")
                        if (detailedCodeName is Number || detailedCodeName is Boolean || isJsonObject(detailedCodeName)) {
                            writer.write("$detailedCodeName")
                        } else {
                            writer.writeString("$detailedCodeName")
                        }
                    }
                }
                val message: Any? = value.message
                if (message != null) {
                    writer.write(",\"")
                    writer.write("message")
                    writer.write("\":")
                    if (message is Number || message is Boolean || isJsonObject(message)) {
                        writer.write("$message")
                    } else {
                        writer.writeString("$message")
                    }
                }
                val requestId: Any? = value.requestId
                if (requestId != null) {
                    writer.write(",\"")
                    writer.write("requestId")
                    writer.write("\":")
                    if (requestId is Number || requestId is Boolean || isJsonObject(requestId)) {
                        writer.write("$requestId")
                    } else {
                        writer.writeString("$requestId")
                    }
                }
                val requestCode: Any? = value.requestCode
                if (requestCode != null) {
                    writer.write(",\"")
                    writer.write("requestCode")
                    writer.write("\":")
                    writer.write("$requestCode")
                }
                val origin: Any? = value.origin
                if (origin != null) {
                    writer.write(",\"")
                    writer.write("origin")
                    writer.write("\":")
                    if (origin is Number || origin is Boolean || isJsonObject(origin)) {
                        writer.write("$origin")
                    } else {
                        writer.writeString("$origin")
                    }
                }
                val version: Any? = value.version
                if (version != null) {
                    writer.write(",\"")
                    writer.write("version")
                    writer.write("\":")
                    if (version is Number || version is Boolean || isJsonObject(version)) {
                        writer.write("$version")
                    } else {
                        writer.writeString("$version")
                    }
                }
                // fullVersion is written only when it differs from version, so an equal value is
                // not repeated. A null fullVersion is still skipped by the inner check.
                if (value.fullVersion != value.version) {
                    val fullVersion: Any? = value.fullVersion
                    if (fullVersion != null) {
                        writer.write(",\"")
                        writer.write("fullVersion")
                        writer.write("\":")
                        if (fullVersion is Number || fullVersion is Boolean || isJsonObject(fullVersion)) {
                            writer.write("$fullVersion")
                        } else {
                            writer.writeString("$fullVersion")
                        }
                    }
                }
                // The attached payload, fetched as Any, is written under the key "value".
                val extra: Any? = value.get(Any::class.java)
                if (extra != null) {
                    writer.write(",\"")
                    writer.write("value")
                    writer.write("\":")
                    if (extra is Number || extra is Boolean || isJsonObject(extra)) {
                        writer.write("$extra")
                    } else {
                        writer.writeString("$extra")
                    }
                }
                val error: Any? = value.error
                if (error != null) {
                    writer.write(",\"")
                    writer.write("error")
                    writer.write("\":")
                    if (error is Number || error is Boolean || isJsonObject(error)) {
                        writer.write("$error")
                    } else {
                        writer.writeString("$error")
                    }
                }
                // callbackIdName follows the same rule as codeName: it is omitted when it equals
                // the id's own text.
                if (value.callbackId != null) {
                    val callbackId: Any? = value.callbackId
                    if (callbackId != null) {
                        writer.write(",\"")
                        writer.write("callbackId")
                        writer.write("\":")
                        writer.write("$callbackId")
                    }
                    val callbackIdName: Any? = CallbackCodes.INSTANCE.describeCallback(value.callbackId, false)
                    if (callbackIdName != null && callbackIdName != value.callbackId?.toString()) {
                        writer.write(",\"")
                        writer.write("callbackIdName")
                        writer.write("\":")
                        if (callbackIdName is Number || callbackIdName is Boolean || isJsonObject(callbackIdName)) {
                            writer.write("$callbackIdName")
                        } else {
                            writer.writeString("$callbackIdName")
                        }
                    }
                }
                // When the error field is itself a FailureException, its failure is written as a
                // nested "failure" object inside this one. It is comma-prefixed because code
                // already precedes it, and deeper failures nest the same way.
                val nestedCause = (value.error as? FailureException)?.failure
                if (nestedCause != null) {
                    writeFailure(writer, nestedCause, alpha = true)
                }
                writer.write("}")
            }
        })
        // The factory's level is read from global after the parent fallback above.
        return LogFactory(logger, "renbeza@client", global.level)
    }

    /**
     * Each call builds a new log over the shared factory, using a fresh LogSink that has no caller
     * formatters.
     */
    override fun createLog(): ForwardingLogger {
        return ForwardingLogger(LogFactory.`newLog$default`(client, LogSink(), null, 0, 6, null))
    }

    private inner class LogSink(formatters: Map<Class<out Any>, LogFormatter>? = null) : LogScope {
        private var disposed: Boolean = false
        override fun getDisposed() = disposed
        override fun replaceAppenders(appenders: Map<Class<out Any>, LogFormatter>): LogScope {
            // An empty replacement keeps this scope. Otherwise a new scope is built, and its map
            // merges the given formatters over the defaults instead of dropping the defaults.
            if (appenders.isEmpty()) return this
            return LogSink(appenders)
        }

        override fun getAppenders() = appenderMap

        /**
         * Built on first access, so the host's log options are read at that point, not when the
         * scope is created.
         */
        private val appenderMap: Map<Class<out Any>, LogFormatter> by lazy {
            val output = host.clientOptions.logOptions?.outputType
            val output_formatter = output?.let(::OutputFormatter)
            // The array formatters use the default limit of 4, so long arrays print two elements
            // from each end.
            val defaults: Map<Class<out Any>, LogFormatter> = mapOf(
                    FailureException::class.java to FailureFormatter(output_formatter),
                    ByteArray::class.java to ArrayFormatter { (it as? ByteArray)?.asList() },
                    IntArray::class.java to ArrayFormatter { (it as? IntArray)?.asList() },
                    CharArray::class.java to ArrayFormatter { (it as? CharArray)?.asList() }
            )
            // The Output entry is present only when an output type is configured.
            var used = when (output_formatter) {
                null -> defaults
                else -> defaults.plus(Output::class.java to output_formatter)
            }
            // Each plus replaces any entry with the same class key, so caller formatters override
            // the defaults for that type.
            if (formatters != null) {
                formatters.forEach { entry ->
                    used = used.plus(entry.key to entry.value)
                }
            }
            used
        }

        override fun toString(): String {
            return describeDefault(override = disposed)
        }
    }

}
