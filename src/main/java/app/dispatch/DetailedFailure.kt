/*
 * Turns causes from the dispatch layer into a Failure value that carries the request identity,
 * numeric codes, origin tier and cause, and renders it in several output formats. The companion's
 * create maps any cause to an instance by its exception type and then stamps request and
 * requestCode on it. createFrom takes those from a ClientRequest. Every structured output goes
 * through fillFields, so JSON, CSV and bundle output share one field order. String forms and the
 * full version are computed lazily once per instance, and asFailureException caches its wrapper.
 */
package app.dispatch

import io.renbeza.client.rootCause
import android.os.PersistableBundle
import android.os.RemoteException
import app.ipc.dispatch.BundleException
import app.ipc.dispatch.MessageException
import app.ipc.dispatch.ProgressException
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.UnknownRequestException
import app.util.ObjectStrings
import app.util.describeNamed
import io.renbeza.client.Failure
import io.renbeza.client.FailureException
import io.renbeza.client.Failures
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.delegate
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.notAvailable
import java.util.Objects

class DetailedFailure(requestName: String? = null, request: RequestKey? = null, requestCode: Long? = null, callbackId: Int? = null, code: Int = 1, detailedCode: Int? = null, retries: Int = 0, origin: Tier = Tier.LOCAL, version: String? = ClientInfo.getClientDescription(), message: String? = null, error: Throwable? = null, retryable: Boolean = false, extra: LocaleInfo? = null): Failure {
    companion object {
        fun create(cause: Any?, request: RequestKey? = null, requestCode: Long? = null): DetailedFailure {
            // Branches are tried in order, so specific exception types come before the catch-all
            // Exception branch; a non-Exception cause, including null, gets the defaults (code 1,
            // LOCAL). A FailureException cause must wrap a DetailedFailure, or the cast throws.
            val failure = when (cause) {
                is DetailedFailure -> cause
                is FailureException -> cause.failure as DetailedFailure
                is ProgressException -> DetailedFailure(code = 600, origin = if (cause.isRemote()) Tier.REMOTE else Tier.LOCAL, message = cause.message, error = cause)
                is UnknownRequestException -> DetailedFailure(code = 470, detailedCode = 5020, origin = if (cause.isRemote()) Tier.REMOTE else Tier.LOCAL, message = cause.message, error = cause)
                is BundleException -> DetailedFailure(code = 470, detailedCode = 5030, origin = Tier.REMOTE, message = cause.message, error = cause)
                is MessageException -> DetailedFailure(code = 470, origin = if (cause.isRetryable()) Tier.REMOTE else Tier.LOCAL, message = cause.message, error = cause)
                is RemoteException -> DetailedFailure(code = 450, origin = Tier.REMOTE, message = cause.message, error = cause)
                is Exception -> DetailedFailure(message = cause.message, error = cause)
                else -> DetailedFailure()
            }
            // This overwrites request and requestCode even on an existing DetailedFailure passed
            // as cause, so passing nulls clears them. A message derived at construction is not
            // rebuilt to match the new values.
            return failure.apply {
                this.request = request
                this.requestCode = requestCode
            }
        }

        /**
         * Only a ClientRequest supplies a request key; any other Request still contributes its
         * requestCode.
         */
        fun createFrom(cause: Any?, request: Request?): DetailedFailure =
            create(cause, (request as? ClientRequest)?.chunkData, request?.requestCode)

        private fun toBundle(failure: Failure) =
            fillFields(BundleOutput(), failure).build() as PersistableBundle

        private fun describeFailure(failure: Failure, flags: Int?) =
            fillFields(CsvWriter(level = flags), failure, flags).build() as String

        /**
         * Builds the fallback message, for example tier T, code 470, detailedCode 5030, key R,
         * requestCode 7, and no readable names gives "T:470-5030 R:7".
         */
        private fun describeRequest(request: RequestKey?, requestCode: Long?, requestName: String?, code: Int, detailedCode: Int?, tier: Tier, retryable: Boolean, callbackId: Int?): String {
            val readable = retryable.isNotLocalRetry(tier)
            var text = "$tier:${if (readable) Failures.INSTANCE.failureDescription(code, true) else code}"
            // The detailed code is left out when it repeats the main code.
            if (detailedCode != null && code != detailedCode)
                text += "-${if (readable) FailureDescriptions.INSTANCE.describeCode(code, detailedCode, true) else detailedCode}"
            if (request != null)
                text += if (requestCode == null) " $request" else " $request:$requestCode"
            // The name is added only when it differs, ignoring case, from the key's own name.
            if (requestName != null && !requestName.equals(request?.name, true))
                text += " $requestName"
            if (callbackId != null)
                text += " (${CallbackCodes.INSTANCE.describeCallback(callbackId, true)})"
            return text
        }

        private fun fieldSummary(failure: Failure): String =
            fillFields(JsonOutput(), failure).build() as String

        /**
         * The code field becomes "code/detailedCode" when a detailed code exists, for example
         * "470/5030".
         */
        private fun summary(failure: DetailedFailure) =
            ObjectStrings.describeNamed(failure, "Failure", arrayOf(failure.requestCode, failure.requestId, if (failure.detailedCode == null) failure.code else "${failure.code}/${failure.detailedCode}"), true)

        private fun detailedSummary(failure: DetailedFailure): String {
            val rid = failure.requestId
            val name = failure.requestName
            // The name is shown only when it adds something beyond requestId, so a
            // case-insensitive match is dropped.
            val s = if (rid == null || name == null || rid.equals(name, true)) null else name
            val readable = failure.isFailureNotLocalRetry
            val codeName = if (readable) Failures.INSTANCE.failureDescription(failure.code, true) else failure.code
            val detailedCodeName = if (readable) FailureDescriptions.INSTANCE.describeCode(failure.code, failure.detailedCode, true) else failure.detailedCode
            val fields = arrayOf(failure.requestCode, failure.requestId, s, if (detailedCodeName == null) codeName else "$codeName/$detailedCodeName", failure.message, failure.retries, failure.origin, failure.callbackId, failure.fullVersion, failure.value)
            return failure.describeNamed("Failure", *fields, override = true)
        }

        /**
         * Each appendIf writes a readable name only when it differs from the raw value, and code
         * names also require isFailureNotLocalRetry.
         */
        private fun <T: Any> fillFields(output: OutputBuilder<T>, failure: Failure, flags: Int? = null): OutputBuilder<T> =
            output.apply {
                append("requestId", failure.requestId)
                append("requestCode", failure.requestCode, null, false)
                append("callbackId", failure.callbackId, null, false)
                appendIf("callbackIdName", CallbackCodes.INSTANCE.describeCallback(failure.callbackId, false), predicate = { it != null && it != failure.callbackId?.toString() })
                append("version", failure.version)
                appendIf("fullVersion", failure.fullVersion, false, predicate = { it != failure.version })
                append("code", failure.code)
                appendIf("codeName", Failures.INSTANCE.failureDescription(failure.code), predicate = { failure.isFailureNotLocalRetry && it != "${failure.code}" })
                append("detailedCode", failure.detailedCode)
                appendIf("detailedCodeName", FailureDescriptions.INSTANCE.describeCode(failure.code, failure.detailedCode, false), predicate = { failure.isFailureNotLocalRetry && it != "${failure.detailedCode}" })
                append("message", failure.message)
                append("failureMessage", (failure as? DetailedFailure)?.extra, null, false)
                append("origin", failure.origin)
                append("value", failure.value, null, false)
                // A FailureException cause is written under "failure" as its nested failure, never
                // under "error", so each cause appears in only one of the two fields.
                append("error", if (failure.error is FailureException) null else failure.error, null, false)
                append("failure", (failure.error as? FailureException)?.failure, null, false)
            }
    }

    val requestName = requestName
    /**
     * The private setters leave the companion's create as the only writer of request and
     * requestCode after construction.
     */
    var request = request; private set
    override var requestCode = requestCode; private set
    override var callbackId = callbackId
    override val code = code
    override val detailedCode = detailedCode
    var retries = retries
    override val origin = origin
    override val version = version
    override val error = error
    val isRetryable = retryable
    /**
     * A null or blank message is replaced once, from the constructor arguments, with the
     * describeRequest text.
     */
    override val message = if (message == null || message.isBlank()) describeRequest(request, requestCode, requestName, code, detailedCode, origin, retryable, callbackId) else message
    private val extra = extra
    /**
     * With PUBLICATION mode, racing first reads may each compute the text, but only one result is
     * kept. Mutable fields such as value, retries and callbackId are frozen at the first read.
     */
    private val jsonText by lazy(LazyThreadSafetyMode.PUBLICATION) { fieldSummary(this) }
    private val plainText by lazy(LazyThreadSafetyMode.PUBLICATION) { detailedSummary(this) }
    /**
     * The result is the own version when the root is this instance, lacks a usable version or has
     * the same one; otherwise it is "rootVersion | version", for example "2.1 | 3.0".
     */
    private val fullVersionCache by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val root = this.rootCause()
        if (root == this) version
        else if (root == null || root.version.notAvailable() || root.version == version) version
        else "${root.version} | $version"
    }

    /**
     * Derived from request, so it changes when create replaces the request.
     */
    override val requestId: String?
        get() = request?.name

    override var value: Any? = null

    // Copies the failure with its origin flipped between local and remote.
    constructor(failure: DetailedFailure): this(
        failure.requestName, failure.request, failure.requestCode, failure.callbackId, failure.code, failure.detailedCode,
        failure.retries, if (failure.origin == Tier.LOCAL) Tier.REMOTE else Tier.LOCAL, failure.version, failure.message, failure.asFailureException(), false, failure.extra
    ) {
        // value is not a constructor parameter, so it is copied here. The copy's error is the
        // original's FailureException and retryable is false.
        this.value = failure.value
    }

    /**
     * Cached failure exception for this failure.
     */
    private var failureException: FailureException? = null
    override fun asFailureException(): FailureException = asFailureException(null)
    override fun asFailureException(request: Request?): FailureException {
        // On an id mismatch, this returns a separate exception built from IllegalArgumentException
        // with code 120; it is not cached and does not wrap this failure.
        if (requestId != null && request != null && requestId != request.id)
            return IllegalArgumentException(request.id).asFailureException(120)
        // The error is reused only when it wraps this exact instance. Whatever is built first is
        // cached, so later calls return it whatever request they pass.
        return failureException ?: run {
            ((error as? FailureException)?.takeIf { it.failure === this } ?: FailureException(request, this)).also { failureException = it }
        }
    }

    /**
     * Equality ignores message, retries, value, callbackId and error.
     */
    override fun equals(other: Any?) = when {
        other !is DetailedFailure -> false
        other === this -> true
        else -> request == other.request && requestCode == other.requestCode && code == other.code &&
            detailedCode == other.detailedCode && origin == other.origin && version == other.version
    }

    /**
     * The hash uses requestId, the key's name, in place of request. It stays consistent with
     * equals only while equal keys have equal names.
     */
    override fun hashCode() = Objects.hash(requestCode, requestId, code, detailedCode, origin, version)

    /**
     * Returns null when value is null or of another type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <R> get(type: Class<R>): R? = if (type.isInstance(value)) value as R else null

    /**
     * Returns the cached detailedSummary text.
     */
    override fun toString() = plainText

    override fun raiseFailureException(request: Request?): Nothing =
        throw asFailureException(request)

    /**
     * Null unless the root cause is a DetailedFailure with extra set.
     */
    override val failureMessage get() = (this.rootCause() as? DetailedFailure)?.extra?.toString()
    override val fullVersion get() = fullVersionCache

    @Suppress("UNCHECKED_CAST")
    override fun <T> toOutput(type: OutputType<T>, flags: Int?, version: Int?, key: String?): T {
        // flags reach only CSV and the fallback renderer; version and key reach only the fallback.
        // STRING and JSON come from the lazy caches, and SHORT_STRING, CSV and BUNDLE are rebuilt
        // on every call.
        return when (type.delegate()) {
            OutputTypes.STRING -> plainText as T
            OutputTypes.SHORT_STRING -> Companion.summary(this) as T
            OutputTypes.JSON -> jsonText as T
            OutputTypes.CSV -> describeFailure(this, flags) as T
            OutputTypes.BUNDLE -> Companion.toBundle(this) as T
            else -> OutputRenderer.convert(type, this, flags, version, key)
        }
    }
}
