/*
 * Implements Logger2 by passing level questions to a Leveler, formatting to a ScopedFormatter kept
 * in a LockedValue, and printing to a SinkPrinter built from the sink. The factory constructor
 * builds all three parts. A copy with new appenders gets its own formatter but keeps the config,
 * leveler and output. A copy with a new config or leveler shares the formatter holder and the
 * output. Each log call checks the level through the scoped formatter, builds a LogEvent from the
 * config, and hands the text to the output. Log calls return this for chaining.
 */
package app.log2

import app.log.LevelRange
import app.log.LogEntry
import app.log.LogFormatter
import app.log.LogRecord
import app.log.LogScope
import app.log.LogSink

/**
 * Logger implementation. Holds a leveler with the level config, a formatter for the scope's
 * converters, and the output for all logging.
 *
 * Child loggers made for a new tag or level share the formatter and the output.
 */
internal class LoggerImpl : app.log.Logger2 {
    /**
     * Supplies the full tag name, creates each LogEvent with newRecord, and derives child configs
     * for withTag.
     */
    private val config: LoggerConfig

    val leveler: Leveler

    private val output: SinkPrinter

    /**
     * Copies made by withTag and withLevel2 share this same holder instance. replaceAppenders
     * gives its copy a new holder.
     */
    private val formatterHolder: LockedValue<ScopedFormatter>

    private constructor(
        other: LoggerImpl,
        appenders: Map<Class<out Any>, LogFormatter>,
    ) {
        config = other.config
        leveler = other.leveler
        output = other.output
        // ScopedFormatter reads this logger's leveler while it is being built, so leveler must be
        // assigned before this line.
        formatterHolder = LockedValue(ScopedFormatter(other.scope.replaceAppenders(appenders), this))
    }

    private constructor(
        config: LoggerConfig,
        leveler: Leveler,
        other: LoggerImpl,
    ) {
        this.config = config
        this.leveler = leveler
        // The shared formatter keeps the leveler of the logger it was built for. checkLevel,
        // however, is given this logger's own leveler.
        formatterHolder = other.formatterHolder
        output = other.output
    }

    private constructor(
        options: LogScope,
        className: String,
        tag: String?,
        level: Int,
        sink: LogSink,
    ) {
        // The sink's options supply the level range, the name, the isUseTag flag and the clock for
        // the new logger.
        val logOptions = sink.options
        leveler = Leveler(logOptions.levels, level)
        config = LoggerConfig(
            null,
            logOptions.name,
            logOptions.isUseTag,
            logOptions.clock,
            className,
            tag,
        )
        output = SinkPrinter.create(sink)
        // This runs after leveler is assigned, because ScopedFormatter reads logger.leveler.
        formatterHolder = LockedValue(ScopedFormatter(options, this))
    }

    override fun getScope() = formatterHolder.getValue().scope

    override fun pickLevel(defaultLevel: Int, priorityOverride: Int): Int {
        return leveler.pickLevel(defaultLevel, priorityOverride)
    }

    override fun isLoggable(priority: LogRecord, defaultLevel: Int): Boolean {
        return leveler.isLoggable(priority, defaultLevel)
    }

    override fun pickPriority(defaultLevel: Int, priorityOverride: Int): Int {
        return leveler.pickPriority(defaultLevel, priorityOverride)
    }

    override fun isEnabledAt(priority: Int): Boolean {
        return leveler.isEnabledAt(priority)
    }

    override fun getLevel(): Int = leveler.level

    override fun getRange(): LevelRange = leveler.range

    override fun plus(tag: String): app.log.Logger2 = withTag(tag)

    override fun logEntry(message: Any?, vararg args: Any?) = logEntry(null, message, *args)

    /**
     * The text is formatted immediately with this logger's level and tag. The raw args are kept
     * alongside it in the returned LogMessage.
     */
    override fun logEntry(cause: Throwable?, message: Any?, vararg args: Any?): LogEntry =
        LogMessage(formatterHolder.peekValue().formatter.logMessage(level, tag, message, cause, *args), args, cause)

    /**
     * Prints the entry's message as it is, without passing it through the formatter. Nothing is
     * printed when checkLevel returns null, which happens when the scope is disposed or the level
     * is rejected.
     */
    private fun logFailure(level: Int, logSite: String?, logEntry: LogEntry): LoggerImpl {
        formatterHolder.getValue().checkLevel(level, leveler)?.let { level2 ->
            val logEvent: LogEvent = config.newRecord(logSite, level2)
            output.print(
                scope, logEvent, logEntry.message, logEntry.throwable, *logEntry.args
            )
        }
        return this
    }

    private fun logNow(priority: Int, logSite: String?, cause: Throwable?, message: Any?, vararg args: Any?): LoggerImpl {
        // Reads the holder once, so the level check and the formatting use the same
        // ScopedFormatter. Formatting happens only after the level passes.
        val formatterScope = formatterHolder.getValue()
        formatterScope.checkLevel(priority, leveler)?.let { level ->
            val logEvent: LogEvent = config.newRecord(logSite, level)
            val text = formatterScope.formatter.logWithSource(logEvent, message, cause, *args)
            output.print(
                scope, logEvent,
                text, cause, *args
            )
        }
        return this
    }

    override fun atLevel(level: Int, message: Any?, vararg args: Any?): LoggerImpl {
        return logNow(level, null, null, message, *args)
    }

    override fun atLevel(level: Int, cause: Throwable?, message: Any?, vararg args: Any?): LoggerImpl {
        return logNow(level, null, cause, message, *args)
    }

    /**
     * Takes the same path as atLevel. The value is clamped and checked as a level in checkLevel.
     */
    override fun atPriority(priority: Int, message: Any?, vararg args: Any?): LoggerImpl {
        return logNow(priority, null, null, message, *args)
    }

    override fun atPriority(priority: Int, cause: Throwable?, message: Any?, vararg args: Any?): LoggerImpl {
        return logNow(priority, null, cause, message, *args)
    }

    /** Logs a [logEntry] with [tag]. */
    override fun atTag(tag: String, level: Int, logEntry: LogEntry): LoggerImpl {
        // The tag becomes the record's logSite only. It does not change this logger's tag.
        return logFailure(level, tag, logEntry)
    }

    /** Logs a [message] with [tag]. */
    override fun atTag(tag: String, level: Int, message: Any?, vararg args: Any?): LoggerImpl {
        return logNow(level, tag, null, message, *args)
    }

    // Logs the text unless it is null or blank.
    fun logText(level: Int, logEntry: String?) {
        // Goes through logFailure, so the text skips the converters and the message mapper.
        if (logEntry != null && logEntry.isNotBlank()) logFailure(level, null, LogMessage(logEntry))
    }

    /** Returns a logger using a new [tag]. Keeps current state and appenders. */
    fun withTag(tag: String): LoggerImpl {
        val config = config.child(tag)
        // If the tag leaves the config unchanged, this logger is returned instead of a new copy.
        return if (config == this.config) this else LoggerImpl(config = config, leveler = leveler, other = this)
    }

    override fun replaceAppenders(newAppenders: Map<Class<out Any>, LogFormatter>): app.log.Logger2 {
        // An empty map keeps this logger. Otherwise the copy gets a new ScopedFormatter over the
        // scope with its appenders replaced.
        return if (newAppenders.isEmpty()) this else return LoggerImpl(this, (newAppenders))
    }

    override fun addAppenders(appenders: Map<Class<*>, LogFormatter>): app.log.Logger2 =
        replaceAppenders(scope.appenders + appenders)

    override fun withLevel(level: Int?): app.log.Logger2 {
        return withLevel2(level)
    }

    /** Returns a logger using new [level] preferences. Keeps current state and appenders. */
    fun withLevel2(level: Int?): LoggerImpl {
        // A null level or the current level returns this logger, so no new copy is made.
        return if (level == null || leveler.level == level) this
        else LoggerImpl(
            config = config,
            leveler = leveler.withLevel(level),
            other = this
        )
    }

    override fun getTag(): String = config.fullName

    override fun getLog(): LoggerImpl = this

    override fun getParent(): LoggerImpl = withLevel2(
        level = if (level == range.defaultLevel) range.min else level - 1
    )

    override fun getSink(): LogSink = output.appender

    override fun flush() = app.log.Logger2.Helpers.flushSink(this)

    /**
     * Text is logged at the sink's maxLevel value.
     */
    override fun println(message: String?) = logText(getSink().options.maxLevel, message)

    override fun toString(): String {
        // The identity hash tells apart loggers whose config and leveler print the same.
        return "Logger[${System.identityHashCode(this)}; " +
                "tag: $config; leveler: $leveler; $formatterHolder]"
    }

    companion object factory {
        val defaultLevels = LogSinks.getNoopSink()

        /**
         * All constructors are private, so outside callers can build a fresh logger only through
         * this method.
         */
        fun create(
            scope: LogScope,
            className: String,
            tag: String?,
            level: Int,
            sink: LogSink,
        ) = LoggerImpl(scope, className, tag, level, sink)
    }
}
