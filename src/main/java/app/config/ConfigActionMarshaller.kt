/*
 * Converts config actions and their response values to and from PersistableBundle. toBundle first
 * writes any parameters the action needs through putAction, then picks a put helper by response
 * code; the helpers write straight into the bundle they are given. fromBundle picks a reader by
 * response code and falls back to readResult, which picks by action type. The client's current
 * capabilities serve as a fallback store and supply the descriptor a key needs. The typed get and
 * put extensions at the end route every bundle access through BundleUtils.
 */
package app.config

import android.os.PersistableBundle
import android.util.Log
import app.dispatch.ClientImpl
import app.dispatch.DetailedFailure
import app.dispatch.RequestValidator
import app.dispatch.RsaKey
import a.a.a.a.connection.Marshaller
import a.a.a.a.connection.ProxyResolver
import a.a.a.a.connection.BundleCodecs.readStore
import app.capabilities.output.StoreImpl
import app.util.SecureRandoms.copyChars as encode
import app.util.SecureRandoms.copyInts as encode
import app.crypto.constants.BundleKeys
import app.crypto.constants.ResponseCodes
import app.ipc.dispatch.BundleException
import app.ipc.dispatch.BundleSize
import app.ipc.dispatch.ProtocolVersion
import app.ipc.dispatch.ReadOnlyList
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.ChunkCodec
import app.ipc.dispatch.BundleKey
import app.log.Logger2
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.domain.EncryptedPassword
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.UsernamePassword

/**
 * The [ConfigActionMarshaller] implements a [Marshaller] specialized for [ConfigAction] messages.
 */
class ConfigActionMarshaller(
    override val client: ClientImpl,
    override val log: Logger2,
) : Marshaller<ConfigAction<*>> {

    private val limit = 20

    /**
     * A null store writes nothing and returns null; otherwise ids are stored as strings, the
     * country as its alpha-2 code and the time zone as its id, or null when there is none.
     */
    private fun putStore(store: StoreImpl?, request: PersistableBundle, protocol: ProtocolVersion?): PersistableBundle? {
        if (null === store) return null
        val bundle = PersistableBundle()
        BundleKeys.Config.Store.let {
            request.put(it.id, store.id.toString())
            request.put(it.acquirerStoreId, store.acquirerStoreId.toString())
            request.put(it.name, store.name)
            request.put(it.address, store.address)
            request.put(it.zip, store.zip)
            request.put(it.city, store.city)
            request.put(it.country, store.country.alpha2)
            request.put(it.phone, store.phone)
            request.put(it.businessRegistrationNumber, store.businessRegistrationNumber)
            request.put(it.requirePin, store.requirePin)
            request.put(it.timeZone, store.getTimeZone()?.id)
        }
        return bundle
    }

    /**
     * Codes not listed in the when add nothing beyond the action parameters.
     */
    override fun toBundle(responseCode: MessageId?, outcome: RequestKey, validator: RequestValidator<ConfigAction<*>>, value: Any?, protocol: ProtocolVersion?): PersistableBundle {
        val bundle = PersistableBundle()
        putAction(validator, bundle, protocol)

        when (responseCode) {
            // For the stores code the value is either a RequestKey, whose request metadata is
            // written, or a store.
            ResponseCodes.stores -> if (value is RequestKey) {
                BundleKeys.Meta.Request.run {
                    bundle.put(size, value.endpoint?.let { ChunkCodec.encodeId(it) })
                    bundle.put(id, value.baseName)
                    bundle.put(tag, value.qualifier)
                    // The transport is written through ChunkCodec together with the protocol
                    // version.
                    bundle.put(payload, ChunkCodec.writeChunkInfo(value.transport, protocol))
                    bundle.put(flags, value.index)
                    bundle.put(extras, value.sequence)
                }
            } else {
                // Any value that is not a StoreImpl becomes null here, so putStore writes nothing.
                putStore(value as? StoreImpl, bundle, protocol)
            }
            // A value that is not an Int writes no index.
            ResponseCodes.store -> putIndex(value as? Int, bundle, protocol)
            ResponseCodes.login -> putCredentials(value as? RenbezaCredentials, bundle, protocol)
            // Both size codes share one writer; a value that is not a MessageId writes nothing.
            ResponseCodes.size, ResponseCodes.resize -> putSize(value as? MessageId, bundle, protocol)
            // Both codes share putValue, which turns a null value into false.
            ResponseCodes.value, ResponseCodes.result -> putValue(value, bundle, protocol)
        }

        return bundle
    }

    /**
     * For the value and result codes a non-null failure is returned as the result itself, not
     * raised. Codes not listed here are decoded by action type.
     */
    override fun fromBundle(code: MessageId, outcome: RequestKey, action: ConfigAction<*>, meta: PersistableBundle?, failure: DetailedFailure?, result: PersistableBundle?, protocol: ProtocolVersion): Any? = when (code) {
        // Returns the request id string, or null when meta is absent.
        ResponseCodes.size -> meta?.get<String>(BundleKeys.Meta.Request.id)
        // Login yields a pair of state and key; readRenbezaKey throws when meta is null or empty,
        // so the login code needs a key in meta.
        ResponseCodes.login -> Pair(readLoginState(meta, protocol), readRenbezaKey(meta, protocol))
        ResponseCodes.stores -> readStores(meta, protocol)
        ResponseCodes.store -> readStore(meta, protocol)
        ResponseCodes.value -> failure ?: meta?.get<Any>(BundleKeys.Config.value)
        ResponseCodes.result -> failure ?: readResult(action, outcome, protocol, meta)
        else -> readResult(action, outcome, protocol, meta)
    }

    /**
     * Picks the decoder by action class. Any action type not listed raises a failure with codes
     * 310 and 100.
     */
    private fun readResult(action: ConfigAction<*>, outcome: RequestKey, protocol: ProtocolVersion, meta: PersistableBundle?): Any? = when (action) {
        is GetStores -> readStores(meta, protocol)
        is GetStore, is ConfigureRenbeza, is ConfigureAtRenbeza -> {
            val store = readStore(meta, protocol)
            // When meta holds no store, the store from the current capabilities is used, and that
            // may be null as well.
            store ?: loadCapabilities()?.store
        }
        is GetCapabilities, is ReleaseRenbeza -> loadCapabilities()
        is GetRenbezaKey -> readRenbezaKey(meta, protocol)
        is LaunchRenbeza, is LoginRenbeza, is LoginAtRenbeza -> meta?.get<Any>(BundleKeys.Config.value) == true
        is GetRuntime -> {
            // Only an array value is used; any other value leaves entries null.
            val values = meta?.get<Any>(BundleKeys.Config.value) as? Array<*>
            val entries = values?.let {
                ArrayList<String>(it.size).apply {
                    // the range includes size, the failing last read is ignored
                    for (i in 0..it.size) {
                        try {
                            // Each element is turned into its string form, so an array holding 1
                            // and "a" gives "1" and "a".
                            add(it[i].toString())
                        } catch (e: Throwable) {
                        }
                    }
                }.takeIf { list -> list.isNotEmpty() }
            }
            // A missing, non-array or empty value gives a new empty list, never null.
            entries ?: ArrayList<String>(0)
        }
        else -> DetailedFailure(code = 310, detailedCode = 100, message = "!unmarshall: $action (${action::class.qualifiedName})").raiseFailureException()
    }

    /**
     * Only LoginRenbeza and GetRenbezaKey add parameters. The other listed actions write nothing,
     * and an unlisted action raises a failure with codes 310 and 100.
     */
    private fun putAction(validator: RequestValidator<ConfigAction<*>>, request: PersistableBundle, protocol: ProtocolVersion?) {
        when (val action = validator.action) {
            is GetStore, is GetCapabilities, is GetStores -> Unit
            is GetRuntime -> Unit
            is LaunchRenbeza -> Unit
            is LoginAtRenbeza -> Unit
            is ConfigureRenbeza -> Unit
            is ConfigureAtRenbeza -> Unit
            is ReleaseRenbeza -> Unit
            is LoginRenbeza -> putForce(action.force, request, protocol)
            is GetRenbezaKey -> putKeyType(action.type, request, protocol)
            else -> DetailedFailure(code = 310, detailedCode = 100, message = "!marshall: $this (${ConfigActionMarshaller::class.qualifiedName})").raiseFailureException()
        }
    }

    /**
     * The key type is stored as its string form; a null type writes nothing.
     */
    private fun putKeyType(v: RenbezaKeyType?, request: PersistableBundle, protocol: ProtocolVersion?): PersistableBundle? = if (null === v) null else PersistableBundle().also {
        BundleKeys.Config.Key.let {
            request.put(it.type, v.toString())
        }
    }

    private fun putCredentials(v: RenbezaCredentials?, request: PersistableBundle, protocol: ProtocolVersion?): PersistableBundle? {
        if (v is UsernamePassword) v.password // result is discarded
        // Only UsernamePassword credentials write fields; other credential types write nothing but
        // still return a bundle.
        return if (null === v) null else PersistableBundle().also {
            if (v is UsernamePassword) {
                BundleKeys.Config.Login.let {
                    request.put(it.username, encode(v.username, true))
                    request.put(it.password, encode(v.password.password, true))
                    // The unlock token is optional and is encoded only when present.
                    request.put(it.unlockToken, v.unlockToken?.let { token -> encode(token, true) })
                    // The key name is stored under the key section, not the login section, and
                    // only for an EncryptedPassword; other password types store null.
                    request.put(BundleKeys.Config.Key.name, (v.password as? EncryptedPassword)?.name)
                }
            }
        }
    }

    private fun putIndex(v: Int?, request: PersistableBundle, protocol: ProtocolVersion?): PersistableBundle? = if (null === v) null else PersistableBundle().also {
        request.put(BundleKeys.Config.Store.index, v)
    }

    /**
     * Null becomes false, so a response value is always written.
     */
    private fun putValue(v: Any?, request: PersistableBundle, protocol: ProtocolVersion?): PersistableBundle? {
        val value = v ?: false
        return if (null === value) null else PersistableBundle().also {
            request.put(BundleKeys.Config.value, value)
        }
    }

    /**
     * Width and height are taken from the MessageId and written as two separate entries.
     */
    private fun putSize(v: MessageId?, request: PersistableBundle, protocol: ProtocolVersion?): PersistableBundle? = if (null === v) null else PersistableBundle().also {
        BundleKeys.Config.Size.let {
            request.put(it.width, v.width)
            request.put(it.height, v.height)
        }
    }

    /**
     * The force flag is always written, false included.
     */
    private fun putForce(v: Boolean, request: PersistableBundle, protocol: ProtocolVersion?): PersistableBundle = PersistableBundle().also {
        BundleKeys.Config.Login.let {
            request.put(it.force, v)
        }
    }

    /**
     * Reads the client's capabilities on every call, so callers see the current value, which may
     * be null.
     */
    private fun loadCapabilities() = client.clientManager.capabilities

    /**
     * Stored value 1 maps to INVALID_CREDENTIALS, 2 to RENBEZA_LOCKED, and anything else to
     * ENTER_CREDENTIALS. A null or empty bundle, or a read that throws, also gives
     * ENTER_CREDENTIALS, so this method never throws.
     */
    private fun readLoginState(request: PersistableBundle?, protocol: ProtocolVersion): LoginRenbeza.State {
        val log = log
        val state = if (null === request || request.isEmpty) null else {
            try {
                when (request.get<Any>(BundleKeys.Config.value)) {
                    1 -> LoginRenbeza.State.INVALID_CREDENTIALS
                    2 -> LoginRenbeza.State.RENBEZA_LOCKED
                    else -> LoginRenbeza.State.ENTER_CREDENTIALS
                }
            } catch (e: Throwable) {
                // Logs the bundle and the exception at error level; the null that follows then
                // falls back to the default state.
                log?.atLevel(Log.ERROR, e, "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", request, e)
                null
            }
        }
        return state ?: LoginRenbeza.State.ENTER_CREDENTIALS
    }

    /**
     * Never returns null. It throws BundleException for null or empty meta, when the capabilities
     * have no descriptor, and when any field read fails.
     */
    private fun readRenbezaKey(request: PersistableBundle?, protocol: ProtocolVersion): RenbezaKey {
        if (null === request || request.isEmpty) throw BundleException(protocol, request, null, null)
        val key = try {
            // The RsaKey needs the capability descriptor; without it key stays null and the check
            // below throws.
            val info = loadCapabilities()?.descriptor
            if (null === info) null else BundleKeys.Config.Key.let {
                RsaKey(
                    ProxyResolver.resolveValue(request.getRequired(it.type, protocol), RenbezaKeyType::class.java),
                    request.getRequired(it.name, protocol),
                    info,
                    request.getRequired<Number>(it.time, protocol).toLong(),
                    request.getRequired(it.data, protocol)
                )
            }
        } catch (e: Throwable) {
            // The original exception is kept as the cause.
            throw BundleException(protocol, request, null, e)
        }
        if (null === key) throw BundleException(protocol, request, null, null)
        return key
    }

    private fun readStores(request: PersistableBundle?, protocol: ProtocolVersion): List<Store> {
        var list: List<Store>? = null
        if (null !== request) {
            // The count comes from the "s" entry, or, when that is missing, from the number of
            // entries, so a bundle with 3 keys and no "s" gives 3.
            val count = BundleUtils.get(request, "s", Int::class.java) ?: request.size()
            val stores = ArrayList<Store>(count)
            for (i in 0..count) {
                try {
                    // Each nested bundle is read by its index; null results and exceptions skip
                    // that entry without failing the list.
                    readStore(BundleUtils.getNestedBundle(request, i), protocol)?.let { stores.add(it) }
                } catch (e: Throwable) {
                }
            }
            val keys = BundleKeys.Config.Stores
            // Chunk metadata is read only when the chunk index is present.
            val chunk = request.get<Int>(keys.chunk)?.let { index ->
                val offset = request.get<Int>(keys.offset) ?: 0
                val total = request.get<Int>(keys.total)
                // Without an explicit flag, last is derived: offset 40 with total 40 gives true,
                // and with no total it gives false.
                val last = request.get<Boolean>(keys.last) ?: (total != null && offset >= total)
                val partial = request.get<Boolean>(keys.partial) ?: false
                // Partial defaults to false and complete to true.
                val complete = request.get<Boolean>(keys.complete) ?: true
                // The size is stored as a BundleSize ordinal; an out-of-range ordinal gives null
                // instead of throwing.
                val size = request.get<Int>(keys.size)?.let { ordinal ->
                    try {
                        BundleSize.values()[ordinal]
                    } catch (e: Exception) {
                        null
                    }
                }
                ReadOnlyList.ChunkRange(index, offset, total, partial, last, size, complete)
            }
            // Without chunk info, an empty list becomes null and is replaced below. With chunk
            // info, the stores are wrapped even when empty, so the chunk range is kept.
            list = if (null === chunk) {
                stores.takeIf { it.isNotEmpty() }
            } else {
                ReadOnlyList(stores, chunk)
            }
        }
        // Callers always get a list, never null.
        return list ?: ArrayList(0)
    }
}

/**
 * Writes a value under a typed key through BundleUtils.
 */
private fun <T : Any> PersistableBundle.put(key: BundleKey<T>, value: T?) = BundleUtils.put(this, key, value)

/**
 * Reads through BundleUtils; the key is cast from out T to T so the call type-checks, and the
 * value comes back as T or null.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : Any> PersistableBundle.get(key: BundleKey<out T>): T? = BundleUtils.get(this, key as BundleKey<T>)

/**
 * Like get, but it also passes the protocol version and returns a non-null T.
 */
@Suppress("UNCHECKED_CAST")
private fun <T : Any> PersistableBundle.getRequired(key: BundleKey<out T>, version: ProtocolVersion?): T = BundleUtils.getRequired(this, key as BundleKey<T>, version)
