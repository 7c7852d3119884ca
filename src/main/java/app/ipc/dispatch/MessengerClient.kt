/*
 * Sends IPC requests through Android Messengers and dispatches the replies on a Handler that runs
 * on its own daemon HandlerThread, or on a supplied looper that is not the main one. On the way
 * out, sendRequest first registers the reply callback in connectionState and then calls trySend,
 * which turns the request into a Message with messageFactory and sends it to replyTo. sendNow
 * calls trySend without registering a callback. On the way in, handlerCallback decodes each
 * Message, drops or flags it by its attempt bits, and updates timestamps and the duplicate
 * history. It then gives ready replies to the callback it removes from connectionState and all
 * other messages to completionCallback. The stopped and failed flags are shared under lock, and
 * the handler is built lazily, only once the looper exists. When the handler can no longer queue a
 * message, it goes inactive and runInitialRequest sends the provider's request. fail stops the
 * client, fails every scheduled call and quits the thread.
 */
package app.ipc.dispatch

import android.os.DeadObjectException
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.TransactionTooLargeException
import android.util.Log
import app.log.LogProvider
import app.log.Logger2
import app.log.levelOrDefault
import app.message.impl.MessageCodec
import app.util.Named
import app.util.describeDefault
import app.util.describeNamed
import app.util.isMainLooper
import app.util.postDelayedTask
import app.util.runNamed
import java.lang.ref.WeakReference

/**
 * Sends requests through [Messenger]s and handles their replies on its own [HandlerThread],
 * or on the looper of [RemoteService.looper] when that is not the main looper.
 *
 * @param messageFactory Converts requests to and from [Message]s
 * @param initialRequestProvider If specified, builds a request that is sent once the handler can no longer queue messages
 * @param completionCallback Gets every reply that is not awaited by a scheduled call, and the failure when the client stops
 */
class MessengerClient(
        private val messageFactory: MessageHub,
        private var initialRequestProvider: ((MessageId) -> IpcMessage?)? = null,
        private val completionCallback: MessengerClient.(
                request: IpcMessage?,
                error: Exception?
        ) -> Unit,
) : Named,
        LogProvider
{
    // Written on the looper thread by attachLooper and read by the spin loop in handlerLooper on
    // another thread, so it must be volatile for that loop to see the write.
    @Volatile
    private var threadLooper: Looper? = null

    // Only ever changes from false to true, through setStopped, and it is read under lock by
    // isClosed.
    private var stopped = false

    // Set under lock by the first call to fail, so that call is the only one that fails the
    // scheduled calls and notifies completionCallback.
    private var failed = false

    // Times in epoch milliseconds from System.currentTimeMillis; lastSeenTime and lastPendingTime
    // move only for messages that are not done, and lastActivityTime takes the larger of the two.
    private var firstSeenTime: Long = 0
    private var lastSeenTime: Long = 0
    private var lastSendTime: Long = 0
    private var lastPendingTime: Long = 0

    private val settings: RemoteService = messageFactory.options

    // Holds the callbacks scheduled by sendRequest until handlerCallback removes them, sendRequest
    // takes one back after a failed send, or fail fails them all.
    private val connectionState: CallbackRegistry =
        CallbackRegistry(this) /* Index of unfinished async requests */

    override val name: String = messageFactory.name

    // Every log entry of this client goes through this logger, which extends the service logger
    // with the client's name.
    private val log: Logger2 = settings.log.plus(name)

    override fun getLog(): Logger2 = log

    /* Counters of received messages */
    private var responseHistory: BoundedSet<Counter?> = BoundedSet()

    /* Counters of sent requests */
    private val recentRequests: BoundedSet<Counter?> = BoundedSet()

    // Runs on the handler's looper for each Message this client's Messenger receives.
    private val handlerCallback = object : Handler.Callback
    {
        override fun handleMessage(message: Message): Boolean
        {
            runNamed {
                val request = messageFactory.fromMessage(message)
                val flags = request.attempts
                val rejected: Boolean

                // Attempt bits decide whether a message is handled: a value with bit 1 or bit 4
                // set is logged and dropped, and any other nonzero value is handled as rejected.
                // For example, 6 gives 6 and 4 = 4, so it is dropped, while 10 gives 0 for both
                // masks, so it goes on as rejected and is logged as "01010".
                if (flags != 0)
                {
                    val fatal = (flags and 1) == 1 || (flags and 4) == 4
                    val kind = if (fatal) "__CEB3FDC789798A5356761FF34B69108E__"
                    else "__0CE5463B655F4C6200B39C3EE44AE4D8__"
                    log.atLevel(Log.ERROR,
                        "__2A84686A44FDC9A1072D7DCBCB6B5866BAB8C6368A0A118F87067912033A63C6__%s__73E8D0650560B63FC6AF7A96D1AEB3D2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        kind, Integer.toBinaryString(flags).padStart(5, '0'), message)
                    if (fatal) return@runNamed
                    rejected = true
                }
                else rejected = false

                val now = System.currentTimeMillis()
                firstSeenTime = now
                if (!request.isDone) lastSeenTime = now
                val counter = request.counter
                // The result of adding the counter to the bounded history is taken as the
                // duplicate flag and drives both the log level and the extra log arguments.
                val duplicate = responseHistory.add(counter)
                // Levels are Android Log priorities: 6 (ERROR) for rejected, 5 (WARN) for a
                // duplicate or an error, otherwise the request's own level with 3 (DEBUG) as the
                // default.
                var level = if (rejected) 6 else if (duplicate || request.error)
                    5 else request.levelOrDefault(3)
                val query = request.query
                // When verbose, the raw Message is added to every log entry below. A query decides
                // this through its exclusive flag; without a query it follows settings.isConnected
                // or the rejected state.
                val verbose: Boolean = if (query != null) query.exclusive else
                    settings.isConnected || rejected

                // Ready messages are replies: they never reach completionCallback and are either
                // handed to their scheduled callback or only logged.
                if (request.isReady)
                {
                    /* Replies to scheduled requests go to their own callbacks */
                    val call = connectionState.removeCall(request)
                    val occurred = call.isOccurred
                    val elapsed = call.millisSinceOccurred
                    val callback = call.value

                    // The scheduled callback gets the reply only if the call is marked as occurred
                    // and still has a callback, and elapsed is then logged as the time since it
                    // occurred.
                    if (occurred && callback != null)
                    {
                        if (log != null && log.isEnabledAt(level))
                        {
                            val label = request.query?.label ?: "__D317F45FF4626BAA1F6923436CB6C812__"
                            val entry = if (verbose)
                            {
                                if (duplicate)
                                {
                                    log.logEntry("__4118C5ACDF61C127428A83927D651A90__%s__88DC45F5609357BBF1F669006F6A73B3__%d__ACAF6086B42DEC8B0B5162AFEDF3E710__%s__785688728188FE67FE9C1C41B186FCB2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                                        label, elapsed, counter, responseHistory, request, message)
                                }
                                else
                                {
                                    log.logEntry("__4118C5ACDF61C127428A83927D651A90__%s__88DC45F5609357BBF1F669006F6A73B3__%d__BB76B7D13E356B95E1A44FC4958E8159__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                        label, elapsed, request, message)
                                }
                            }
                            else
                            {
                                if (duplicate)
                                {
                                    log.logEntry("__4118C5ACDF61C127428A83927D651A90__%s__88DC45F5609357BBF1F669006F6A73B3__%d__ACAF6086B42DEC8B0B5162AFEDF3E710__%s__785688728188FE67FE9C1C41B186FCB2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                        label, elapsed, counter, responseHistory, request)
                                }
                                else
                                {
                                    log.logEntry("__4118C5ACDF61C127428A83927D651A90__%s__88DC45F5609357BBF1F669006F6A73B3__%d__BB76B7D13E356B95E1A44FC4958E8159__%s",
                                        label, elapsed, request)
                                }
                            }

                            log.atTag(log.tag, level, entry)
                        }

                        callback(this@MessengerClient, request, null)
                        return@runNamed
                    }

                    // A reply with no callback whose query is retained is logged at 2 (VERBOSE)
                    // unless it was rejected; for example, a duplicate retained reply drops from 5
                    // to 2.
                    if (level != 6)
                    {
                        val replyQuery = request.query
                        if (replyQuery != null && replyQuery.retained) level = 2
                    }

                    if (log != null && log.isEnabledAt(level))
                    {
                        val label = request.query?.label ?: "__D317F45FF4626BAA1F6923436CB6C812__"
                        val entry = if (verbose)
                        {
                            if (duplicate)
                            {
                                log.logEntry("__4B0F77CCA9D0D74019A321B53FB97AF4__%s__706934F22BB69837BF710D9AA9082A34__%s__785688728188FE67FE9C1C41B186FCB2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                    label, counter, responseHistory, request, message, occurred)
                            }
                            else
                            {
                                log.logEntry("__4B0F77CCA9D0D74019A321B53FB97AF4__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                                    label, request, message, occurred)
                            }
                        }
                        else if (duplicate)
                        {
                            log.logEntry("__4B0F77CCA9D0D74019A321B53FB97AF4__%s__706934F22BB69837BF710D9AA9082A34__%s__785688728188FE67FE9C1C41B186FCB2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                label, counter, responseHistory, request)
                        }
                        else
                        {
                            log.logEntry("__4B0F77CCA9D0D74019A321B53FB97AF4__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                                label, request)
                        }

                        log.atTag(log.tag, level, entry)
                    }
                    return@runNamed
                }

                // Messages that are not replies are logged and then passed to completionCallback
                // with no error.
                if (log != null && log.isEnabledAt(level))
                {
                    val entry = if (verbose)
                    {
                        if (duplicate)
                        {
                            log.logEntry("__5B9DF9492444D40B69545D4E937F80A1__%s__785688728188FE67FE9C1C41B186FCB2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                                counter, responseHistory, request, message)
                        }
                        else
                        {
                            log.logEntry("__949C7016C145DA5C0698EBCF9320D52B__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                request, message)
                        }
                    }
                    else if (duplicate)
                    {
                        log.logEntry("__5B9DF9492444D40B69545D4E937F80A1__%s__785688728188FE67FE9C1C41B186FCB2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            counter, responseHistory, request)
                    }
                    else
                    {
                        log.logEntry("__949C7016C145DA5C0698EBCF9320D52B__%s", request)
                    }

                    log.atTag(log.tag, level, entry)
                }

                completionCallback(this@MessengerClient, request, null)
            }

            // Returning false once the client is closed tells Handler the message was not
            // consumed, so Handler's own handleMessage is called too.
            return !isClosed
        }

        override fun toString(): String
        {
            return this@MessengerClient.name
        }
    }

    // Guards stopped and failed, so that isClosed, setStopped and the first-call check in fail see
    // a consistent state.
    private val lock = Any()

    // Stays null when an external looper is used; isOwnerAlive then does not depend on any thread.
    private var looperThread: LooperThread? = null

    // The main looper is never used for replies: a null or main looper starts a daemon
    // LooperThread, whose onLooperPrepared attaches the looper later, while any other looper is
    // attached at once.
    init
    {
        var looper = settings.looper
        if (isMainLooper(looper)) looper = null
        var thread: LooperThread? = null
        if (looper == null)
        {
            thread = LooperThread()
            thread.isDaemon = true
            thread.start()
        }
        else attachLooper(looper)
        looperThread = thread
    }

    // Spins until threadLooper is set and logs at INFO when the wait is longer than 10 ms; with an
    // external looper it is already set, so it returns at once.
    private val handlerLooper: Looper? by lazy {
        val startTime = System.currentTimeMillis()
        @Suppress("ControlFlowWithEmptyBody") while (threadLooper == null)
        {
            /* Waits until the looper thread has prepared its looper */
        }
        val elapsed = System.currentTimeMillis() - startTime
        if (elapsed > 10)
        {
            if (log != null && log.isEnabledAt(Log.INFO))
            {
                val entry = log.logEntry(
                    "__CD612847BEA820F0A10CD517E4F8CF9A__%d__63F2C361EFCC9A1EFFDD0EF8600CB58CC69F5984E2E334BEBBB0B418190EFE11__%s",
                    elapsed, this)
                log.atTag(log.tag, Log.INFO, entry)
            }
        }
        threadLooper
    }
    // The first access to handler, and so to messenger and binder, goes through handlerLooper. It may
    // therefore block until the looper thread is running.
    private val handler: SafeHandler by lazy {
        SafeHandler(this, log)
    }
    private val messenger: Messenger by lazy {
        Messenger(handler)
    }

    // The first read builds handler and messenger, and so it may wait in handlerLooper.
    val binder: IBinder get() = messenger.binder

    // True only while the Messenger's binder is alive and the handler is still active with a
    // running looper, or with no own thread.
    val isConnected: Boolean
        get() = binder.isBinderAlive && handler.isOwnerAlive()

    val isStateActive: Boolean get() = connectionState.isIdle

    /** Latest time a message that was not done was received or sent */
    val lastActivityTime: Long get() = lastSeenTime.coerceAtLeast(lastPendingTime)

    /** Stopped or no longer connected */
    val isClosed: Boolean get() = synchronized(lock) { stopped || !isConnected }

    // Sticky: passing false never clears a stop that is already set.
    private fun setStopped(value: Boolean)
    {
        synchronized(lock) {
            stopped = stopped || value
        }
    }

    // When settings.isConnected, the looper reports every dispatched message to log, and fail
    // removes this again.
    private fun attachLooper(looper: Looper)
    {
        threadLooper = looper
        if (settings.isConnected)
        {
            looper.setMessageLogging(log)
        }
    }

    // The thread is named after the client, so its name matches the client's log name.
    inner class LooperThread : HandlerThread(name)
    {
        /**
         * HandlerThread reports a thread id of -1 until run has started, so this is true only once
         * the thread runs and has not ended.
         */
        val isLooperReady get() = isAlive && threadId != -1

        final override fun onLooperPrepared()
        {
            // Runs on the new thread before its loop starts, and this is what releases the wait in
            // handlerLooper.
            attachLooper(looper)
        }

        /**
         * super.run returns only after the looper quits. The end is logged at 2 (VERBOSE) if the
         * client was already closed and at 6 (ERROR) otherwise, and in both cases the client is
         * marked stopped.
         */
        final override fun run()
        {
            runNamed {
                super.run()

                val level = if (isClosed) 2 else 6

                if (log != null && log.isEnabledAt(level))
                {
                    val entry = log.logEntry(
                        "__9D2A2C948CF171B6AF215912D650E8DF5505DE4281F72659446D81EB2C1E44E8__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        this, this@MessengerClient)
                    log.atTag(log.tag, level, entry)
                }

                setStopped(true)
            }
        }

        override fun toString(): String
        {
            return describeDefault(*arrayOf(name), override = !isLooperReady)
        }
    }

    /* Stops accepting messages once its owner is gone or a message could not be queued */
    class SafeHandler(client: MessengerClient, private val logger: Logger2) :
            Handler(client.handlerLooper!!, client.handlerCallback), Named
    {
        // Built on the first read of name and kept after that; it joins the client name with the
        // identity hashes of the binder and the looper, and uses a fixed tag once the client has
        // been collected.
        private val tagProvider: Lazy<String> = lazy(LazyThreadSafetyMode.NONE) {
            val client = owner
            if (client != null)
                client.name + ":" + System.identityHashCode(client.binder) + ":" + System.identityHashCode(client.handlerLooper)
            else "mbh"
        }

        // Weak, so that the handler, which is reachable through the Messenger and its binder, does
        // not keep the client alive.
        private val ownerRef = WeakReference(client)

        private val owner: MessengerClient? get() = ownerRef.get()

        override val name: String get() = tagProvider.value
        // Cleared once a message fails to be queued and never set again, so isOwnerAlive stays
        // false from then on.
        private var active = true

        fun isOwnerAlive(): Boolean
        {
            val client = owner
            return client != null && active &&
                    (client.looperThread == null || client.looperThread?.isLooperReady == true)
        }

        // The id and replyTo are read before super is called, because a Message the queue refuses
        // is recycled by the framework, which clears these fields.
        override fun sendMessageAtTime(message: Message, uptimeMillis: Long): Boolean
        {
            val id = MessageCodec.getId(message)
            val replyTo: Messenger? = message.replyTo

            // Queuing fails when the looper is quitting or has quit. The handler then logs the
            // failure, goes inactive and lets the client send its initial request to the saved
            // replyTo.
            if (!super.sendMessageAtTime(message, uptimeMillis))
            {
                val client = owner
                val error =
                    IllegalStateException("__BF42CA0382839F795ED6B5A1D6B46B62304A7FFE84B73613A4E0404A5345B57E__")
                logger.atLevel(Log.ERROR, error,
                    "__ACB2D80FF126ACF0B48A4A57D64C774A7C9FE5D944893B8446E7728E3CF5FFDA4D5B8B51E9F55521546C4EBC13900CA9__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    id, message, client?.looperThread ?: "?", client ?: "?")
                active = false

                client?.runInitialRequest(id, replyTo)
                return false
            }

            return true
        }

        override fun toString(): String
        {
            return name
        }
    }

    override fun toString(): String
    {
        return describeDefault(*arrayOf(isConnected), override = isClosed)
    }

    /** Stops the client, fails all scheduled calls with [e] and reports it to [completionCallback]. */
    fun fail(e: Exception)
    {
        // Any other exception is wrapped in a RequestException that keeps its message and cause.
        val failure = e as? RequestException ?: RequestException(e.message, e)
        // Only the first call gets past this check; later calls return at once without any effect.
        synchronized(lock) {
            if (failed) return
            failed = true
            setStopped(true)
            if (log != null && log.isEnabledAt(Log.INFO))
            {
                val entry = log.logEntry(failure,
                    "__39BCFD241CC9F62B5365389396EA6690AE5B7EE52EFEC6FC43A14278C868E2E7__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    e.message, this)
                log.atTag(log.tag, Log.INFO, entry)
            }
        }
        // Runs outside the lock, so scheduled callbacks and completionCallback may call back into
        // the client without holding it.
        connectionState.failAll(failure)
        completionCallback(this@MessengerClient, null, failure)
        // quitSafely lets messages that are already due run first; LooperThread.run then logs the
        // end and marks the client stopped.
        looperThread?.quitSafely()
        // Drops every pending message and posted task on the handler, whichever looper it uses.
        handler.removeCallbacksAndMessages(null)
        if (settings.isConnected)
            threadLooper?.setMessageLogging(null)
    }

    // Takes back a task posted with postDelayed, provided the same Runnable is passed.
    fun removeCallback(runnable: Runnable)
    {
        handler.removeCallbacks(runnable)
    }

    // Runs task on the handler's looper after delayMillis and returns the Runnable to pass to
    // removeCallback.
    fun postDelayed(delayMillis: Long, tag: String, task: () -> Unit):
            Runnable? = handler.postDelayedTask(delayMillis, log, tag, task)

    // Called by SafeHandler after queuing fails. It marks the client stopped first, so trySend
    // then refuses every request except one sent with this method's tag.
    private fun runInitialRequest(id: MessageId, replyTo: Messenger?)
    {
        setStopped(true)
        try
        {
            val provider = initialRequestProvider
            if (provider != null)
            {
                val request = provider(id)
                if (request != null) trySend(request, replyTo, "__B461BFFA93F3EC82866F2A82E951A9E0__")
            }
            // The provider is cleared only after it returns, so a later queuing failure does not
            // send the request again; if the provider throws, the error is logged and the provider
            // is kept.
            initialRequestProvider = null
        }
        catch (e: Exception)
        {
            log.atLevel(Log.ERROR, e,
                "__ACB2D80FF126ACF0B48A4A57D64C774A7C9FE5D944893B8446E7728E3CF5FFDA4D5B8B51E9F55521546C4EBC13900CA9__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s")
        }
    }

    /* Only the initial request is still sent when the client is closed */
    private fun trySend(request: IpcMessage, replyTo: Messenger?, tag: String): Pair<Counter?, MessageException?>
    {
        // Returns the counter and no error on success; in every other case it returns a null
        // counter and the MessageException, after logging it at ERROR.
        val failure: MessageException = try
        {
            if (isClosed && tag != "__B461BFFA93F3EC82866F2A82E951A9E0__")
            {
                MessageException(request, "__4E45E476E3A05A73F9B7989CFE5D9867__")
            }
            else
            {
                val counter = request.counter

                // A counter that the bounded set flags on add counts as reused. In strict mode
                // this throws, and the catch below turns it into the failure result; otherwise it
                // logs a warning and sends anyway.
                if (recentRequests.add(counter))
                {
                    val reused = MessageException(
                        request,
                        "__4EC9F07A90CC134D10337368B550246F383BE055CE548C9E7498F6E751735838892E3A65A0B24D69D80D0237F5E67982__: '" + counter + "'"
                    )
                    if (settings.isStrict)
                    {
                        throw reused
                    }

                    if (log != null && log.isEnabledAt(Log.WARN))
                    {
                        val entry = log.logEntry(reused,
                            "__74189E65AD69D7A57CDA05F601694D0A__%s__706934F22BB69837BF710D9AA9082A34__%s__785688728188FE67FE9C1C41B186FCB2__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            tag, counter, recentRequests, request)

                        log.atTag(log.tag, Log.WARN, entry)
                    }
                }
                // Without replyTo nothing is sent and the generic failure below is returned.
                if (replyTo != null)
                {
                    // The message carries this client's own messenger, so the reply arrives in
                    // handlerCallback.
                    val message = messageFactory.toMessage(request, messenger)
                    val level = request.levelOrDefault(2)

                    if (log != null && log.isEnabledAt(level))
                    {
                        val entry = if (settings.isConnected)
                        {
                            log.logEntry("__74189E65AD69D7A57CDA05F601694D0A__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                tag, request, message)
                        }
                        else
                        {
                            log.logEntry("__74189E65AD69D7A57CDA05F601694D0A__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                                tag, request)
                        }

                        log.atTag(log.tag, level, entry)
                    }

                    // Messenger.send throws DeadObjectException when the receiving process is gone
                    // and TransactionTooLargeException when the message exceeds the binder buffer;
                    // the catches below map both.
                    replyTo.send(message)

                    // lastPendingTime follows only requests that are not done, which is what
                    // lastActivityTime reports.
                    val now = System.currentTimeMillis()
                    lastSendTime = now
                    if (!request.isDone) lastPendingTime = now
                    if (counter != null) return Pair(counter, null)
                }
                MessageException(request, "__DC962680D414290BBE628B1BB7B44A30__")
            }
        }
        catch (e: DeadObjectException)
        {
            MessageException(request, "__38EB56C252F96856514195019E22CDA7__", e, true)
        }
        catch (e: MessageException)
        {
            // Passes on the MessageException thrown in strict mode unchanged.
            e
        }
        catch (e: TransactionTooLargeException)
        {
            MessageException(
                request,
                "__4EC9F07A90CC134D10337368B550246F98FE888D080AFDC81DEC3125D6FDAB59775B58923F1620FB608A9B5AEF9913FC__",
                e, false
            )
        }
        catch (e: Exception)
        {
            MessageException(request, "__EA742B6AC750E95E433842C862DD88B6__", e)
        }

        log.atLevel(Log.ERROR, failure,
            "__74189E65AD69D7A57CDA05F601694D0A__%s__9741FFB5373CE30ED30626FA84719B9C__%s", tag, request)
        return Pair(null, failure)
    }

    /** @return the request's counter if it was sent; otherwise [callback] gets the error and null is returned */
    fun sendRequest(request: IpcMessage, replyTo: Messenger?, timeoutMillis: Long, callback: MessengerClient.(
        request: IpcMessage?, error: Exception?
    ) -> Unit): Counter? {

        // When the send fails, the scheduled entry is taken back by replyTo and counter. The
        // callback then gets the error at once, on the caller's thread, and null is returned.
        return runNamed {
            val label = request.query?.label ?: "__D317F45FF4626BAA1F6923436CB6C812__"
            // The callback is scheduled before the send, so a reply handled at once on the looper
            // thread finds it. A failed send takes it back and the callback gets the error at once.
            connectionState.schedule(replyTo, request, timeoutMillis, callback)
            val (counter, error) = trySend(request, replyTo,
                "__D2B6D27E6D4A6A3F976553AA3CBE6A03__ " + label + " < " + timeoutMillis)

            // counter is null exactly when trySend failed, and error then holds the reason.
            if (counter == null)
            {
                connectionState.take(replyTo, request.counter)
                callback(this@MessengerClient, null, error)
            }
            counter
        }
    }

    /** Sends [request] without scheduling a callback for its reply. */
    fun sendNow(request: IpcMessage, replyTo: Messenger?): Counter? = trySend(request, replyTo, request.query?.label ?:
        if (request.isReady) "__D317F45FF4626BAA1F6923436CB6C812__" else "__C521B957A8B79F72393CD603BED52831__").first
}
