/*
 * Converts failure results between PersistableBundle form and DetailedFailure. parseResult reads
 * the codes, origin, optional locale data and an optional nested request key with retry settings.
 * It then remaps the received code, detailed code and status onto local codes and returns a new
 * failure with its origin flipped. toBundle writes a failure's code, detail, message, request key,
 * origin and name under the same keys. ResultBundles gives Java callers these default bodies
 * through a wrapper that borrows only the codec's logger.
 */
package a.a.a.a.connection

import android.os.PersistableBundle
import app.dispatch.ActionRequest
import app.dispatch.DetailedFailure
import app.dispatch.ClientInfo
import app.dispatch.LocaleInfo
import app.crypto.constants.CoreKeys
import app.crypto.constants.NetworkKeys.RetryKeys
import app.crypto.constants.StorageKeys
import app.ipc.dispatch.BundleSize
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.ChunkCodec
import app.ipc.dispatch.ReadOnlyList
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion
import app.log.Logger2
import io.renbeza.client.toShortString
import io.renbeza.client.Tier
import java.util.Locale

/**
 * Turns failure bundles into DetailedFailure values and back. The bundle keys written by toBundle
 * are the ones parseResult reads.
 */
internal interface ResultCodec {
    /**
     * Used only to report bundles that fail to parse; when it is null, such errors are dropped
     * without logging.
     */
    val log: Logger2?

    fun parseResult(
        request: ActionRequest?,
        outcome: MessageId?,
        bundle: PersistableBundle?,
        environment: ProtocolVersion?
    ): DetailedFailure? {
        val logger = log
        // A null or empty bundle means no failure, and null is returned.
        if (bundle != null && !bundle.isEmpty) {
            try {
                val originName: String? = BundleUtils.get(bundle, CoreKeys.INSTANCE.stringKeyM)
                // Any value other than the exact LOCAL name, including a missing one, is treated
                // as REMOTE.
                val origin = if (originName != Tier.LOCAL.name) Tier.REMOTE else Tier.LOCAL
                val locale: PersistableBundle? = BundleUtils.get(bundle, CoreKeys.INSTANCE.bundleKeyP)
                val localeInfo: LocaleInfo? = if (locale != null && !locale.isEmpty) {
                    // A bad language tag or any other error while reading locale data drops only
                    // the locale info, not the whole failure.
                    try {
                        LocaleInfo(
                            BundleUtils.get(locale, CoreKeys.INSTANCE.stringKeyQ, environment),
                            BundleUtils.get(locale, CoreKeys.INSTANCE.stringKeyR, environment),
                            Locale.forLanguageTag(BundleUtils.get(locale, CoreKeys.INSTANCE.stringKeyS, environment)),
                            BundleUtils.get(locale, CoreKeys.INSTANCE.stringKeyT, environment)
                        )
                    } catch (e: Throwable) {
                        null
                    }
                } else {
                    null
                }
                val reference: String? = BundleUtils.get(bundle, CoreKeys.INSTANCE.stringKeyF)
                // A missing code defaults to 450, and missing retries default to 0.
                val code: Int = BundleUtils.get(bundle, CoreKeys.INSTANCE.intKeyJ) ?: 450
                val detailedCode: Int? = BundleUtils.get(bundle, CoreKeys.INSTANCE.intKeyK)
                val retries: Int = BundleUtils.get(bundle, CoreKeys.INSTANCE.intKeyN) ?: 0
                val message: String? = BundleUtils.get(bundle, CoreKeys.INSTANCE.stringKeyL)
                val requestBundle: PersistableBundle? = BundleUtils.get(bundle, CoreKeys.INSTANCE.bundleKeyG)
                val requestKey: RequestKey? = if (requestBundle != null) {
                    val id: Int? = BundleUtils.get(requestBundle, StorageKeys.ExtraKeys.INSTANCE.extraKeyA)
                    val size: MessageId? = if (id != null) ChunkCodec.decodeId(id) else null
                    val tag: String? = BundleUtils.get(requestBundle, StorageKeys.ExtraKeys.INSTANCE.extraKeyC_2)
                    // The counter falls back to the tag, so a request key is built whenever the
                    // tag is present.
                    val counter: String? = BundleUtils.get(requestBundle, StorageKeys.ExtraKeys.INSTANCE.extraKeyC) ?: tag
                    val timestamp: Long? = BundleUtils.get(requestBundle, StorageKeys.ExtraKeys.INSTANCE.extraKeyF)
                    val flags: Int? = BundleUtils.get(requestBundle, StorageKeys.ExtraKeys.INSTANCE.extraKeyD)
                    if (tag != null && counter != null) {
                        val extras: PersistableBundle? = BundleUtils.get(requestBundle, StorageKeys.ExtraKeys.INSTANCE.extraKeyE)
                        val range: ReadOnlyList.ChunkRange? = if (extras != null) {
                            val initial: Int? = BundleUtils.get(extras, RetryKeys.INSTANCE.getRetryKeyA())
                            // Retry settings exist only when the initial value is present;
                            // otherwise the range is null.
                            if (initial != null) {
                                val count: Int = BundleUtils.get(extras, RetryKeys.INSTANCE.getRetryKeyB()) ?: 0
                                val limit: Int? = BundleUtils.get(extras, RetryKeys.INSTANCE.getRetryKeyC())
                                // Without a stored flag, it is derived: count 3 with limit 3 gives
                                // true, count 2 with limit 3 gives false, and a missing limit
                                // gives false.
                                val flag: Boolean = BundleUtils.get(extras, RetryKeys.INSTANCE.getRetryKeyD())
                                    ?: (limit != null && count >= limit)
                                val enabled: Boolean = BundleUtils.get(extras, RetryKeys.INSTANCE.getRetryKeyE()) ?: false
                                val defaultFlag: Boolean = BundleUtils.get(extras, RetryKeys.INSTANCE.getRetryKeyF()) ?: true
                                val strategyIndex: Int? = BundleUtils.get(extras, RetryKeys.INSTANCE.getRetryKeyG())
                                val strategy: BundleSize? = if (strategyIndex != null) {
                                    try {
                                        // An index outside the enum's range throws and is caught,
                                        // leaving the strategy null.
                                        BundleSize.values()[strategyIndex]
                                    } catch (e: Exception) {
                                        null
                                    }
                                } else {
                                    null
                                }
                                ReadOnlyList.ChunkRange(initial, count, limit, enabled, flag, strategy, defaultFlag)
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                        RequestKey(size, tag, counter, flags, range, timestamp)
                    } else {
                        null
                    }
                } else {
                    null
                }
                // Local failures are labelled with the request's short string, or N/A if there is
                // none; remote ones are labelled with this client's description.
                val version: String = if (origin.local) {
                    if (request != null) request.toShortString() ?: "N/A" else "N/A"
                } else {
                    ClientInfo.getClientDescription()
                }
                val failure = DetailedFailure(
                    requestName = reference,
                    request = requestKey,
                    code = code,
                    detailedCode = detailedCode,
                    retries = retries,
                    origin = origin,
                    version = version,
                    message = message,
                    extra = localeInfo
                )
                // A missing status reads as 0; it matters only for codes that reach the status
                // checks or a 460 result.
                val status: Int = BundleUtils.get(bundle, CoreKeys.INSTANCE.intKeyI) ?: 0
                // Maps the received code, detailed code and status onto the local codes.
                val mapping: Pair<Int, Int?> = if (failure.code == 110) {
                    // For code 110, detail 60 or 61 gives 430, detail 590 gives 410, and any other
                    // detail gives 420.
                    val detailed = failure.detailedCode
                    Pair(
                        if (detailed != null && detailed == 60 || detailed != null && detailed == 61) 430 else if (detailed != null && detailed == 590) 410 else 420,
                        BundleCodecs.signedCode(failure)
                    )
                } else if (failure.code == 490) {
                    // Code 490 keeps its code; detail 501 maps to 78 and anything else to 77.
                    Pair(490, if (failure.detailedCode == 501) 78 else 77)
                } else if (failure.code == 450) {
                    val detailed = failure.detailedCode
                    // For code 450, details 550, 551 and 552 map to 500 with 410, 420 and 430; any
                    // other detail gives 460 with the negated status, so status -5 gives detail 5.
                    val reason =
                        if (detailed != null && detailed == 550) 410 else if (detailed != null && detailed == 551) 420 else if (detailed != null && detailed == 552) 430 else null
                    if (reason != null) Pair(500, reason) else Pair(460, -status)
                } else if (failure.code == 470) {
                    Pair(470, BundleCodecs.signedCode(failure))
                } else if (failure.code == 480) {
                    val detailed = failure.detailedCode
                    Pair(
                        if (detailed != null && detailed == 151) 410 else 480,
                        BundleCodecs.signedCode(failure)
                    )
                } else if (failure.code != 500 && failure.code != 510) {
                    // Explicit codes are checked before the status, so code 100 becomes 120 even
                    // with status -700; only unlisted codes reach the status checks, and an
                    // unmatched status gives 460 with its negation.
                    if (failure.code == 600) Pair(600, BundleCodecs.signedCode(failure)) else if (failure.code == 100) Pair(
                        120,
                        BundleCodecs.signedDetailedCode(failure)
                    ) else if (failure.code == 101) Pair(
                        300,
                        BundleCodecs.signedDetailedCode(failure)
                    ) else if (failure.code == 200) Pair(
                        200,
                        BundleCodecs.signedDetailedCode(failure)
                    ) else if (failure.code == 481) Pair(
                        410,
                        BundleCodecs.signedDetailedCode(failure)
                    ) else if (status == -700) Pair(700, BundleCodecs.signedDetailedCode(failure)) else if (status == -900) Pair(
                        900,
                        BundleCodecs.signedDetailedCode(failure)
                    ) else if (status == -100) Pair(
                        310,
                        BundleCodecs.signedDetailedCode(failure)
                    ) else if (status == -200) Pair(
                        450,
                        BundleCodecs.signedDetailedCode(failure)
                    ) else Pair(460, -status)
                } else {
                    // Codes 500 and 510 both map to 550.
                    Pair(550, BundleCodecs.signedDetailedCode(failure))
                }
                val (mappedCode, mappedDetail) = mapping
                // A message containing "runtime invalid", in any letter case, overrides the mapped
                // code with 420.
                val finalCode = if (!failure.message.contains("runtime invalid", true)) mappedCode else 420
                val failureRetries = failure.retries
                // The original code and detail are appended, so message "timeout" with code 450
                // and no detail becomes "timeout (450-null)"; only a 460 result whose message
                // already contains the code's digits is left unchanged.
                val text =
                    if (finalCode == 460 && failure.message.contains(failure.code.toString())) failure.message else (failure.message + " (" + failure.code + "-" + failure.detailedCode + ")")
                // The parsed failure is wrapped as the error; its reference, request key and
                // locale info are not passed to the returned value directly.
                val exception = failure.asFailureException()
                // The failure is handed on to the other side, so its origin is flipped.
                return DetailedFailure(
                    code = finalCode,
                    detailedCode = mappedDetail,
                    retries = failureRetries,
                    origin = if (failure.origin == Tier.LOCAL) Tier.REMOTE else Tier.LOCAL,
                    version = if (failure.origin == Tier.LOCAL) ClientInfo.getClientDescription() else failure.version,
                    message = text,
                    error = exception
                )
            } catch (e: Throwable) {
                // Any error while parsing is logged at level 6 with the bundle and the exception,
                // and null is returned.
                logger?.atLevel(
                    6,
                    e,
                    "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s",
                    bundle,
                    e
                )
                return null
            }
        }
        return null
    }

    fun toBundle(failure: DetailedFailure?, environment: ProtocolVersion?): PersistableBundle? {
        // A null failure gives a null bundle, which ActionRequestBuilder then stores under the
        // failure key.
        if (failure == null) return null
        val persistableBundle = PersistableBundle()
        return persistableBundle.apply {
            // Retries, status and locale data are not written, so parseResult reads them back as
            // retries 0, status 0 and no locale info.
            BundleUtils.put(this, CoreKeys.INSTANCE.intKeyJ, failure.code)
            BundleUtils.put(this, CoreKeys.INSTANCE.intKeyK, failure.detailedCode)
            BundleUtils.put(this, CoreKeys.INSTANCE.stringKeyL, failure.message)
            val request = failure.request
            val requestBundle: PersistableBundle? = if (request != null) {
                PersistableBundle().apply {
                    // The endpoint is encoded with ChunkCodec.encodeId, which pairs with decodeId
                    // in parseResult; a missing endpoint is written as null.
                    val outcome = request.endpoint
                    BundleUtils.put(
                        this,
                        StorageKeys.ExtraKeys.INSTANCE.extraKeyA,
                        if (outcome != null) ChunkCodec.encodeId(outcome) else null
                    )
                    // baseName is read back as the tag, and qualifier as the counter.
                    BundleUtils.put(this, StorageKeys.ExtraKeys.INSTANCE.extraKeyC_2, request.baseName)
                    BundleUtils.put(this, StorageKeys.ExtraKeys.INSTANCE.extraKeyC, request.qualifier)
                    BundleUtils.put(
                        this,
                        StorageKeys.ExtraKeys.INSTANCE.extraKeyE,
                        ChunkCodec.writeChunkInfo(request.transport, environment)
                    )
                    // sequence and index are read back as the timestamp and the flags.
                    BundleUtils.put(this, StorageKeys.ExtraKeys.INSTANCE.extraKeyF, request.sequence)
                    BundleUtils.put(this, StorageKeys.ExtraKeys.INSTANCE.extraKeyD, request.index)
                }
            } else {
                null
            }
            BundleUtils.put(this, CoreKeys.INSTANCE.bundleKeyG, requestBundle)
            BundleUtils.put(this, CoreKeys.INSTANCE.stringKeyM, failure.origin.name)
            BundleUtils.put(this, CoreKeys.INSTANCE.stringKeyF, failure.requestName)
        }
    }

    /** The default bodies, for implementers written in Java. */
    object ResultBundles {
        /**
         * Carries only the logger, so the interface's default bodies run even when the passed
         * codec overrides them.
         */
        private class Defaults(override val log: Logger2?) : ResultCodec

        /**
         * JvmStatic exposes these as static methods for Java implementers.
         */
        @JvmStatic
        fun parseResult(codec: ResultCodec, request: ActionRequest?, outcome: MessageId?, bundle: PersistableBundle?, environment: ProtocolVersion?) =
            Defaults(codec.log).parseResult(request, outcome, bundle, environment)

        @JvmStatic
        fun toBundle(codec: ResultCodec, failure: DetailedFailure?, environment: ProtocolVersion?) =
            Defaults(codec.log).toBundle(failure, environment)
    }
}
