/*
 * Builds the outgoing IPC message for an action. Callers get a builder from RequestBuilderFactory,
 * set a request, options, failure, extras or payload on it, and then call build once. buildMap
 * assembles a map keyed by envelope keys: a header from HeaderMarshaller, a failure bundle from
 * ResultCodec, and a payload from the Marshaller or a plain object wrapper. build then either
 * replies to the receipt the builder came from or opens a new message for the outcome id. A
 * synchronized built flag lets each builder produce its map only once.
 */
package a.a.a.a.connection

import android.os.PersistableBundle
import app.dispatch.RequestValidator
import app.dispatch.DetailedFailure
import app.dispatch.ClientImpl
import app.dispatch.ClientRequest
import app.dispatch.RequestOptionsImpl
import app.crypto.constants.BundleHolder.BundleKeys as Envelope
import app.crypto.constants.NetworkKeys
import app.crypto.constants.Outcome
import app.crypto.constants.RequestCodes
import app.ipc.dispatch.BundleKey
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.IpcMessage
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion
import io.renbeza.client.Action

/**
 * The outcome id and environment are fixed at construction; all other state is filled in by the
 * with* methods before build.
 */
internal class ActionRequestBuilder<A : Action<*>> private constructor(
    private val client: HeaderMarshaller,
    private val codec: ResultCodec,
    private val handler: Marshaller<A>?,
    private val outcome: MessageId?,
    val environment: ProtocolVersion?
) {

    private var reference: String? = null
    private var options: RequestOptionsImpl? = null
    private var actionInfo: RequestValidator<A>? = null
    private var payload: Any? = null
    private var failure: DetailedFailure? = null
    private var extras: PersistableBundle? = null
    /**
     * Set only by the factory's receipt overload; when it is present, build answers this message
     * instead of starting a new one.
     */
    private var receipt: IpcMessage? = null
    private var actionFactoryInfo: ClientRequest? = null
    private var built = false
    /**
     * Takes first place in resolveTransactionData; the receipt overload fills it from the
     * receipt's request id.
     */
    private var transactionData: RequestKey? = null

    private fun setReference(id: String?): ActionRequestBuilder<A> {
        // A null id keeps whatever reference was already stored.
        id?.let { reference = it }
        return this
    }

    fun withActionInfo(validator: RequestValidator<A>?, payload: Any?): ActionRequestBuilder<A> {
        actionInfo = validator
        // A null payload leaves an earlier payload in place, whereas withPayload overwrites it
        // with null.
        if (payload != null) {
            this.payload = payload
        }
        return this
    }

    /**
     * Copies the validator, the options and their posData extras out of the request, so later
     * withOptions or withExtras calls replace those values.
     */
    fun withRequest(request: ClientRequest): ActionRequestBuilder<A> {
        actionFactoryInfo = request
        actionInfo = request.getActionHolder() as RequestValidator<A>
        val requestOptions = request.options
        withOptions(requestOptions)
        return withExtras(requestOptions.posData)
    }

    fun withFailure(failure: DetailedFailure?): ActionRequestBuilder<A> {
        this.failure = failure
        return this
    }

    fun withOptions(options: RequestOptionsImpl?): ActionRequestBuilder<A> {
        // Stores the result of lock(1, true), not the passed object; a null argument clears the
        // options.
        this.options = options?.lock(1, true)
        return this
    }

    fun withExtras(bundle: PersistableBundle?): ActionRequestBuilder<A> {
        extras = bundle
        return this
    }

    fun withPayload(payload: Any?): ActionRequestBuilder<A> {
        this.payload = payload
        return this
    }

    private fun resolveOutcome(id: MessageId?): Outcome {
        // A stored failure wins over the id, so any builder with a failure reports FAILED.
        if (failure != null) return Outcome.FAILED
        // Only the id's width is compared. An outcome whose width equals the primary or secondary
        // acknowledgement id of RequestCodes.DEFAULT gives ACK; any other id, or null, gives
        // SUCCEEDED.
        return if (id != null && id.width == RequestCodes.DEFAULT.primaryAckId.width || id != null && id.width == RequestCodes.DEFAULT.secondaryAckId.width) {
            Outcome.ACK
        } else Outcome.SUCCEEDED
    }

    private fun buildMap(
        id: String?
    ): Map<BundleKey<PersistableBundle>, PersistableBundle> {
        // Locking on the builder makes the built check and set atomic.
        synchronized(this) {
            if (built) {
                // A second call reports failure 310 through raiseFailureException with the stored
                // request.
                DetailedFailure(code = 310, message = "already built").raiseFailureException(actionFactoryInfo)
            }
            setReference(id)
            built = true
            val map = BundleUtils.toMap(
                *arrayOf(
                    Envelope.headerKey to client.writeHeader(
                        reference, resolveTransactionData(),
                        actionFactoryInfo,
                        options,
                        resolveOutcome(outcome),
                        environment
                    ),
                    Envelope.failureKey to codec.toBundle(failure, environment),
                    Envelope.extrasKey to extras
                )
            )
            val info = actionInfo
            // With a validator, the Marshaller encodes the payload, which requires a resolvable
            // transaction key; if there is no handler, this branch yields no payload bundle.
            val bundle: PersistableBundle? = if (info != null) {
                handler?.toBundle(
                    outcome,
                    resolveTransactionData()!!,
                    info,
                    payload,
                    environment
                )
            } else {
                // Without a validator, a non-null payload is stored raw under objectKey in a fresh
                // bundle.
                val value = payload
                if (value != null) {
                    PersistableBundle().apply { BundleUtils.put(this, NetworkKeys.INSTANCE.objectKey, value) }
                } else {
                    null
                }
            }
            // The payload key is left out, rather than mapped to null, when nothing was encoded.
            if (bundle != null) map[Envelope.payloadKey] = bundle
            return map
        }
    }

    fun build(clientConnection: ClientConnection): IpcMessage? {
        val buildMap = buildMap(clientConnection.id)
        // If replyMessage returns null, control falls through to a new message.
        val fromReceipt: IpcMessage? = receipt?.let {
            clientConnection.exchange.replyMessage(
                it,
                buildMap
            )
        }
        if (fromReceipt == null) {
            // If there is neither a receipt reply nor an outcome id, build returns null; the
            // exchange's source is used when no environment was given.
            return outcome?.let { id ->
                clientConnection.exchange.newMessage(
                    id,
                    buildMap,
                    environment ?: clientConnection.exchange.source
                )
            }
        }
        return fromReceipt
    }

    fun resolveTransactionData(): RequestKey? {
        // The priority order is the value from a receipt, then the request's chunkData, then the
        // options' session; the result is null if none is set.
        return transactionData ?: actionFactoryInfo?.chunkData ?: options?.session
    }

    class RequestBuilderFactory<A : Action<*>> {
        private val client: HeaderMarshaller
        private val codec: ResultCodec
        private val handler: Marshaller<A>?

        constructor(client: ClientImpl) : this(
            BundleCodecs.createHeaderMarshaller(client, client.log2),
            BundleCodecs.createFailureMarshaller(client.log2)
        )

        /**
         * Without a handler, builders that carry a validator produce no payload bundle.
         */
        private constructor(
            client: HeaderMarshaller,
            codec: ResultCodec,
            handler: Marshaller<A>? = null
        ) {
            this.client = client
            this.codec = codec
            this.handler = handler
        }

        /**
         * One Marshaller serves as header writer, failure codec and payload handler.
         */
        constructor(handler: Marshaller<A>) : this(handler, handler, handler)

        fun getClient(): HeaderMarshaller = client
        fun getCodec(): ResultCodec = codec

        fun create(receipt: IpcMessage): ActionRequestBuilder<A> {
            // The receipt's id becomes the outcome and its tag becomes the environment, so
            // resolveOutcome and build use the incoming message's values.
            return ActionRequestBuilder(this.client, this.codec, this.handler, receipt.id, receipt.tag).also { actionBuilder ->
                actionBuilder.transactionData = receipt.requestId
                actionBuilder.receipt = receipt
            }
        }

        /**
         * Builders from this overload have no receipt, so build opens a new message whenever
         * outcome is non-null.
         */
        fun create(outcome: MessageId?, environment: ProtocolVersion?): ActionRequestBuilder<A> {
            return ActionRequestBuilder(client, codec, handler, outcome, environment)
        }
    }
}
