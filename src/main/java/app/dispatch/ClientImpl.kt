/*
 * Builds a client from options whose log options and handler are filled in, then creates its
 * managers lazily around one shared request table. The client, configuration and transaction
 * managers all receive the same dispatchQueue, which is created with this client. Logging goes
 * through a provider built from this client, which also supplies, through buildExtras, a map
 * holding the client descriptor, environment and integrator id. Whether the client is disposed is
 * not stored here; it is read from ClientRegistry on each access.
 */
package app.dispatch

import app.config.ConfigManagerFactory
import app.log.ExtrasProvider
import app.log.LogProvider
import app.log.LogRecord
import app.log.LogScope
import app.log.Logger2
import app.log.LoggerAdapter
import app.log.json.LogAdapters
import app.transaction.newTransactionManager
import app.util.SkewedTime
import app.util.describeNamed
import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.ClientOptions
import io.renbeza.client.LogOptions
import io.renbeza.client.Logger
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.config.ConfigManager
import io.renbeza.client.toJson
import io.renbeza.client.transaction.TransactionManager
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

class ClientImpl(options: ClientOptions) : Client, ExtrasProvider {

    override val clientOptions: ClientOptions
    var sessionHandler: SkewedTime? = null
    var timeoutMillis: Long? = null

    fun updateSession(time: SkewedTime) {
        sessionHandler = time
    }

    init {
        // Copies the log options into a new LogOptions with the same level, directory and output
        // type; null stays null.
        val logOptions = options.logOptions?.let { LogOptions(it.logLevel, it.dir, it.outputType) }
        // Without a handler in the options, one named "renbeza-thread" is created, so
        // clientOptions always carries a handler.
        val handler = options.handler ?: HandlerFactory.INSTANCE.createHandler("renbeza-thread", Thread.NORM_PRIORITY)
        // The copy replaces the caller's options, so every later read sees the rebuilt log options
        // and the resolved handler.
        this.clientOptions = options.copy(logOptions = logOptions, handler = handler)
    }

    /**
     * With PUBLICATION, concurrent first reads may each build a value, but all of them see the
     * first one published.
     */
    private val logLazy by lazy(LazyThreadSafetyMode.PUBLICATION) { LogAdapters.asLogProvider(this) }
    private val logStore: LogProvider get() = logLazy

    val statsLog by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val statsLog = log2.plus("stat")
        // The stats options are read, but stats always log at level 5
        clientOptions.statsOptions
        statsLog.withLevel(5)
    }

    /**
     * Declared after the init block, so clientOptions is already set when RequestTable receives
     * this client.
     */
    private val dispatchQueue = RequestTable<Action<*>>(this)

    override val clientManager by lazy { SdkUtils.createClientManager(dispatchQueue) }

    override val configManager: ConfigManager by lazy { ConfigManagerFactory.create(dispatchQueue) }

    override val transactionManager: TransactionManager by lazy { newTransactionManager(dispatchQueue) }


    // Read from the registry, as the client manager does, so a handler that the manager's
    // construction starts can ask without creating the manager a second time.
    val isDisposed
        get() = this !== ClientRegistry.getCurrentOrNull()

    /**
     * Casts whatever logger the provider exposes to Logger2; any other type throws
     * ClassCastException.
     */
    val log2: Logger2
        get() = logStore.log as Logger2

    override val log: Logger by lazy(LazyThreadSafetyMode.PUBLICATION) { LoggerAdapter(log2) }

    /**
     * An action that is itself a RequestHandler handles its own request, and a SpecialAction gets
     * no handler. Any other action, or null, falls back to clientOptions.requestHandler.
     */
    fun resolveHandler(action: Action<*>?): RequestHandler? {
        return (action as? RequestHandler)
            ?: if (action is SpecialAction<*>) null else clientOptions.requestHandler
    }

    fun resolveRequestHandler(request: Request?): RequestHandler? {
        return resolveHandler(request?.action as? Action<*>)
    }

    /**
     * scope and record are not used, so every record gets the same three entries. Reading
     * clientManager here creates it if it does not exist yet.
     */
    override fun buildExtras(scope: LogScope, record: LogRecord): Map<String, Any?>? {
        return mapOf(
            "client-descriptor" to clientManager.appInfo.toJson(),
            "client-environment" to SdkUtils.langjavaString(clientOptions.integrator.environment),
            "client-integrator" to clientOptions.integrator.id,
        )
    }

    override fun toString(): String {
        return describeNamed("Client", override = isDisposed)
    }

}
