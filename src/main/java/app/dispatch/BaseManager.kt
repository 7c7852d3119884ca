/*
 * Manages requests for one request table: it creates each ClientRequest and registers it in
 * store.requests, validates it and hands it to the executor, then settles the reply in onResult
 * through resultResolver and finishRequest. Every state change goes through transition, which
 * writes a PendingRequest into store.records while holding a lock on requestQueue.context.value; a
 * final state also removes the active entry. Callbacks are queued as small task objects on the
 * request's handler, or on the client's default handler when there is no request. Each task skips
 * a disposed target, marks its callback id in pendingChunks while it runs, and records its timing
 * in a CallbackRecord. A throwing callback is reported through DispatchSupport and is not
 * rethrown.
 */
package app.dispatch

import android.os.PersistableBundle
import android.util.Log
import a.a.a.a.connection.ClientConnector
import a.a.a.a.connection.RequestDispatcher
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import app.log.json.ForwardingLogger
import io.renbeza.client.Handled
import java.util.concurrent.atomic.AtomicInteger
import app.ipc.dispatch.RequestKey
import app.util.Disposable
import app.util.Named
import io.renbeza.client.Action
import io.renbeza.client.FailureHandler
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import java.util.function.Consumer
import io.renbeza.client.RequestHandler
import app.log.LogEntry
import kotlin.jvm.internal.Ref

/**
 * Task that delivers a failure to the target request's own action, passing sub as the request
 * argument; it is built by finishRequest with the request as both target and sub.
 */
internal class StateFailureDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val manager: BaseManager<*>, private val sub: ClientRequest?,
    private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        // Only a Disposable that reports disposed stops the dispatch. Any other target, or a
        // null flag, goes ahead.
        val isDisposed = (target as? Disposable)?.disposed
        if (isDisposed == true) {
            // The warning carries an IllegalStateException that names the description and target,
            // so the log shows where the dispatch was attempted; nothing is logged when no log is
            // found or WARN is off.
            DispatchSupport.findLog()?.let {
                if (it.isEnabledAt(Log.WARN)) it.atLevel(Log.WARN,
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        // The id stays in pendingChunks only while the callback runs and is removed on both exit
        // paths, so a non-empty set means callbacks are in flight.
        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        // A target that is not a ClientRequest makes the cast throw, and the catch below records
        // it like any other callback error.
        try {
            (target as ClientRequest).action.onFailure(manager, sub, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                // The error is stored and taken back at once in the finally block, so the record
                // and the report read it through the same DispatchSupport path as the normal exit.
                DispatchSupport.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = DispatchSupport.takePendingError()
                // The same CallbackRecord goes to the request's timer and to the session's stats.
                val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                // The id, the error taken above (if any) and its flag are always handed on,
                // whether or not the callback threw.
                DispatchSupport.reportError(callbackId, pendingError, resumed)
            }
            // Returning here keeps the record from being written a second time by the normal-exit
            // code below.
            return
        }

        // On the normal path, whatever error DispatchSupport holds at this point is taken, so the
        // record and the report still include an error that was set during the callback.
        val (pendingError, resumed) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)

        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        DispatchSupport.reportError(callbackId, pendingError, resumed)
    }
}

/**
 * Same failure delivery, but the target itself is cast to Action and the request argument passed
 * to onFailure is null.
 */
internal class ActionFailureDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val manager: BaseManager<*>,
    private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        val isDisposed = (target as? Disposable)?.disposed
        if (isDisposed == true) {
            DispatchSupport.findLog()?.let {
                if (it.isEnabledAt(Log.WARN)) it.atLevel(Log.WARN,
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        try {
            (target as Action<*>).onFailure(manager, null, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                DispatchSupport.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = DispatchSupport.takePendingError()
                val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                DispatchSupport.reportError(callbackId, pendingError, resumed)
            }
            return
        }

        val (pendingError, resumed) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)
        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        DispatchSupport.reportError(callbackId, pendingError, resumed)
    }
}

/**
 * Same failure delivery, with the target cast to FailureHandler and a null request argument.
 */
internal class FailureHandlerDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val manager: BaseManager<*>,
    private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        val isDisposed = (target as? Disposable)?.disposed
        if (isDisposed == true) {
            DispatchSupport.findLog()?.let {
                if (it.isEnabledAt(Log.WARN)) it.atLevel(Log.WARN,
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        try {
            (target as FailureHandler).onFailure(manager, null, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                DispatchSupport.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = DispatchSupport.takePendingError()
                val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                DispatchSupport.reportError(callbackId, pendingError, resumed)
            }
            return
        }

        val (pendingError, resumed) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)
        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        DispatchSupport.reportError(callbackId, pendingError, resumed)
    }
}

/**
 * Same failure delivery, but the call goes to the separately supplied handler with sub as its
 * request argument; the target is used only for the disposed check and the type check.
 */
internal class HandlerFailureDispatch(
    private val target: Any, private val description: String,
    private val request: ClientRequest?, private val callbackId: Int, private val warnOverride: Boolean,
    private val session: ClientSession?, private val handler: FailureHandler, private val manager: BaseManager<*>,
    private val sub: ClientRequest?, private val failure: DetailedFailure,
) : () -> Unit {

    override fun invoke() = dispatchFailure()

    private fun dispatchFailure() {

        val isDisposed = (target as? Disposable)?.disposed
        if (isDisposed == true) {
            DispatchSupport.findLog()?.let {
                if (it.isEnabledAt(Log.WARN)) it.atLevel(Log.WARN,
                    IllegalStateException("!dispatch: $description ~ $target")
                    , "Cannot dispatch, disposed: %s ~ %s"
                    , description, target
                )
            }
            return
        }

        request?.pendingChunks?.add(callbackId)
        val startedAt = System.currentTimeMillis()

        try {
            (target as ClientRequest)
            handler.onFailure(manager, sub, failure)
        } catch (t: Throwable) {
            // A failing callback is recorded, not rethrown
            try {
                DispatchSupport.setPendingError(Pair(t, false))
            } finally {
                val (pendingError, resumed) = DispatchSupport.takePendingError()
                val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)
                request?.let {
                    it.execTimer.record(stat)
                    it.pendingChunks.remove(callbackId)
                }
                session?.execStats?.record(stat)
                DispatchSupport.reportError(callbackId, pendingError, resumed)
            }
            return
        }

        val (pendingError, resumed) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(callbackId, startedAt, "exec", DispatchSupport.isResumedStatic(), warnOverride, pendingError)
        request?.let {
            it.execTimer.record(stat)
            it.pendingChunks.remove(callbackId)
        }

        session?.execStats?.record(stat)

        DispatchSupport.reportError(callbackId, pendingError, resumed)
    }
}

/**
 * Looks up the active request for a key: first by name, then by baseName unless strict. When no
 * active request matches, the stored records are searched the same way, and a record past
 * NOT_PROCESSED ends the lookup with (null, false).
 */
internal class RequestLookup(
    private val named: Named, private val description: String, private val manager: BaseManager<*>,
    private val key: RequestKey, private val strict: Boolean,
) : () -> Pair<ClientRequest?, Boolean> {

    override fun invoke(): Pair<ClientRequest?, Boolean> {
        // The maps are read without taking the requestQueue.context lock that transition and
        // requestFor hold while writing.
        val store = manager.requestTable().store
        var request: ClientRequest? = store.requests[key.name]
        var existing: PendingRequest<*>? = null

        if (request == null) {
            request = if (strict) null else store.requests[key.baseName]
        }
        if (request == null) {
            existing = store.records[key.name]
            if (existing == null) {
                existing = if (strict) null else store.records[key.baseName]
            }
            // A record still at or below NOT_PROCESSED does not block the lookup; the state is
            // compared by RequestState ordering.
            if (existing != null && existing.state > RequestState.NOT_PROCESSED) {
                manager.logger.let {
                    if (it.isEnabledAt(Log.INFO)) it.atLevel(Log.INFO, "Already completed, ignoring: %s", existing)
                }
                return Pair(null, false)
            }
        }
        // When neither map holds the key, the result is (null, true), so callers must not read
        // true as "found".
        return Pair(request, true)
    }
}

/**
 * Applies a failure to the request's state. A non-final CREATED request goes to NOT_PROCESSED and
 * any other non-final state goes to FAILED. A request that is already final keeps its state and
 * gets the failure stored only when onFinal is set; it then returns null.
 */
internal class StateTransition(
    private val named: Named, private val description: String, private val manager: BaseManager<*>,
    private val request: ClientRequest, private val onFinal: Boolean, private val failure: DetailedFailure
) : () -> PendingRequest<*>? {

    override fun invoke(): PendingRequest<*>? {
        val state = request.state
        return if (!state.final) {
            manager.transition(request, if (state === RequestState.CREATED) RequestState.NOT_PROCESSED else RequestState.FAILED)
        } else {
            if (onFinal) manager.recordFailure(request, failure)
            null
        }
    }
}

/**
 * Lets the Consumer-based requestFor overload delegate to the overload that takes a Kotlin
 * function.
 */
internal class RequestConsumerAdapter(
    private val consumer: Consumer<Request>
) : (Request) -> Unit {

    override fun invoke(request: Request) = consumer.accept(request)
}

/**
 * Selection predicate that gives 1 for records with the same baseName as the request and a state
 * no later than COMPLETED, and 0 otherwise; the index is ignored.
 */
internal class PendingRequestMatcher(
    private val request: ClientRequest
) : (PendingRequest<*>, Int) -> Int {

    override fun invoke(record: PendingRequest<*>, index: Int): Int {
        return if (record.source.baseName == request.chunkData.baseName && record.state <= RequestState.COMPLETED) 1 else 0
    }
}

/** Base manager dispatching request callbacks and resolving request results. */
abstract class BaseManager<A : Action<*>>(val requestQueue: RequestTable<A>) : Manager<A> {

    /**
     * The client belongs to the request table, so every manager built on the same table shares it.
     */
    override fun getClient(): ClientImpl = requestQueue.client

    val store: RequestTable.RecordStore get() = requestQueue.store

    /**
     * PUBLICATION lets concurrent first calls each build a logger, but only one instance is kept;
     * it is tagged with the table's name.
     */
    val logger: ForwardingLogger by lazy(LazyThreadSafetyMode.PUBLICATION) { ForwardingLogger(client.log2).plus(requestQueue.name) }

    /**
     * A single counter feeds dispatch, finishRequest and the disposal task, so every callback from
     * this manager gets its own id, starting at 1.
     */
    private val callbackIds = AtomicInteger()

    /**
     * The executor is created on first use by receive or process, not when the manager is
     * constructed.
     */
    private val executor by lazy { createExecutor() }

    /**
     * Subclasses override this; the base manager allows no retries.
     */
    open val maxRetries: Int get() = 0

    override val processing: Boolean get() = requestQueue.processing

    override fun iterator(): Iterator<Any> = requestQueue.iterator()

    /**
     * Returns the same table as requestQueue; helper task classes reach the store through it.
     */
    fun requestTable(): RequestTable<A> = requestQueue

    fun select(predicate: (PendingRequest<out A>, Int) -> Int) = requestQueue.select(predicate)

    abstract fun getActionClass(action: A): Class<out A>?

    abstract fun createActionContext(action: A): RequestValidator<A>?

    abstract fun findConfig(actionClass: Class<out A>): ActionRule<A>?

    abstract fun createExecutor(): RequestDispatcher<A>

    /**
     * Default options hold only the key; subclasses may add settings.
     */
    open fun createRequestOptions(requestKey: RequestKey): RequestOptionsImpl = RequestOptionsImpl(requestKey)

    /**
     * The default ignores the bundle and returns the options unchanged.
     */
    open fun applyBundle(options: RequestOptionsImpl, bundle: PersistableBundle): RequestOptionsImpl = options

    /** A request asking for a higher compatibility than the Renbeza app offers is refused. */
    open fun validateRequest(options: RequestOptionsImpl, capabilities: CapabilitiesImpl): DetailedFailure? {
        // Options that ask for no compatibility always pass. Example: capabilities at 3 and a
        // requirement of 5 give a failure whose message is "3 < 5".
        val required = options.compatibility ?: return null
        return if (capabilities.compatibility < required) {
            DetailedFailure(request = options.session, code = 200, detailedCode = 1008, message = "${capabilities.compatibility} < $required")
        } else null
    }

    /**
     * The extra value and callback id are attached only when they are non-null, so a null argument
     * leaves the field as createFrom set it.
     */
    open fun mapFailure(failure: Any?, request: Request?, value: Any?, callbackId: Int?): DetailedFailure? =
        DetailedFailure.createFrom(failure, request).also {
            if (value != null) it.value = value
            if (callbackId != null) it.callbackId = callbackId
        }

    /** An event of the Renbeza app within [request] goes to this manager's executor. */
    fun receive(request: ClientRequest, event: IpcMessage) = executor.receive(request, event)

    /** Events no subclass claims are left to the request's own conditions. */
    open fun handleLoyalty(
        request: ClientRequest,
        event: IpcMessage,
        value: Any?,
        callback: (Request, IpcMessage, Any?, ActionRule.Condition, PersistableBundle?, Any?, Boolean) -> Int
    ): Boolean = false

    /**
     * Hands [value] to [block] when [eventId] is a condition of the request; a missing value aborts
     * the request with [abortCode]. False when the request does not wait for the event.
     */
    protected fun <T : Any> dispatchLoyalty(request: ClientRequest, eventId: MessageId, value: T?, abortCode: Int, block: (ActionRule.Condition, T) -> Unit): Boolean {
        // consume is called even when value is null, so the condition is used up before the abort,
        // and a non-Condition result returns false without calling block.
        val condition = request.getActionHolder().consume(eventId, value) as? ActionRule.Condition ?: return false
        if (value == null) {
            request.abort(abortCode, "!$eventId")
        } else {
            block(condition, value)
        }
        return true
    }

    /** Runs [block] on the request's handler unless [target] is disposed. */
    fun dispatch(request: ClientRequest?, target: Any?, block: () -> Unit) {
        // A disposed target is dropped before an id is drawn, so skipped callbacks use up no ids.
        if ((target as? Disposable)?.disposed == true) return
        schedule(request, callbackIds.incrementAndGet(), block)
    }

    /**
     * Without a request, or when the request has no handler, the client's default handler runs the
     * block.
     */
    fun schedule(request: ClientRequest?, callbackId: Int, block: () -> Unit) =
        DispatchSupport.dispatch(request?.handler ?: client.clientOptions.handler, callbackId, request, block)

    /**
     * The Java Consumer is wrapped so that both overloads share one creation path.
     */
    override fun requestFor(action: A, requestCode: Long?, requestHandler: Consumer<Request>): Boolean =
        requestFor(action, requestCode, RequestConsumerAdapter(requestHandler))

    /**
     * Creates the request for [action] and hands it to [callback]; false when the action is not
     * one this manager serves.
     */
    fun requestFor(action: A, requestCode: Long?, callback: (Request) -> Unit): Boolean {
        // A null validator means this manager does not serve the action, and nothing is created or
        // registered.
        val validator = createActionContext(action) ?: return false
        val id = SdkVersions.newId().toString()
        // The key keeps the full generated id and also its first eight characters as a second
        // part.
        val key = RequestKey(validator.config.key, id, id.substring(0, 8), null, null, null)
        // The action's own handler is used only when the client resolves it to something Handled;
        // otherwise the default handler applies.
        val handler = (client.resolveHandler(action) as? Handled)?.handler ?: client.clientOptions.handler
        val request = ClientRequest(this, createRequestOptions(key), validator, handler, requestCode, null, null)
        // Registration happens under the table's context lock, and count is reset to the map's
        // size, so count always equals the number of active requests.
        synchronized(requestQueue.context.value) {
            store.requests[request.id] = request
            store.count = store.requests.size
        }
        // The callback runs after the lock is released, so it may call process or other locking
        // methods.
        callback(request)
        return true
    }

    fun applyOptions(request: ClientRequest, options: RequestOptionsImpl) {
        // No handler means no options callback; with the request as target, a disposed request
        // skips it.
        client.resolveRequestHandler(request)?.let { handler ->
            dispatch(request, request) { handler.onRequestOptions(request, options) }
        }
    }

    /** Validates [request] and hands it to the executor; false when it is not sent. */
    fun process(request: ClientRequest): Boolean {
        // Only a CREATED request is sent, so a second call on the same request returns false.
        if (request.state != RequestState.CREATED) return false
        val capabilities = ClientConnector.capabilities
        // A validator code wins over the capability check, and the capability check is skipped
        // when the connector reports no capabilities.
        val (code, detail) = request.getActionHolder().validate(0, null, null, capabilities, request.options.compatibility)
        val failure = if (code != null) {
            DetailedFailure(request = request.chunkData, requestCode = request.requestCode, code = 200, detailedCode = code, message = detail?.toString())
        } else capabilities?.let { validateRequest(request.options, it) }
        if (failure != null) {
            // With onFinal set, a CREATED request moves to NOT_PROCESSED; finishRequest then gets
            // the failure as value and as failure, and a false canProcess, so the request is
            // disposed after its callbacks.
            StateTransition(requestQueue, "process", this, request, true, failure).invoke()
            finishRequest(request, failure, null, failure, false)
            return false
        }
        // The state becomes PROCESSING before the handler callback is queued and before the
        // executor starts, so a lookup during sending sees the request as active.
        transition(request, RequestState.PROCESSING)
        client.resolveRequestHandler(request)?.let { handler ->
            dispatch(request, request) { handler.onRequest(request) }
        }
        // onRequest is only queued above, so it may run after the executor has already begun the
        // request.
        executor.execute(request)
        return true
    }

    /** The reply to [request]: its result is resolved against what is stored, then delivered. */
    fun onResult(request: ClientRequest, result: Any?, failure: DetailedFailure?) {
        // The resolver is built and called at once with the context "B". Mode 0 delivers nothing
        // and mode 3 leaves delivery to the deferred validator, so only modes 1 and 2 finish here.
        val (mode, value) = resultResolver(request, "B", failure, result, client.clientManager.activityTracker)()
        if (mode == 1 || mode == 2) {
            // Mode 1 always passes false and so disposes the request afterwards; mode 2 keeps it
            // only while request.canProcess() holds.
            finishRequest(request, value, result, failure, mode == 2 && request.canProcess())
        }
    }

    fun abortRequest(request: ClientRequest, code: Int, message: String): Pair<Boolean, DetailedFailure?> {
        // The abort failure carries only the given code and message, with no detailed code.
        val failure = DetailedFailure(request = request.chunkData, requestCode = request.requestCode, code = code, message = message)
        // The caller gets both whether the abort took effect and the failure that was used.
        return AbortResult(requestQueue, "abort", this, request, failure).invoke() to failure
    }

    /** Moves [request] to [state] and stores its record; a final state ends its active entry. */
    fun transition(request: ClientRequest, state: RequestState): PendingRequest<*>? = synchronized(requestQueue.context.value) {
        // The request object is updated before its record, inside the same lock as the store
        // writes.
        request.state = state
        val previous = store.records[request.id]
        @Suppress("UNCHECKED_CAST")
        val record = PendingRequest(request.chunkData, request.requestCode, state, request.duration, request.actionSpec as ActionRule<out Action<*>>,
            previous?.payload, request.waitTimer, request.execTimer, request.respTimer)
        store.records[request.id] = record
        // A final state drops the active entry but keeps the record, which later lookups and
        // resultResolver still read.
        if (state.final) {
            store.requests.remove(request.id)
            store.count = store.requests.size
        }
        record
    }

    /**
     * Stores the failure as the record's payload without changing the request's state.
     */
    fun recordFailure(request: ClientRequest, failure: DetailedFailure) {
        synchronized(requestQueue.context.value) {
            @Suppress("UNCHECKED_CAST")
            store.records[request.id] = PendingRequest(request.chunkData, request.requestCode, request.state, request.duration,
                request.actionSpec as ActionRule<out Action<*>>, failure, request.waitTimer, request.execTimer, request.respTimer)
        }
    }

    /** The state is stored at once; with a [validator] the finish waits for it, at most [deadline] ms. */
    fun updateState(request: ClientRequest, state: RequestState, validator: ((Boolean?, Boolean?, Boolean?) -> Boolean)?, deadline: Long) {
        // The state is stored before any validator is attached, so the record exists even when
        // delivery is deferred.
        val record = transition(request, state)
        if (validator != null) {
            record?.schedule(validator, client.clientManager.activityTracker, deadline)
        }
    }

    /** An aborted request completes once, unless it was disposed meanwhile. */
    fun canComplete(request: ClientRequest, failure: DetailedFailure?, aborted: Boolean) = aborted && !request.disposed

    fun complete(request: ClientRequest, transitionFailure: DetailedFailure?, skipIfCompleted: Boolean) {
        // When skipIfCompleted is set and the record is already COMPLETED, completion is skipped
        // so the outcome is not delivered again.
        if (skipIfCompleted && store.records[request.id]?.state == RequestState.COMPLETED) return
        finishRequest(request, transitionFailure, null, transitionFailure, false)
    }

    /** A request that could not be aborted goes on; its handler hears that it is processing. */
    fun resume(request: ClientRequest, failure: DetailedFailure?) {
        // The processing callback is built and run at once; that run only queues onProcessing on
        // the request, with the failure message or "resumed" as its text.
        client.resolveRequestHandler(request)?.let { processingCallback(it, request, failure?.message ?: "resumed")() }
    }

    /**
     * Delivers the outcome of [request] to its action and its handler; a request that may not stay
     * in the background is disposed afterwards.
     */
    @Suppress("UNCHECKED_CAST")
    fun finishRequest(request: ClientRequest, value: Any?, result: Any?, failure: Any?, canProcess: Boolean) {
        // Callback timing goes to the session's stats only when the request's handler is a
        // ClientSession.
        val session = request.handler as? ClientSession
        // The outcome callback takes one id; the disposal task below draws another.
        val callbackId = callbackIds.incrementAndGet()
        // A non-null failure always picks the failure path, even when a value is present.
        val task: () -> Unit = if (failure != null) {
            // When mapFailure yields null, the failure is rebuilt without the result value or the
            // callback id.
            val detailed = mapFailure(failure, request, result, callbackId) ?: DetailedFailure.createFrom(failure, request)
            StateFailureDispatch(request, "onFailure", request, callbackId, false, session, this, request, detailed)
        } else {
            SuccessExecution(request, "onSuccess", request, callbackId, false, session, request.action as Action<Any?>, request, value)
        }
        // Tasks are queued in this order: the outcome to the action, then onFinal to the handler
        // with the failure or else the value, then disposal when the request may not go on.
        schedule(request, callbackId, task)
        client.resolveRequestHandler(request)?.let { dispatchFinal(it, request.requestCode, request, request.action, failure ?: value) }
        if (!canProcess) {
            // The disposal task goes through schedule, not dispatch, so it is queued even if the
            // request is already disposed.
            schedule(request, callbackIds.incrementAndGet()) { request.dispose(false) }
        }
    }

    /** Binds [function] to its two arguments as a task. */
    protected fun <A, B> bind(function: (A, B) -> Any?, first: A, second: B): () -> Unit = {
        function(first, second)
    }

    /**
     * Queues onFinal to the handler. With a request, a disposed request skips it; without one, the
     * action is the target, so a disposed action skips it.
     */
    protected fun dispatchFinal(
        handler: RequestHandler,
        requestCode: Long?,
        request: ClientRequest?,
        action: Action<*>,
        result: Any?,
    ) {
        if (request != null) {
            dispatch(request, request) {
                handler.onFinal(this, requestCode, request, result)
            }
        } else {
            dispatch(request, action) {
                handler.onFinal(this, requestCode, null, result)
            }
        }
    }

    /**
     * Returns a task that queues onProcessing only when a request is given; for null it does
     * nothing.
     */
    protected fun processingCallback(
        handler: RequestHandler,
        request: ClientRequest?,
        logCtx: String,
    ): () -> Unit = {
        if (request != null) {
            dispatch(request, request) {
                handler.onProcessing(request, logCtx)
            }
        }
    }

    /** Resolves the result of [request], returning the resolution mode and the resolved value. */
    protected fun resultResolver(
        request: ClientRequest,
        logCtx: String,
        failure: Any?,
        result: Any?,
        tracker: ActivityTracker,
    ): () -> Pair<Int, Any?> = {
        if (request.state.final) {
            logger.atLevel(
                Log.WARN, "Request already final, ignoring result: '%s' -> %s: %s",
                logCtx, request, failure ?: result,
            )
            // A request that is already final gets no state update and no delivery.
            Pair(0, null)
        } else {
            val record = requestQueue.store.records[request.id]
            // A COMPLETED record's stored payload takes precedence over the reply now arriving.
            val (state, value, chunkedFailure) = if (record?.state == RequestState.COMPLETED) {
                val payload = record.payload
                // A stored failure makes this reply FAILED with that same payload, and for chunked
                // requests it also forces mode 0 below.
                if (payload is DetailedFailure) {
                    if (logger.isEnabledAt(Log.DEBUG)) {
                        // The debug log attaches a cause only when the failure differs from the
                        // stored one: the incoming Throwable, or, for chunked requests, the stored
                        // failure as an exception.
                        val (repeated, cause) = when {
                            payload == failure -> Pair(true, null)
                            failure is Throwable -> Pair(false, failure)
                            request.chunked -> Pair(false, payload.asFailureException())
                            else -> Pair(false, null)
                        }
                        if (repeated) {
                            logger.atLevel(Log.DEBUG, "Request already failed: '%s' -> %s: %s", logCtx, request, payload)
                        } else {
                            logger.atLevel(
                                Log.DEBUG, cause, "Request already failed, ignoring failure: '%s' -> %s: %s -> %s",
                                logCtx, request, failure, payload,
                            )
                        }
                    }
                    Triple(RequestState.FAILED, payload, request.chunked)
                } else {
                    // The stored success payload wins; when it is null the incoming result is
                    // used, and any incoming failure is only logged.
                    val completed = payload ?: result
                    if (failure != null && logger.isEnabledAt(Log.DEBUG)) {
                        logger.atLevel(
                            Log.DEBUG, failure as? Throwable, "Request already completed, ignoring failure: '%s' -> %s: %s -> %s",
                            logCtx, request, failure, completed,
                        )
                    }
                    Triple(RequestState.SUCCEEDED, completed, false)
                }
            } else {
                // Without a completed record, the failure decides the state. Example: a null
                // result with failure F gives FAILED and the value F.
                Triple(
                    if (failure == null) RequestState.SUCCEEDED else RequestState.FAILED,
                    result ?: failure,
                    false,
                )
            }
            // A null resumed deadline becomes 0, which rules out mode 3.
            val deadline = request.options.resumedDeadline ?: 0L
            var mode = 2
            if (chunkedFailure) {
                mode = 0
            } else if (logCtx == "B") {
                if (request.action !is SpecialAction<*>) {
                    if (client.clientManager.resumed) {
                        // Records at index 24 or beyond yield 2, and another request that is
                        // neither final nor disposed yields 3; only the first match returned by
                        // findRequests is kept.
                        val conflicting = client.clientManager.findRequests { record, index ->
                            if (index >= 24) {
                                2
                            } else if (!record.state.final && !record.disposed && record.source != request.chunkData) {
                                3
                            } else {
                                0
                            }
                        }.firstOrNull()
                        // With no match: a request that can process gets mode 3 when a deadline is
                        // set and otherwise keeps mode 2, and one that cannot process gets mode 1.
                        // A match leaves mode 2.
                        if (conflicting == null) {
                            if (request.canProcess()) {
                                if (deadline != 0L) {
                                    mode = 3
                                }
                            } else {
                                mode = 1
                            }
                        }
                    } else {
                        // When the client manager is not resumed, the reply is delivered in mode 1
                        // and the request is disposed.
                        mode = 1
                    }
                }
            } else {
                mode = 1
            }

            // a mode of 3 or more defers the result until the validator accepts it
            val validator = if (mode >= 3) { ready: Boolean?, forced: Boolean?, _: Boolean? ->
                if (request.disposed) {
                    true
                } else if (ready == false && forced != true) {
                    logger.atLevel(
                        Log.VERBOSE, "Delayed result not ready: '%s' -> %s: %s",
                        tracker.stateLabel(ready), request, this@BaseManager,
                    )
                    false
                } else {
                    logger.atLevel(
                        Log.INFO, "Delayed result %s: '%s' -> %s: %s",
                        if (forced == true) "forced" else "ready", tracker.stateLabel(ready), request, this@BaseManager,
                    )
                    // The current canProcess is read at the moment of acceptance, not when the
                    // reply arrived.
                    finishRequest(request, value, result, failure, request.canProcess())
                    true
                }
            } else {
                null
            }

            // The resolved state is stored in every mode, including mode 0 for a chunked failure.
            updateState(request, state, validator, deadline)
            Pair(mode, value)
        }
    }
}

/**
 * Task that delivers a success: the action's onSuccess gets the payload request and the result,
 * with the same disposed check, pending-chunk marking and callback record as the failure tasks.
 */
internal class SuccessExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean, val session: ClientSession?, val action: Action<Any?>, val payload: ClientRequest, val result: Any?)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        // A disposed Disposable target is never run: the attempt is logged at level 5 and
        // nothing is added to pendingChunks or recorded.
        if (timer is Disposable && timer.disposed) {
            val logger = DispatchSupport.findLog()
            if (logger != null && logger.isEnabledAt(Log.WARN)) {
                // Either kind of non-null entry is written at WARN under the logger's own tag; a
                // null entry writes nothing.
                val entry = logger.logEntry(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                } else if (entry != null) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                }
            }
            return
        }

        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            // The cast only checks the type; a target that is not a ClientRequest throws before
            // onSuccess and is recorded as the callback's error.
            timer as ClientRequest
            action.onSuccess(payload, result)
        } catch (err: Throwable) {
            try {
                DispatchSupport.setPendingError(Pair(err, false))
            } finally {
                val (err, dispatch) = DispatchSupport.takePendingError()
                // isResumed fills the same record slot as warnOverride in the failure tasks.
                val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                DispatchSupport.reportError(requestId, err, dispatch)
            }
            return
        }

        val (err, dispatch) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        DispatchSupport.reportError(requestId, err, dispatch)
    }
}

/**
 * Task that runs the handler's onRequest for the payload request, with the same disposed check and
 * bookkeeping; the filter reference is not read here.
 */
internal class RequestHandlerExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean, val session: ClientSession?,
                              val handler: RequestHandler, val payload: ClientRequest, val filter: Ref.IntRef)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        if (timer is Disposable && timer.disposed) {
            val logger = DispatchSupport.findLog()
            if (logger != null && logger.isEnabledAt(Log.WARN)) {
                val entry = logger.logEntry(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                } else if (entry != null) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                }
            }
            return
        }

        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            // A target that is not a ClientRequest throws here, so onRequest is skipped and the
            // error is recorded.
            timer as ClientRequest
            handler.onRequest(payload)
        } catch (err: Throwable) {
            try {
                DispatchSupport.setPendingError(Pair(err, false))
            } finally {
                val (err, dispatch) = DispatchSupport.takePendingError()
                val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                DispatchSupport.reportError(requestId, err, dispatch)
            }
            return
        }

        val (err, dispatch) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        DispatchSupport.reportError(requestId, err, dispatch)
    }
}

/**
 * Task that passes the options to the handler's onRequestOptions, with the same disposed check and
 * bookkeeping as the other execution tasks.
 */
internal class RequestOptionsExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean,
                              val session: ClientSession?, val handler: RequestHandler, val payload: ClientRequest, val options: RequestOptionsImpl)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        if (timer is Disposable && timer.disposed) {
            val logger = DispatchSupport.findLog()
            if (logger != null && logger.isEnabledAt(Log.WARN)) {
                val entry = logger.logEntry(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                } else if (entry != null) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                }
            }
            return
        }

        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            timer as ClientRequest
            handler.onRequestOptions(payload, options)
        } catch (err: Throwable) {
            try {
                DispatchSupport.setPendingError(Pair(err, false))
            } finally {
                val (err, dispatch) = DispatchSupport.takePendingError()
                val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                DispatchSupport.reportError(requestId, err, dispatch)
            }
            return
        }

        val (err, dispatch) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        DispatchSupport.reportError(requestId, err, dispatch)
    }
}

/**
 * Task that runs any block on the payload request, with the same disposed check, timing record and
 * error reporting as the other execution tasks.
 */
internal class GenericExecution(val timer: Any, val label: String, val exec: ClientRequest?, val requestId: Int, val isResumed: Boolean, val session: ClientSession?, val block: (ClientRequest) -> Unit, val payload: ClientRequest)
    : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {
        if (timer is Disposable && timer.disposed) {
            val logger = DispatchSupport.findLog()
            if (logger != null && logger.isEnabledAt(Log.WARN)) {
                val entry = logger.logEntry(IllegalStateException("!dispatch: $label ~ $timer"), "Cannot dispatch, disposed: %s ~ %s", label, timer)
                if (entry is LogEntry) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                } else if (entry != null) {
                    logger.atTag(logger.tag, Log.WARN, entry)
                }
            }
            return
        }

        exec?.pendingChunks?.add(requestId)

        val startTime = System.currentTimeMillis()

        try {
            timer as ClientRequest
            block(payload)
        } catch (err: Throwable) {
            try {
                DispatchSupport.setPendingError(Pair(err, false))
            } finally {
                val (err, dispatch) = DispatchSupport.takePendingError()
                val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
                exec?.execTimer?.record(stat)
                exec?.pendingChunks?.remove(requestId)
                session?.execStats?.record(stat)
                DispatchSupport.reportError(requestId, err, dispatch)
            }
            return
        }

        val (err, dispatch) = DispatchSupport.takePendingError()
        val stat = CallbackRecord(requestId, startTime, "exec", DispatchSupport.isResumedStatic(), isResumed, err)
        exec?.execTimer?.record(stat)
        exec?.pendingChunks?.remove(requestId)
        session?.execStats?.record(stat)
        DispatchSupport.reportError(requestId, err, dispatch)
    }
}

/**
 * Tries to abort the request. The abort takes effect only when the request is not final, its
 * record is not final, and it is still registered as active; otherwise the request is left to go
 * on.
 */
internal class AbortResult(val named: Named, val label: String, val manager: BaseManager<*>, val request: ClientRequest, val failure: DetailedFailure?)
    : () -> Boolean {
    override fun invoke(): Boolean {
        // Finality is read once up front, and the queued completion uses this value rather than
        // the state at run time.
        val finished = request.state.final
        val id = request.id
        val rsc = manager.requestTable().store.requests

        val dropList = manager.requestTable().store.records

        if (failure != null && !finished) {
            // A missing record counts as not final, but the request must still be in the active
            // map.
            if (dropList[id]?.state?.final != true && rsc.containsKey(id)) {
                // ABORTED is stored at once; if it is a final state, this also removes the active
                // entry.
                manager.transition(request, RequestState.ABORTED)
                val logger = manager.logger
                if (logger != null && logger.isEnabledAt(Log.INFO)) {
                    val entry = logger.logEntry("Abort successful: %s -> (%d, %s)", request, failure.detailedCode, failure.message)
                    if (entry is LogEntry) {
                        logger.atTag(logger.tag, Log.INFO, entry)
                    } else if (entry != null) {
                        logger.atTag(logger.tag, Log.INFO, entry)
                    }
                }

                // Completion is queued under the fixed callback id 320 rather than a fresh one
                // from the counter.
                manager.schedule(request, 320) {
                    // Completion happens only when markAborted(true) returns true and the request
                    // is not disposed; skipIfCompleted then stops delivery if the record became
                    // COMPLETED in between.
                    val markAborted = !finished && request.markAborted(true)
                    if (manager.canComplete(request, failure, markAborted)) {
                        manager.complete(request, transitionFailure = failure, skipIfCompleted = markAborted)
                    }
                }

                return true
            }
        }

        // The warning is written only when a failure was given, but resume is queued on every
        // unsuccessful path.
        if (failure != null) {
            manager.logger.atLevel(Log.WARN, "Abort unsuccessful: %s -> (%d, %s)", request, failure.detailedCode, failure.message)
        }
        manager.schedule(request, 320) {
            // Resume gets no failure, so the handler's onProcessing receives the text "resumed".
            manager.resume(request, null)
        }

        return false
    }
}
