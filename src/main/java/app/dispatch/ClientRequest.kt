package app.dispatch

import app.dispatch.ReadOnlyChunkedList.ChunkRef
import app.log.json.ForwardingLogger
import a.a.a.a.connection.ClientConnector
import app.ipc.dispatch.BundleSize
import app.ipc.dispatch.ReadOnlyList.ChunkRange
import app.ipc.dispatch.RequestKey
import app.log.ExtrasProvider
import app.log.LogEntry
import app.log.LogRecord
import app.log.LogScope
import app.log.Logger2
import android.content.ComponentName
import android.os.Handler
import android.os.PersistableBundle
import android.util.Log
import app.util.ObjectStrings
import app.util.SkewedTime
import io.renbeza.client.Action
import io.renbeza.client.ChunkedList
import io.renbeza.client.Handled
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.Privilege
import io.renbeza.client.ProcessingAction
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.RequestState
import java.util.Date
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.Lazy
import kotlin.LazyThreadSafetyMode

private const val ireqListLimit = 5

class ClientRequest private constructor(
    sourceInfo: BaseManager<out Action<*>>,
    private val sourceKey: RequestKey,
    private var pendingOptions: RequestOptionsImpl?,
    private val actionHolder: RequestValidator<*>,
    override var handler: Handler?,
    override val requestCode: Long?,
    val component: ComponentName?,
    val fallbackResult: SkewedTime?,
    var synchronizedTime: SkewedTime?,
    val waitTimer: CallbackStatistics,
    val execTimer: CallbackStatistics,
    val respTimer: CallbackStatistics,
) : ChunkProcessor<ClientRequest>(250), Request, Handled, ExtrasProvider, DisposableSession {

    constructor(
        manager: BaseManager<out Action<*>>,
        options: RequestOptionsImpl,
        actionHolder: RequestValidator<*>,
        handler: Handler?,
        requestCode: Long?,
        component: ComponentName?,
        fallbackResult: SkewedTime?
    ) : this(
        manager, options.session, options, actionHolder, handler, requestCode, component,
        fallbackResult, null,
        TimeoutFactory.createTimeout(manager, "wait", options.session),
        TimeoutFactory.createTimeout(manager, "exec", options.session),
        TimeoutFactory.createTimeout(manager, "resp", options.session)
    )

    override val chunkData: RequestKey get() = sourceKey

    override val id: String = chunkData.name

    private var capabilitiesCache: CapabilitiesImpl? = ClientConnector.capabilities

    override val capabilities: CapabilitiesImpl
        get() {
            // After disposal the cache is ignored and the getter always raises, even if a live
            // value is still held.
            return (if (isDisposed) null else {
                // A fresh value from the connector replaces the cache, and the cached copy covers
                // times when the connector has none.
                ClientConnector.capabilities?.also { capabilitiesCache = it } ?: capabilitiesCache
            }) ?: DetailedFailure(
                code = 330,
                detailedCode = 92,
                message = "!capabilities"
            ).raiseFailureException(this)
        }

    private var manager: BaseManager<out Action<*>>? = sourceInfo

    override fun getManager(): BaseManager<out Action<*>> = manager ?: DetailedFailure(
        code = 330,
        detailedCode = 91,
        message = "!manager"
    ).raiseFailureException(this)

    override val action: Action<*> get() = actionHolder.action

    @Volatile
    private var handle: ChunkCallback<*>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T> cacheHandle(getter: () -> ChunkCallback<T>): ChunkCallback<T> =
        this.handle as? ChunkCallback<T> ?: getter().also { handle = it }

    private val createdDateLazy: Lazy<Date> = lazy(LazyThreadSafetyMode.PUBLICATION) { Date(created) }

    /**
     * A key sequence, when present, stands in for the creation time so chunked copies share the
     * original's timestamp.
     */
    override val created: Long = chunkData.sequence ?: System.currentTimeMillis()
    private var isDisposed: Boolean = false
    override val disposed: Boolean get() = isDisposed
    private var durationMillis: Long? = null
    private var processedDate: Date? = null

    private var abortAttemptedDate: Date? = null
    private var aborted: Boolean = false
    override val abortAttempted: Long? get() = synchronized(this) { abortAttemptedDate?.time }

    val actionSpec: ActionRule<*> = actionHolder.config
    override var state: RequestState = RequestState.CREATED
    val logger: ForwardingLogger = getManager().logger
    val pendingChunks = ConcurrentLinkedDeque<Int>()

    // Options are handed over to the manager once, on first access.
    private val optionsLazy: Lazy<RequestOptionsImpl> = lazy {
        (pendingOptions ?: DetailedFailure(
            code = 330,
            detailedCode = 90,
            message = "!request"
        ).raiseFailureException(this)).also {
            // Clearing pendingOptions makes a second evaluation after reset fail with "!request"
            // instead of reapplying stale options.
            pendingOptions = null
            // Chunk copies skip applyOptions so the manager sees the options only once, from the
            // unchunked request.
            if (!chunked) getManager().applyOptions(this, it)
            isDeferred = true
        }
    }

    override val options: RequestOptionsImpl get() = optionsLazy.value

    var isDeferred: Boolean = false
        private set

    var sessionRef: Int? = null

    private var activeSince: SkewedTime? = null

    var lastStatus: String? = null
        private set

    /**
     * Once the state is final the active time is hidden, even though activeSince keeps its value.
     */
    val activeResult: SkewedTime? get() = if (state.final) null else activeSince

    fun onStatus(status: String) {
        // ACTIVE is recorded as a time, not a status, so lastStatus keeps the last non-active
        // status.
        if (status == "ACTIVE") {
            val time = synchronizedTime
            // Without a synchronized time the ACTIVE status is dropped and nothing is recorded.
            if (time != null) {
                activeSince = time
                val log: Logger2 = logger
                if (log.isEnabledAt(Log.INFO)) {
                    val entry = log.logEntry("Request active in Renbeza: %s -> %s", this, time)
                    if (entry is LogEntry) {
                        log.atTag(log.tag, Log.INFO, entry)
                    } else if (entry != null) {
                        log.atTag(log.tag, Log.INFO, entry)
                    }
                }
            }
        } else {
            lastStatus = status
        }
    }

    /**
     * Any key other than "wait" or "exec" falls through to the response timer.
     */
    fun timerFor(key: String): CallbackStatistics = when (key) {
        "wait" -> waitTimer
        "exec" -> execTimer
        else -> respTimer
    }

    // --- metrics

    override fun buildExtras(scope: LogScope, record: LogRecord) = mutableMapOf<String, Any?>(
        "request-id" to id,
        "request-type" to actionSpec.key,
        "request-state" to state
    ).apply {
        // Timer extras are added only for final requests and only for timers with at least one
        // warning.
        if (state.final) {
            for (timerKey in TimeoutFactory.getTimeoutKeys()) {
                val callbackStatistics = timerFor(timerKey)
                if (callbackStatistics.warn > 0) {
                    putAll(callbackStatistics.buildExtras(scope, record))
                }
            }
        }
    }

    // --- response

    override fun <T> wrapResult(result: T, forcePending: Boolean): Pair<T, DetailedFailure?> {
        // A cached handle takes precedence, so its wrapping replaces the base behaviour entirely.
        return handle?.wrapResult(result, forcePending) ?: super.wrapResult(result, forcePending)
    }

    // --- lifecycle

    override fun reset() {
        super.reset()
        this.manager = null
        this.pendingOptions = null
        this.capabilitiesCache = null
        handler = null
        // Passing this as the source makes the released handle reset as well.
        releaseHandle(this)
    }

    fun releaseHandle(source: ChunkProcessor<*>) {
        // The field is cleared before the check, so a handle from another source is dropped
        // without being reset.
        val handle = this.handle.also { this.handle = null }
        if (source == this && handle != null) {
            handle.reset()
        }
    }

    override fun isValidChunk(chunkRef: ChunkRef): Boolean {
        return when {
            // Once processChunkAttempted is set, no further chunk is accepted.
            getProcessChunkAttempted() != null -> false
            else -> super.isValidChunk(chunkRef)
        }
    }

    override fun acceptsRequest(request: Request): Boolean {
        return request.state == RequestState.SUCCEEDED
    }

    override fun abort(code: Int, message: String?): Boolean {
        synchronized(this) {
            // Only the first abort goes to the manager; later calls return false without side
            // effects.
            if (this.abortAttempted != null) {
                return false
            }
            val value = message ?: "$code - request aborted: $id"

            // Non-negative codes on a processing action with no handler callback are logged as a
            // warning, since the POS app gets no callback.
            if (code >= 0 && action is ProcessingAction && action !is RequestHandler) {
                logger.atLevel(
                    5,
                    "POS app abort without action callback: %s -> (%d, %s)",
                    this, code, value
                )
            }

            val request = this
            // The manager is asked first so the recorded timestamp can carry whether it handled
            // the abort.
            val (handled, failure) = getManager().abortRequest(request, code, value)

            // A negative timestamp marks an abort the manager did not handle.
            this@ClientRequest.abortAttemptedDate =
                Date(System.currentTimeMillis().times(if (handled) +1 else -1))

            return handled.also {
                // The handle is told of the outcome inside the lock, with the manager's failure
                // converted to an exception or null.
                handle?.reportFailure(request, failure?.asFailureException())
            }
        }
    }

    // --- process chunk

    override fun processChunk2(
        sourceInfo: RequestKey,
        chunkRef: ChunkRef
    ) = ClientRequest(
        getManager(), sourceInfo.withTransport(
            chunkRef.adjust(
                size = when (chunkRef.chunk) {
                    in 0..ireqListLimit -> BundleSize.LARGE
                    else -> BundleSize.NORMAL
                }
            )
        ), options, actionHolder, handler, requestCode, component,
        fallbackResult, synchronizedTime, waitTimer, execTimer, respTimer
    )

    override fun processChunk(chunk: ChunkedList.Chunk): Boolean =
        withChunk(chunk)?.process() ?: false

    private fun withChunk(chunk: ChunkedList.Chunk): ClientRequest? =
        processRequest(
            chunkRecord = chunk
        ).let { (request, error) ->
            error?.raiseFailureException(this)
            request
        }

    /**
     * The handle's previous chunk wins; otherwise the transport range stored in the key is used.
     */
    override fun getPreviousChunk(): ChunkRange? = handle?.getPreviousChunk() ?: chunkData.transport

    var duration: Long?
        get() = durationMillis
        set(value) {
            durationMillis = value
        }

    override fun dispose(failure: Boolean) {
        // The flag is set before reset so the capabilities getter already fails during teardown.
        isDisposed = true
        reset()
        // Timers are frozen after reset so their last values survive for logging.
        TimeoutFactory.getTimeoutKeys().forEach {
            timerFor(it).freeze()
        }
    }

    var processed: Long?
        get() = processedDate?.time
        set(value) {
            this.processedDate = value?.let { Date(it) }
        }


    /** True only for the call that changed the mark. */
    fun markAborted(value: Boolean): Boolean = synchronized(this) { (aborted != value).also { aborted = value } }

    fun canProcess(ignoreDeferral: Boolean = false) =
        actionSpec.background && !chunked && (ignoreDeferral || !state.final)

    override fun process(): Boolean {
        return getManager().process(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : RequestOptions> options(): T {
        // The cast is unchecked; a caller asking for the wrong options type fails at the use site.
        return options as T
    }

    val mustRemainInBackground: Boolean
        get() = canProcess(ignoreDeferral = false)

    val privileges: Privilege? get() = actionHolder.privileges

    fun getActionHolder(): RequestValidator<*> {
        return actionHolder
    }


    // --- output

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(
        type: OutputType<T>,
        lines: Int?,
        width: Int?, prefix: String?
    ): T = when (type.delegate()) {
        OutputTypes.STRING -> FORMATTER.longStringOf(request = this)
        OutputTypes.SHORT_STRING -> FORMATTER.shortStringOf(request = this)
        OutputTypes.JSON -> FORMATTER.jsonOf(
            request = this,
            type = type as OutputType<String>
        )

        OutputTypes.CSV -> FORMATTER.csvOf(
            request = this,
            type = type as OutputType<String>,
            lines = lines
        )

        OutputTypes.BUNDLE -> FORMATTER.bundleOf(
            request = this,
            type = type as OutputType<PersistableBundle>
        )

        else -> OutputRenderer.convert(type, this, lines, width, prefix)
    } as T

    override fun toString() = FORMATTER.longStringOf(request = this)

    companion object {
        private val FORMATTER = RequestFormatter()
    }

    @Suppress("UNCHECKED_CAST")
    private class RequestFormatter {

        fun longStringOf(
            request: ClientRequest
        ): String {
            val name = request.chunkData.name
            val shortName = request.chunkData.shortName.takeIf { it != name }

            // The result is hidden for a final state other than SUCCEEDED, or when there is no
            // fallback result.
            val hideResult = request.state.final && request.state != RequestState.SUCCEEDED
                    ||
                    request.fallbackResult == null

            return ObjectStrings.describe(
                request,
                "Request",
                arrayOf<Any?>(
                    request.requestCode,
                    shortName,
                    request.sessionRef,
                    name,
                    request.created,
                    request.processed,
                    request.duration,
                    request.state,
                    request.fallbackResult,
                    request.synchronizedTime,
                    request.abortAttempted,
                    request.action,
                    request.lastStatus.takeIf { hideResult },
                    request.pendingChunks,
                    request.activeResult.takeIf { request.action is ProcessingAction }
                ),
                hideResult
            )
        }

        fun shortStringOf(
            request: ClientRequest
        ): String {
            val hideResult = request.state.final && request.state != RequestState.SUCCEEDED
                    ||
                    request.fallbackResult == null

            return ObjectStrings.describe(
                request,
                "Request",
                arrayOf<Any?>(
                    request.requestCode,
                    request.chunkData.name,
                    request.state,
                    request.activeResult.takeIf { request.action is ProcessingAction }
                ),
                hideResult
            )
        }

        fun jsonOf(
            request: ClientRequest,
            type: OutputType<String>
        ): String = addRequestFields(
            receiptBuilder = JsonOutput(type = type),
            request = request,
        ).build()

        fun csvOf(
            request: ClientRequest,
            type: OutputType<String>,
            lines: Int?
        ): String = addRequestFields(
            receiptBuilder = CsvWriter(type, lines),
            request = request,
            lines = lines
        ).build()

        fun bundleOf(
            request: ClientRequest,
            type: OutputType<PersistableBundle>
        ): PersistableBundle = addRequestFields(
            receiptBuilder = BundleOutput(type = type),
            request = request,
        ).build()

        inline fun <T> addRequestFields(
            receiptBuilder: OutputBuilder<T>,
            request: ClientRequest,
            lines: Int? = null
        ) = receiptBuilder
            .append2("id", request.chunkData)
            .append2("requestCode", request.requestCode, includeNull = true)
            .append2("state", request.state)
            .append2("action", request.actionSpec.actionType)
            .append2("created", request.createdDateLazy.value)
            .append2("processed", request.processedDate)
            .append2("duration", request.duration)
            .append2("abortAttempted", request.abortAttemptedDate, includeNull = true)
            .append2("synchronizedTime", request.synchronizedTime ?: request.fallbackResult)
            .append2("options", request.options)
    }

}
