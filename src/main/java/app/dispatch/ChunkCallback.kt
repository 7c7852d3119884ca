/*
 * Wraps a client request in a callback that takes either one typed result or a run of chunk keys,
 * and routes values, keys and failures through handleCallback into a single user-supplied
 * function. The request's chunk data, optionally tied to a chunk transport, becomes the current
 * key. attach records the incoming event and starts the timeout clock, advance moves the key
 * forward one chunk at a time, and processChunk turns each chunk into a key or a failure. The
 * finished flag and expiry are read under synchronized(this). reset releases the request handle
 * and marks the callback finished.
 */
package app.dispatch

import app.dispatch.ReadOnlyChunkedList.ChunkRef
import app.ipc.dispatch.ReadOnlyList
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.IpcMessage
import app.util.describeDefault
import io.renbeza.client.Action
import io.renbeza.client.ChunkedList
import io.renbeza.client.Failure
import io.renbeza.client.Request
import io.renbeza.client.RequestState

/**
 * callbackFunction gets this callback, the request, the event stored by the latest attach, a typed
 * result or a chunk key, any failure, and a taken flag. Its Int result decides whether the call
 * counts as handled and whether the callback resets.
 */
open class ChunkCallback<T>(
        private val type: Class<out T>,
        private val responseTo: Int,
        private val timeout: Long,
        request: ClientRequest,
        chunk: ChunkedList.Chunk? = null,
        private val callbackFunction: (callback: ChunkCallback<T>,
                                       request: Request?,
                                       event: IpcMessage?,
                                       result: T?,
                                       key: RequestKey?,
                                       failure: Any?,
                                       taken: Boolean) -> Int)
    : ChunkProcessor<RequestKey?>(251), Action.ChunkableCallback<T> {

    /**
     * Set by the first non-key delivery or by reset; any later delivery is reported as a failure
     * with detailed code 122.
     */
    private var finished = false
    /**
     * Null until the first attach; expiry counts from here, or from createdAt if never attached.
     */
    private var attachedAt: Long? = null
    private var lastEvent: IpcMessage? = null

    @Suppress("OverridingDeprecatedMember")
    final override val requestCode = request.requestCode
    private val createdAt = System.currentTimeMillis()

    private var request: ClientRequest? = request
    /**
     * Only a ChunkRef chunk binds its transport to the request's chunk data; a null or other chunk
     * keeps the request's chunk data unchanged.
     */
    private var currentState: RequestKey = chunk?.let {
        (chunk as? ChunkRef)?.let { request.chunkData.withTransport(it) } }
            ?: request.chunkData

    /**
     * Adapts a callback without the key parameter by dropping the key argument.
     */
    constructor(
        type: Class<out T>,
        responseTo: Int,
        timeout: Long,
        request: ClientRequest,
        callbackFunction: (
            callback: ChunkCallback<T>,
            request: Request?,
            event: IpcMessage?,
            result: T?,
            error: Any?,
            taken: Boolean
        ) -> Int
    ) : this(
        type,
        responseTo,
        timeout,
        request,
        null,
        // the key is not passed on to the six-argument callback
        { callback, callbackRequest, event, result, _, error, taken ->
            callbackFunction(callback, callbackRequest, event, result, error, taken)
        }
    )

    /**
     * Only ClientRequest instances are recorded; the resumed flag is null once the request is
     * disposed.
     */
    internal fun reportResponse(request: Request?, error: Throwable?) {
        val clientRequest = request as? ClientRequest
        if (clientRequest != null) {
            val resumed = if (!clientRequest.disposed) clientRequest.getManager().client.clientManager.resumed else null
            clientRequest.respTimer.record(
                CallbackRecord(
                    responseTo,
                    attachedAt ?: createdAt,
                    "resp",
                    resumed,
                    false,
                    error
                )
            )
        }
    }

    private fun isExpired(
        now: Long = System.currentTimeMillis()
    ) = now > expiryTime()

    /**
     * Example: timeout 5000 and attach at 1000 give expiry 6000; isExpired is false at exactly
     * 6000 and true from 6001.
     */
    private fun expiryTime() = timeout + (attachedAt ?: createdAt)

    override fun invoke(request: Request, value: T) {
        handleCallback(request, value, null)
    }

    @Suppress("NON_EXHAUSTIVE_WHEN_STATEMENT")
    private fun handleCallback(request: Request?, data: Any?, failure: Failure?): Boolean {
        val clientRequest = request as? ClientRequest

        val (value, key) = if (data is RequestKey) {
            null to data
        } else data to null
        // The flags are read together under the lock, so a concurrent delivery cannot finish the
        // callback between the check and the update.
        val (expired, wasFinished, nowFinished, requestDisposed) = synchronized(this) {
            val previouslyFinished = finished
            if (key == null) finished = true
            listOf(isExpired(), previouslyFinished, finished, clientRequest != null && clientRequest.disposed)
        }
        // A passed-in failure wins. Otherwise the order is: expiry before any finish (123),
        // already finished (122), disposed request (124), then a type mismatch (108). A null value
        // always passes the type check.
        val callbackFailure: Failure? = failure ?: when {
            expired && !wasFinished -> DetailedFailure(
                code = 310,
                detailedCode = 123,
                retries = 80,
                message = "expired: $this - $value"
            )
            wasFinished -> DetailedFailure(
                code = 310,
                detailedCode = 122,
                retries = 80,
                message = "disposed: $this - $value"
            )
            requestDisposed -> DetailedFailure(
                code = 310,
                detailedCode = 124,
                retries = 80,
                message = "disposed: $request - $value"
            )
            value == null || type.isInstance(value) -> null
            else -> DetailedFailure(
                code = 310,
                detailedCode = 108,
                retries = 70,
                message = "illegal callback type: $value"
            )
        }

        // The response is recorded only by the first delivery that finishes, so its timing is
        // logged once.
        if (!wasFinished) reportResponse(clientRequest, callbackFailure?.asFailureException(clientRequest))

        val previous = lastEvent
        @Suppress("UNCHECKED_CAST")
        val result = callbackFunction(this, request, previous, value as T?, key, callbackFailure,
                wasFinished || expired || previous == null)
        // a result with bit 2 set also resets the callback
        if (nowFinished || expired || callbackFailure != null || (result and 2) == 2 || previous == null) {
            // Example: a key arriving after attach with result 0 keeps the callback live, while a
            // result of 2 or 3 resets it.
            reset()
        }
        // only a result of exactly 1 counts as handled
        return result == 1
    }

    /**
     * The callback is also treated as disposed once its timeout has passed, even if reset was
     * never called.
     */
    final override val disposed: Boolean
        get() = synchronized(this) {
            finished || isExpired()
        }

    /**
     * Clearing request and lastEvent makes later processChunk calls see a null request.
     */
    override fun reset() {
        super.reset()
        finished = true
        request?.releaseHandle(this)
        request = null
        lastEvent = null
    }


    fun reportFailure(request: ClientRequest?, error: Throwable?) {
        // The response is reported only while the callback is still live; a null request is passed on.
        if (!disposed) reportResponse(request as Request?, error)
    }


    final override fun acceptsRequest(request: Request) = request.state == RequestState.PROCESSING

    /**
     * Input that is neither a Failure nor a FailureException becomes a null failure, so the
     * expiry, finished, disposed and type checks decide the outcome.
     */
    fun handleFailure(request: Request?, failure: Any?): Boolean {
        return handleCallback(request, null, failure.asFailure())
    }


    final override fun getPreviousChunk(): ReadOnlyList.ChunkRange? {
        return currentState.transport
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun processChunk2(key: RequestKey, chunk: ChunkRef) : RequestKey? { return null }
    final override val chunkData get() = currentState

    /**
     * Each attach on a key that has a transport restarts the timeout, so every chunk gets a full
     * window. A key without a transport keeps the first attach time.
     */
    fun attach(requestEvent: IpcMessage): ChunkCallback<T> {
        val key = currentState
        require(requestEvent.requestId == key) { "${requestEvent.requestId} != $key" }

        if (attachedAt == null || key.transport != null) {
            attachedAt = System.currentTimeMillis()
        }
        lastEvent = requestEvent
        return this
    }
    /**
     * next must share the base name and carry a chunk number one above the current one, where no
     * transport counts as 0. Example: current chunk 3 accepts only chunk 4; a next key without a
     * transport is rejected.
     */
    fun advance(next: RequestKey): RequestKey {
        val current = currentState
        require(
            next.baseName == current.baseName &&
            next.transport?.let { range -> range.chunk == (current.transport?.chunk ?: 0) + 1 }
                ?: false
        ) { "$next !> $current" }
        return next.also { currentState = it }
    }

    fun responseTo() = responseTo

    /**
     * A failure with no request is raised as an exception; otherwise the key goes to
     * handleCallback as data, which keeps the callback unfinished.
     */
    final override fun processChunk(chunk: ChunkedList.Chunk): Boolean {
        val request = this.request
        val (key, failure) = processRequest(request, chunk)
        return when {
            failure != null -> {
                if (request == null) failure.raiseFailureException()
                val taken = handleFailure(request, failure)
                taken
            }
            request != null -> handleCallback(request, key, null)
            else -> false
        }
    }

    final override fun toString() =
        describeDefault(*arrayOf<Any?>(requestCode, currentState, responseTo, timeout, expiryTime()))

}
