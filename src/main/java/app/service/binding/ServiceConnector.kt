/*
 * Binds an Android service picked from a queue of candidate intents, turns the binder into a
 * connection state through a ConnectionFactory, and reports each outcome to callers' callbacks.
 * bindWithCallback either reuses the live connection, drops the queue head and rebinds, or refills
 * the queue and connects; callbacks from calls made while a bind is in flight wait in a list that
 * the next reported outcome drains. connect sets startIntents before calling bindService and sets
 * bindIntents only after bindService returns true, and disconnect reads and clears both cells to
 * decide what to undo. The inner Connection receives the system callbacks and sends every error
 * through reportBindError, which ends the series. A delayed check moves on to the next queued
 * intent if no connection arrives within the timeout.
 */
package app.service.binding

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import app.component.query.ComponentResolver
import app.log.LogFormatter
import app.log.Logger2
import app.util.Named
import app.util.PointInTime
import app.util.ValueCell
import app.util.describeDefault
import app.util.postDelayedOn
import app.util.runNamed
import app.util.runOnMainThread
import java.util.LinkedList
import java.util.Locale

/**
 * Binds a service component chosen from the queued intents and reports the outcome through
 * [ConnectionFactory]. A series of bind calls is started with [bindWithCallback] and, optionally,
 * [notifyConnected]; starting a new series disconnects the previous one.
 * The active series is ended with either [terminate] or [fail].
 */
internal class ServiceConnector<C : ConnectionState>(
    private val context: ServiceIntentResolver,
    private val factory: ConnectionFactory<C>,
) {

    companion object {
        /**
         * Builds the intent resolver from the component resolver's host; limit is OR'ed into the
         * bindService flags, so the default 0 adds no flags.
         */
        fun <C : ConnectionState> create(
            resolver: ComponentResolver<Service>,
            factory: ConnectionFactory<C>,
            timeout: Long = 5000L,
            limit: Int = 0
        ): ServiceConnector<C> {

            val context = ServiceIntentResolver.create(resolver.host, resolver, timeout, limit)

            return ServiceConnector(context, factory)
        }
    }

    /**
     * ComponentName and Intent log arguments are rendered through packageOf and intentLabel
     * instead of their own toString.
     */
    private val log: Logger2 = context.log.addAppenders(
        mapOf(
            ComponentName::class.java to LogFormatter { _, _, _, value, _, _ ->
                context.packageOf(value as ComponentName)
            },
            Intent::class.java to LogFormatter { _, _, _, value, _, _ ->
                context.intentLabel(value as Intent)
            }
        )
    )

    /**
     * Used as the Connection's name and as the prefix formatMessage adds to messages.
     */
    val logTag = context.name.lowercase()
    /**
     * startIntents records that a bind was attempted, and bindIntents that bindService accepted
     * it; disconnect unbinds the service only when startIntents has occurred.
     */
    private val startIntents = ValueCell<Intent>()
    private val bindIntents = ValueCell<Intent>()
    private val queue = IntentQueue()
    /**
     * Reused by later connect calls until disconnect sets it back to null.
     */
    private var connection: Connection? = null
    /**
     * Callbacks from bindWithCallback calls made while a bind was in flight; the wrapper's notify
     * drains the list on the next outcome.
     */
    private val waiting = LinkedList<(ComponentName?, C?, Exception?) -> Unit>()

    /**
     * Queue of the intents that can be bound, with the components chosen from them
     */
    inner class IntentQueue {

        // Set once, on the first full connection; from then on refill keeps only the intents that
        // target this component.
        var boundComponent: ComponentName? = null
            get() = synchronized(this) { field }
            private set

        // While non-null, removeHead refuses to drop the head, so startBinding cannot move to
        // another intent, and connect skips its empty-queue failure.
        var connectedComponent: ComponentName? = null
            get() = synchronized(this) { field }
            private set

        private val intents = LinkedList<Intent>()

        // Size after the last refill; removeHead does not lower it, so size can stay above zero
        // after the queue has emptied.
        private var count = 0

        val size
            get() = synchronized(this) { count }

        // Example: with boundComponent X and items [A→X, B→Y], the queue becomes [A] and count
        // becomes 1.
        private fun refill(items: List<Intent>) {
            synchronized(this) {
                intents.clear()
                intents.addAll(
                    if (boundComponent == null) items
                    else items.filter { it.component == boundComponent }
                )
                count = intents.size
            }
        }

        fun peek(): Intent? = synchronized(this) { intents.peekFirst() }

        // Ignored unless state.connected. A full connection pins both components only if none is
        // bound yet; a partial one sets connectedComponent only if none is recorded yet.
        fun onConnected(state: ConnectionState, fully: Boolean) {
            synchronized(this) {

                if (state.connected) {
                    val name = state.componentName

                    if (fully) {
                        if (boundComponent == null) {

                            connectedComponent = name
                            boundComponent = name

                            // The current head goes back through intentMapper, so the queue is
                            // rebuilt and filtered to the newly bound component.
                            requeue(intents.peekFirst())

                            log.atLevel(
                                Log.INFO,
                                "__25903850D662B848A60DA4D9A117A2D200B76FE56D9F80B014B43BD15414B376AB4C145A71B1EA4DAA7F46088293ED3B__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                                state,
                                this@ServiceConnector
                            )
                        }

                    } else if (connectedComponent == null) {

                        connectedComponent = name

                        requeue(intents.peekFirst())

                        log.atLevel(
                            Log.INFO,
                            "__25903850D662B848A60DA4D9A117A2D23A6C7339B9D9431AEBB641F4094ECA72__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            state,
                            this@ServiceConnector
                        )
                    }
                }
            }
        }

        // Accepts whatever intentMapper accepts, such as a caller's trigger or the current head
        // intent.
        fun requeue(items: Any?) = refill(context.intentMapper(items))

        // Returns true only when an intent was dropped; returns false when the queue is empty or a
        // component has connected, and startBinding treats false as nothing to switch to.
        fun removeHead() = synchronized(this) {

            if (connectedComponent == null && intents.isNotEmpty()) {

                intents.removeFirst()
                true

            } else false
        }

        // Prefers the bound package, then the head's label; with an empty queue it says "none" if
        // the last refill added nothing and "depleted" if it added intents that were removed
        // since.
        override fun toString() =
            ( boundComponent?.let { context.packageOf(it) } ) ?:
            ( intents.peekFirst()?.let { context.intentLabel(it) } ) ?:
            ( if (size == 0) "none" else "depleted" )
    }

    /**
     * With no initiator and a live connection, the callback gets that connection at once and no
     * bind starts. Otherwise an initiator forces a switch to the next intent, and no initiator
     * queues a bind from the trigger. Either way it returns the bindIntents snapshot and the queue
     * size.
     */
    @Suppress("unused")
    fun bindWithCallback(
        initiator: Any? = null, trigger: Any? = null,
        callback: (ComponentName?, C?, Exception?) -> Unit
    ): Pair<PointInTime<Intent>, Int> {

        if (initiator == null) {
            currentConnection()?.also {
                callback(it.componentName, it, null)
                return bindIntents to queue.size
            }
        }

        // Wraps the factory so that every connect or failure it sees also reaches this caller's
        // callback and the waiting callbacks.
        val wrapper = object : ConnectionFactory<C> {
            // dropped after the first reported error
            private var listener: ((ComponentName?, C?, Exception?) -> Unit)? = callback

            // Waiting callbacks are polled one at a time under the lock and run outside it, so
            // each one gets exactly one outcome. The own listener keeps getting successes, such as
            // reconnects after a timeout, until its first error.
            private fun notify(name: ComponentName?, connection: C?, error: Exception?) {
                listener?.apply {
                    invoke(name, connection, error)
                    if (error != null) listener = null
                }
                // the callbacks kept while this bind was in flight get its outcome too
                generateSequence { synchronized(waiting) { waiting.poll() } }.forEach { it(name, connection, error) }
            }

            override fun create(name: ComponentName, binder: IBinder): C? {
                val connection = factory.create(name, binder)
                notify(name, connection, null)
                return connection
            }

            // If the factory returns no exception, an IllegalStateException is built when there
            // was no connection and a RemoteException when there was one, so callbacks always
            // receive a non-null error on failure.
            override fun onFailure(name: ComponentName?, connection: C?, reason: String): Exception? {
                val message = formatMessage(reason)
                var exception = factory.onFailure(name, connection, message)
                if (exception == null) {
                    exception = if (connection == null) IllegalStateException(message)
                    else RemoteException(message)
                }
                notify(name, connection, exception)
                return exception
            }
        }

        val snapshot = if (initiator != null) {
            startBinding(wrapper, initiator)
        } else {
            enqueueBinding(trigger, wrapper, callback)
        }

        return snapshot to queue.size
    }

    /**
     * Called by the owner once the connection state says it is connected; fully=false only records
     * the connected component.
     */
    fun notifyConnected(state: C, fully: Boolean = true) {

        queue.onConnected(state, fully)
    }

    fun terminate(message: String) =
        disconnect(message)

    fun fail(t: Throwable) =
        disconnect(t)

    /**
     * True only while a Connection exists and its own connected check holds.
     */
    val isConnected
        get() = connection?.connected == true

    val isDisconnected
        get() = !isConnected

    fun currentConnection(): C? = connection?.connection

    @Suppress("unused")
    val count
        get() = queue.size

    override fun toString() =
        describeDefault(arrayOf(queue, isConnected, isDisconnected))

    /**
     * Example: with logTag "svc", "Timeout" becomes "svc timeout", while "SSL error" keeps its
     * capitals and becomes "svc SSL error". A throwable without a message uses its simple class
     * name unchanged, and a tag that already starts with logTag is not prefixed again.
     */
    private fun formatMessage(m: Any, addContext: Boolean = true): String {

        // keeps a leading acronym as it is
        fun decapitalize(s: String) =
            if (s.contains(Regex("^[A-Z][A-Z]"))) s
            else s.decapitalize(Locale.ROOT)

        val tag = if (m is Throwable) m.message?.let { decapitalize(it) } ?: m.javaClass.simpleName
            else decapitalize(m.toString())

        return if (!addContext || tag.startsWith(logTag)) tag
        else "$logTag $tag"
    }

    /**
     * Does nothing unless a bind was attempted or accepted, so repeated terminate or fail calls
     * are harmless.
     */
    private fun disconnect(m: Any) {

        val bound = bindIntents.isOccurred
        val connecting = startIntents.isOccurred

        if (bound || connecting) {

            // Built before the cells are cleared, so the error log below can still use it.
            val tag = formatMessage(m)

            bindIntents.clear()

            val c = connection

            if (connecting) {

                log.atLevel(
                    Log.INFO,
                    "__83861584639B82170751A46516F17627D3C5F88E7AF88E9D1D325D8DC78CD463__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    this, c
                )

                startIntents.clear()
                try {
                    // Android throws IllegalArgumentException for a connection it does not know;
                    // any exception here is logged rather than passed on, so the cleanup below
                    // still runs.
                    c?.apply { context.application.unbindService(this) }
                } catch (e: Exception) {
                    log.atLevel(
                        Log.ERROR,
                        e,
                        "__7F8017A504AC9567CC966D7080768512D7F55EEDBE1631AFD89445BB2C22F15F__%s__4D83E268781B714CA1885E5F4C16D1D3__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        tag, currentConnection() ?: "?", this
                    )
                }
            }

            if (bound) {
                log.atLevel(
                    Log.INFO,
                    m as? Exception,
                    "__364A30A52D48B32C008F65547004E7ACBD5EC7C09DD4998442F2DDE739A2E2FB__%s__4D83E268781B714CA1885E5F4C16D1D3__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    tag, currentConnection() ?: "?", this
                )
            }

            // Clears the old Connection's cells and death link; nulling the field makes the next
            // connect create a fresh Connection.
            c?.unbind()
            connection = null
        }
    }

    /**
     * Switches to the next intent only if removeHead dropped one; otherwise it only logs the
     * reason and leaves the current binding in place.
     */
    private fun startBinding(callback: ConnectionFactory<C>, reason: Any): PointInTime<Intent> {

        if (!queue.removeHead()) {

            log.atLevel(
                Log.WARN,
                "__D71D448A875A7CD31410151B2BB5E7B404EF70DB89FAB29C8A5F7A560046EADA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                reason, this
            )

        } else {
            disconnect(reason)
            connect(callback)
        }

        return bindIntents.snapshot()
    }

    private fun enqueueBinding(
        trigger: Any?, callback: ConnectionFactory<C>, waiter: (ComponentName?, C?, Exception?) -> Unit
    ): PointInTime<Intent> {

        // A queued binding only starts while the bind cell is pending, so an active or in-flight
        // bind is not replaced; the callback then waits for the outcome of the bind in flight.
        if (bindIntents.isNotOccurred) {

            // The trigger goes through intentMapper to rebuild the queue, and connect then tries
            // its head.
            queue.requeue(trigger)

            connect(callback)
        } else synchronized(waiting) { waiting.add(waiter) }

        return bindIntents.snapshot()
    }

    /**
     * Tries the queue head. If the queue is empty and nothing has connected, it posts a failure on
     * the main thread with no name or connection, so the wrapper turns it into an
     * IllegalStateException.
     */
    private fun connect(callback: ConnectionFactory<C>) {

        val intent = queue.peek()

        if (intent != null) {

            log.atLevel(
                Log.INFO,
                "__946093F04A350F11B7720084CBD0BCE7F3E5669157225B4B8D8341D44094A0A8__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                intent, this
            )

            try {
                startIntents.setValue(intent)

                // The referrer extra is written into the queued intent itself.
                intent.apply {
                    putExtra(
                        "android.intent.extra.REFERRER_NAME",
                        "android-app://${context.application.packageName}"
                    )
                }

                // The Connection is stored before bindService so that disconnect and the system
                // callbacks find it. The condition is true when bindService refuses the bind.
                if ((connection ?: Connection(callback)).apply {
                        this@ServiceConnector.connection = this
                    }.run {

                        // BIND_AUTO_CREATE starts the service if needed and BIND_IMPORTANT raises
                        // its priority; context.limit adds any extra flags.
                        !context.application.bindService(
                            intent,
                            this,
                            Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT or context.limit
                        )

                    }) {
                    log.atLevel(
                        Log.ERROR,
                        "__9C27C13DC4486338AEDF4FF2D1027C16D1FB13FE252DAF4BEF6E4EBB052EB68F__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        this, intent
                    )

                } else {
                    bindIntents.setValue(intent)

                    log.atLevel(
                        Log.INFO,
                        "__532368E431D95E148F479396B2835197__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                        this, intent
                    )

                    // If, after the timeout, the same intent is still recorded as bound and no
                    // connection has arrived, startBinding drops it and tries the next one.
                    postDelayedOn(context.timeout) {
                        if (bindIntents.hasValue(intent)
                            && !isConnected
                        ) {
                            startBinding(
                                callback,
                                "__884AA55CBA20C0A65BCC26431D8D20DA115D97344FCE94743FB2338C7DB620C1__ - ${context.timeout}"
                            )
                        }
                    }
                }
            } catch (e: SecurityException) {
                // Clearing startIntents stops disconnect from calling unbindService for a bind
                // that never registered.
                startIntents.clear()

                log.atLevel(
                    Log.ERROR,
                    e,
                    "__9C27C13DC4486338AEDF4FF2D1027C16D1FB13FE252DAF4BEF6E4EBB052EB68F__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    this, intent
                )
            }
            // After a refused or rejected bind, bindIntents is still not set, so binding moves on
            // to the next intent. This recursion through connect stops once removeHead returns
            // false.
            if (bindIntents.isNotOccurred) startBinding(
                callback,
                "__A0DF68469BAB65C571F87DEFB99734B1__"
            )

        } else if (queue.connectedComponent == null) {
            // This is the count from the last refill, so it can be above zero while the queue is
            // empty.
            val items = queue.size
            log.atLevel(
                Log.WARN,
                "__9C27C13DC4486338AEDF4FF2D1027C166A1821FA2562F6B496A92D57BB12D47C__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                if (items == 0) "__B2587E82032B278654D597F1AD31B190__" else "__27903449CCAFB4D60CE341E10916B04E609CD6E8E7DE4FC94E34201E7E2FC49A__: $items",
                this
            )

            runOnMainThread {
                callback.onFailure(
                    null, null,
                    formatMessage("__B2364155CD9AD0B1CC58550C0EF2959A939120BBC5BDB8DD360BDCD694EFB0AB__")
                )
            }
        }
    }

    /**
     * Receives the system's ServiceConnection and binder-death callbacks for one bind series and
     * records connect, disconnect and error names in value cells.
     */
    inner class Connection(
        private val callback: ConnectionFactory<C>
    ) : ServiceConnection, Named,
        IBinder.DeathRecipient {

        override val name: String = logTag
        private val connections = ValueCell<C>()
        private val disconnected = ValueCell<ComponentName>()
        /**
         * Holds the name given with the first reported error, set only once through setIfAbsent; a
         * later connected check compares against it.
         */
        private val bound = ValueCell<ComponentName>()

        val connection: C?
            get() = connections.value

        val connected
            get() = connections > bound

        /**
         * Only the first error per Connection is reported; later ones are only logged at verbose
         * level. The failure is reported through the callback, and the series is then terminated
         * even if the callback throws.
         */
        private fun reportBindError(componentName: ComponentName?, reason: String) {

            val reason = formatMessage(reason, false)

            if (bound.setIfAbsent(componentName)) {

                runNamed(prefix = context.name) {
                    try {
                        log.atLevel(
                            Log.WARN,
                            "%s %s__B9C677CEC032561DE6205103ABF716B43F28C93727F03E3C68BD84049F0301BA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                            reason, bound.elapsedSince(bindIntents) ?: "?", componentName, this@Connection
                        )

                        callback.onFailure(componentName, connection, reason)

                    } catch (e: Exception) {

                        log.atLevel(
                            Log.WARN,
                            e,
                            "%s__3FB15B93B3C7793DCE10601843738D113BA7A97DDE37FFF79B716C2DD9A0FC25__",
                            reason
                        )

                    } finally {
                        // Terminates when the start intent targets the failing component, has no
                        // explicit component, or no start intent is recorded.
                        if (startIntents.value?.component in arrayOf(componentName, null))
                            terminate(reason)
                    }
                }

            } else log.atLevel(
                Log.VERBOSE,
                "%s__A01B031707B267701B258B894B38AD2A6A7DFF75F0866C8A89C79CB3F54A7833__%s__1C004D06630578E7349964CCCCDCFDBA__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                reason, bound, componentName, this
            )
        }

        /**
         * unlinkToDeath may throw or return false when the binder was never linked; both count as
         * not unlinked, and the cells are cleared either way.
         */
        fun unbind() {

            val unlinked = try {
                connection?.binder?.unlinkToDeath(this, 0) == true

            } catch (e: Exception) {
                false
            }

            if (unlinked) log.atLevel(
                Log.VERBOSE,
                "__A8B97FAF623FC95FB5FEAD4538AFD224CF9BAC62019336F3272167C8144D96CA__%s",
                this
            )

            connections.clear()
            disconnected.clear()
            bound.clear()
        }

        /**
         * The component name comes from the current connection state, so it is null if the service
         * never connected.
         */
        override fun binderDied() {

            val current = connection

            reportBindError(current?.componentName, "__54A000E834406F4B754BE8F5923237B2032F88833333EF68E1B6B84DACC2A6F7__")
        }

        /**
         * Also requires the factory's state to report itself as connected, not just the binding.
         */
        fun isFullyConnected() = connected && connection?.connected == true

        override fun onBindingDied(name: ComponentName) {

            reportBindError(name, "__016E6C7957014BF180FB792D6ED5008E01518AC101D197A11D607A27849EE86A__")
        }

        override fun onNullBinding(name: ComponentName) {

            reportBindError(name, "__9E38DEB5C7746A846E24F78BEB7EE5F5A4C47FAD1208AC104DCF973785244BC4__")
        }

        /**
         * create runs through the wrapper, so the callbacks hear of the connection before the
         * death link is set. A failure in create or in linkToDeath is reported as a bind error.
         */
        override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
            try {
                connections.setValue(callback.create(componentName, binder)).elapsedSince(bindIntents)
                    .also {
                        log.atLevel(
                            Log.INFO,
                            "__47ED3D877B0E9B78F6FF47471B68C9BB05773C6039B8F3DD29E5D5A660D6E9E5__%d__95AD02CBAFDCE71616ABB5239A5023E8__%s__1C004D06630578E7349964CCCCDCFDBA__%s",
                            it,
                            if (!isFullyConnected()) {
                                "__E15528E470079AF685A9594D4494AE38__"
                            } else "", this
                        )
                    }

                binder.linkToDeath(this, 0)

                log.atLevel(Log.VERBOSE, "__12BB6DE9707365A5044FB2F3B1D33050__%s", this)

            } catch (e: Exception) {

                log.atLevel(
                    Log.ERROR,
                    e,
                    "__47ED3D877B0E9B78F6FF47471B68C9BB2DFDD98C7F9033C42DA354AECD4AF0C24EFF42D74AFD58326619DF0F4658C4D83B40288BB512616E468B52C8905F7E1C__"
                )

                reportBindError(componentName, "__61124EE522CFDD1A3601B68A54829AF6CE3F5BF4F493A56C2191365D9D485E21__")
            }
        }

        /**
         * The name is recorded first, and the disconnect is then reported as an error, which ends
         * the series.
         */
        override fun onServiceDisconnected(name: ComponentName) {

            disconnected.setValue(name)

            reportBindError(name, "__9FAF8BA41A273DC8C50384CB24635BE074E3E70B958FCB72AC53AD9C724AFE33__")
        }

        override fun toString() =
            describeDefault(*arrayOf(connections.value, connected, isFullyConnected()), override = bound.isOccurred)
    }
}
