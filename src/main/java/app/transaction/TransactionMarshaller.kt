/*
 * Converts transaction actions to and from PersistableBundle messages by implementing Marshaller
 * for TransactionAction. On the way out, toBundle uses encodeRequest to write the action's own
 * fields, then adds event data through the small write helpers, while writeHeaderWithExtras adds
 * TransactionOptions to the header. On the way in, fromBundle answers some notification events
 * directly and sends the rest through encodeAction, which picks a decoder for the action type. The
 * decoders are extension functions on nullable bundles. They return null or an empty list for
 * empty input, and they log and swallow read errors, except decodeAmount, which throws
 * BundleException.
 */
package app.transaction

import android.os.PersistableBundle
import android.util.Log
import app.dispatch.ClientImpl
import app.dispatch.ClientRequest
import app.dispatch.RequestOptionsImpl
import app.dispatch.DetailedFailure
import app.dispatch.RequestValidator
import a.a.a.a.connection.BundleCodecs
import app.sdk.client.core.marshal.MarshalVersions
import a.a.a.a.connection.Marshaller
import a.a.a.a.connection.ProxyResolver
import app.capabilities.output.BatchRecord
import app.capabilities.output.LoyaltyIdentifier
import app.capabilities.output.ReceiptImpl
import app.capabilities.output.ReceiptKey
import app.capabilities.output.ReceiptKeySets
import app.capabilities.output.StoreImpl
import app.capabilities.output.TransactionImpl
import app.log.Logger2 as Logger
import app.sdk.common.util.ipc.KeyRegistry.NetworkKeys
import app.sdk.common.util.ipc.KeyRegistry.StorageKeys
import app.crypto.constants.NotifyCodes
import app.crypto.constants.Outcome
import app.ipc.dispatch.BundleException
import app.ipc.dispatch.BundleUtils
import app.sdk.common.util.ipc.bundle.NotifyCode
import app.ipc.dispatch.BundleSize
import app.ipc.dispatch.ReadOnlyList
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.MessageId
import app.ipc.dispatch.ProtocolVersion
import io.renbeza.client.Tier
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Scheme
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import java.util.Locale

/**
 * Holds only the client and the optional logger, and every call builds its own bundles, so one
 * call leaves no state behind for the next.
 */
class TransactionMarshaller(override val client: ClientImpl, override val log: Logger?) : Marshaller<TransactionAction<*>> {

    private val limit = 10

    /**
     * Builds a ReceiptImpl from a receipt bundle. When store, schemeOption or requestBundle are
     * passed in, they take precedence over the matching values in the bundle, which is how
     * decodeTransaction makes the receipt share the transaction's store and key. Returns null for
     * a null or empty bundle, and also when any step in the try block throws.
     */
    private fun PersistableBundle?.parseContextImpl(
        version: ProtocolVersion,
        transactionId: String,
        store: StoreImpl? = null,
        schemeOption: ReceiptKey? = null,
        requestBundle: PersistableBundle? = null
    ): ReceiptImpl? {
        if ((this == null || this.isEmpty))
            return null

        var receipt: ReceiptImpl? = null
        try {
            val h = NetworkKeys.HeaderKeys
            // The locale comes from a language tag string, so a tag such as "en-US" becomes the
            // matching Locale.
            val locale = Locale.forLanguageTag(BundleUtils.getRequired(this, h.locale, version))
            // A scheme stored in the bundle wins, and the scheme of schemeOption is only the
            // fallback.
            val scheme = BundleCodecs.readScheme(BundleUtils.get(this, h.scheme), version) ?: schemeOption?.scheme
            // A passed-in key wins. Otherwise a key is built from TimeoutKeys.id and the scheme,
            // but only when both are present. If either is missing, key stays null, the !! at
            // construction throws, and the catch turns that into a null receipt.
            val key = schemeOption ?: BundleUtils.get(this, NetworkKeys.TimeoutKeys.id).let { id ->
                if (id != null && scheme != null) ReceiptKey(id, scheme) else null
            }
            // If neither the parameter nor the bundle supplies a store, the BundleException thrown
            // here is caught below and the result is null.
            val receiptStore = store ?: BundleCodecs.readStore(BundleUtils.get(this, h.store), version)
                ?: throw BundleException(version, this, h.store?.key, null)
            // Each receipt field X is read from two flat keys, "X.name" and "X.value", and stored
            // as a name/value pair under X.
            val fields = HashMap<String, Pair<String?, String?>>()
            for (field in Receipt.Keys.fields) {
                fields[field] = BundleUtils.getString(this, "$field.name") to BundleUtils.getString(this, "$field.value")
            }
            // The required keys go into the same map. A field that is in both sets is simply read
            // again and gives the same pair.
            for (field in ReceiptKeySets.requiredKeys(Receipt.Keys)) {
                fields[field] = BundleUtils.getString(this, "$field.name") to BundleUtils.getString(this, "$field.value")
            }

            // A requestBundle passed by the caller replaces the extras that the receipt bundle
            // itself carries.
            receipt = ReceiptImpl(transactionId, locale, receiptStore, scheme!!, key!!, fields,
                requestBundle ?: BundleUtils.get(this, NetworkKeys.TransactionKeys.extras))
        }
        catch (e: Throwable) {
            // Logs the bundle and the exception at error level, and receipt is left as null.
            log?.atLevel(Log.ERROR, e, "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", this, e)
        }
        return receipt
    }

    // Each write helper puts its values into outBundle and returns a new, empty bundle (null for null input).
    private fun writeCounters(counters: NotifyCode?, outBundle: PersistableBundle) =
        (counters)?.let { PersistableBundle().also {
            BundleUtils.put(outBundle, NetworkKeys.LimitKeys.code, counters.code)
            BundleUtils.put(outBundle, NetworkKeys.LimitKeys.detail, counters.detail)}}

    /**
     * Writes only the tier's name under CacheKeys.value.
     */
    private fun writeTier(tier: Tier?, outBundle: PersistableBundle, version: ProtocolVersion?) =
        (tier)?.let { PersistableBundle().also {
            BundleUtils.put(outBundle, NetworkKeys.CacheKeys.value, tier.name)
        }}

    /**
     * Writes the value and the currency's ISO code under UrlKeys, the same pair of keys that
     * decodeAmount reads back.
     */
    private fun writeAmount(amount: Amount?, outBundle: PersistableBundle, version: ProtocolVersion?) =
        (amount)?.let { PersistableBundle().also {
            BundleUtils.put(outBundle, NetworkKeys.UrlKeys.value, amount.value)
            BundleUtils.put(outBundle, NetworkKeys.UrlKeys.currency, amount.currency.currencyCode)
        }}

    /**
     * Writes the scheme as its id and name under AuthKeys.
     */
    private fun writeScheme(scheme: Scheme?, outBundle: PersistableBundle, version: ProtocolVersion?) =
        scheme?.let { PersistableBundle().also {
            BundleUtils.put(outBundle, NetworkKeys.AuthKeys.id, scheme.id)
            BundleUtils.put(outBundle, NetworkKeys.AuthKeys.name, scheme.name)
    }}

    /**
     * A null value is replaced by false, so this helper always writes CacheKeys.value, the key
     * fromBundle reads for valueEvent.
     */
    private fun writeValue(value: Any?, outBundle: PersistableBundle, version: ProtocolVersion?) =
        (value ?: false).let { nonNull -> PersistableBundle().also {
            BundleUtils.put(outBundle, NetworkKeys.CacheKeys.value, nonNull)
    }}

    /**
     * Writes a batch-number filter under DnsKeys.batchNumber.
     */
    private fun writeText(text: String?, outBundle: PersistableBundle, version: ProtocolVersion?) =
        (text)?.let { PersistableBundle().also {
            BundleUtils.put(outBundle, NetworkKeys.DnsKeys.batchNumber, text)
        }}

    /**
     * Decodes one transaction bundle into a TransactionImpl. The respBundle argument is used as
     * the extras only when the transaction bundle has none of its own. If any required read, !! or
     * nested throw happens, the error is logged and the result is null.
     */
    private fun PersistableBundle?.decodeTransaction(version: ProtocolVersion, respBundle: PersistableBundle?): Transaction? {
        if ((this == null || this.isEmpty))
            return null

        var transaction: TransactionImpl? = null
        try {
            val k = NetworkKeys.TransactionKeys
            val transactionId = BundleUtils.get(this, k.requestId)
            val posReferenceNumber = BundleUtils.get(this, k.posReferenceNumber)
            val token = BundleUtils.get(this, k.token)
            // Uppercasing with Locale.US keeps the result the same on any device locale. A missing
            // batch number becomes "0".
            val batchNumber = BundleUtils.get(this, k.batchNumber)?.uppercase(Locale.US) ?: "0"
            val batchId = BundleUtils.get(this, k.batchType)
            val type = BatchType.Types.of(batchId)
            // The counter is parsed in base 10. A non-numeric value throws NumberFormatException,
            // which the catch turns into a null transaction.
            val batchCounter = BundleUtils.getRequired(this, k.counter, version).toLong(10)
            val paymentTimestamp = BundleUtils.getRequired(this, k.timestamp, version)
            val transactionType = ProxyResolver.resolveValue(BundleUtils.getRequired(this, k.type, version), TransactionType::class.java)
            val transactionState = ProxyResolver.resolveValue(BundleUtils.getRequired(this, k.state, version), TransactionState::class.java)
            val transactionCvm = ProxyResolver.resolveValue(BundleUtils.getRequired(this, k.cvm, version), TransactionCvm::class.java)
            // The card is required. Without it, the BundleException ends decoding through the
            // catch below.
            val card = BundleCodecs.readAid(BundleUtils.get(this, k.card), version)
                ?: throw BundleException(version, this, k.card?.key, null)
            // decodeAmount throws instead of returning null, so a missing or partial amount also
            // makes the whole transaction null.
            val amount = BundleUtils.get(this, k.amount).decodeAmount(version)
            val store = BundleCodecs.readStore(BundleUtils.get(this, k.store), version)
            val reference = BundleUtils.get(this, k.reference)
            // The loyalty identifier and the receipt key log their own errors and come back as
            // null, so a bad nested bundle here does not fail the transaction.
            val schemeInfo = BundleUtils.get(this, k.loyaltyIdentifier).decodeSchemeInfo(version)
            val schemeOption = BundleUtils.get(this, k.receiptKey).decodeSchemeOption(version)

            // The scheme is taken from the loyalty identifier first, then the receipt key, then
            // the top-level scheme. For example, with no loyalty bundle but a receipt key present,
            // the receipt key's scheme is used. If all three are null, the !! at construction
            // throws.
            val schemeSwitch = schemeInfo?.scheme ?: schemeOption?.scheme
                ?: BundleCodecs.readScheme(BundleUtils.get(this, k.scheme), version)
            val requestBundle = BundleUtils.get(this, k.extras) ?: respBundle

            // A receipt is decoded only when there is a transaction id. It gets the same store,
            // receipt key and extras as the transaction.
            val receipt = transactionId?.let {
                BundleUtils.get(this, k.receipt).parseContextImpl(
                        version = version,
                        transactionId = it,
                        store = store,
                        schemeOption = schemeOption,
                        requestBundle = requestBundle) }

            // When the bundle has no terminal id, the receipt's "TERM" field is used instead.
            val resultTerminalId = BundleUtils.get(this, k.terminalId) ?: receipt?.get("TERM")
            val loyaltyPoints = BundleCodecs.readHeader(BundleUtils.get(this, k.points), version)
            // When the bundle has no stan, the receipt's "STAN" field is tried next, and "000000"
            // is used last.
            val stan = BundleUtils.get(this, k.stan) ?: receipt?.get("STAN") ?: "000000"
            // When the transaction bundle has no store, the receipt's store is used. A null
            // loyaltyPoints, token or schemeSwitch throws at !!, and the catch then returns null.
            transaction = TransactionImpl(loyaltyPoints!!, transactionId, posReferenceNumber, resultTerminalId, batchNumber, type, stan, batchCounter, reference,
                store ?: receipt?.store, card, token!!, paymentTimestamp, schemeInfo, schemeOption, schemeSwitch!!, transactionType, transactionState,
                amount, transactionCvm, receipt, requestBundle)
        }
        catch (e: Throwable) {
            log?.atLevel(Log.ERROR, e, "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", this, e)
        }
        return transaction
    }

    /**
     * Adds TransactionOptions to the header that the superclass builds. For any other input type,
     * the superclass bundle is returned unchanged.
     */
    override fun writeHeaderWithExtras(
        endpoint: String?,
        requestKey: RequestKey?,
        request: ClientRequest?,
        input: RequestOptionsImpl?,
        outcome: Outcome,
        extras: PersistableBundle?,
        version: ProtocolVersion?
    ): PersistableBundle {
        val bundle = super.writeHeaderWithExtras(endpoint, requestKey, request, input, outcome, extras, version)
        val options = input as? TransactionOptions
        // The extras bundle that already exists is reused, so options are added to it and do not
        // replace what the superclass put there.
        var ext = BundleUtils.get(bundle, StorageKeys.extras)
        if (options != null) {
            if (ext == null)
                // A fresh bundle is made when no extras are present yet.
                ext = PersistableBundle()

            // Below this version the options go into the top-level bundle.
            if (version == null || version < MarshalVersions.nestedExtras())
                // A null version is treated like an older one, so the options are written flat
                // into the header bundle.
                ext = bundle

            val keys = StorageKeys.OptionKeys
            // The locale, batch type and receipt are turned into strings here. The locale becomes
            // a language tag, and the other two use toString.
            BundleUtils.put(ext, keys.cardHolderLocale, options.getCardHolderLocale()?.toLanguageTag())
            BundleUtils.put(ext, keys.amountIsoCodes, options.getAmountIsoCodes())
            BundleUtils.put(ext, keys.batchType, options.getBatchType()?.toString())
            BundleUtils.put(ext, keys.receipt, options.getReceipt()?.toString())
            BundleUtils.put(ext, keys.appTitle, options.getAppTitle())
            BundleUtils.put(ext, keys.appText, options.getAppText())
            // put stores a copy, so a nested bundle is attached once it is filled
            if (ext !== bundle) BundleUtils.put(bundle, StorageKeys.extras, ext)
        }

        return bundle
    }

    /**
     * Unlike the other decoders, this one never returns null. An empty input throws, and any
     * failure while reading is wrapped in a BundleException that keeps the original exception as
     * its cause.
     */
    private fun PersistableBundle?.decodeAmount(version: ProtocolVersion): Amount {
        if ((this == null || this.isEmpty))
            throw BundleException(version, this, null, null)

        try {
            with(NetworkKeys.UrlKeys) {
                // Both the value and the currency code are read as a pair, and the currency code
                // is then resolved through Currencies.of.
                val (amountValue, currencyCode) = BundleUtils.getRequiredPair(this@decodeAmount, value, currency, version)
                return Amount(amountValue, Currencies.of(currencyCode))
            }
        }
        catch (e: Throwable) { throw BundleException(version, this, null, e) }
    }

    /**
     * Builds a LoyaltyIdentifier from the id, label, scheme and card, all read from one bundle. If
     * any of them is missing, the error is logged and the result is null.
     */
    private fun PersistableBundle?.decodeSchemeInfo(version: ProtocolVersion): LoyaltyIdentifier? {
        if ((this == null || this.isEmpty))
            return null

        var schemeInfo: LoyaltyIdentifier? = null
        try {
            val scheme = BundleCodecs.readScheme(this, version)
                ?: throw BundleException(version, this, NetworkKeys.AuthKeys.id?.key, null)
            // The card may be null. The !! on the card, and the one on the label, both throw into
            // the catch.
            val card = BundleCodecs.readAid(this, version)
            with(NetworkKeys.LoyaltyKeys) {
                schemeInfo = LoyaltyIdentifier(BundleUtils.getRequired(this@decodeSchemeInfo, id, version), scheme,
                    BundleUtils.get(this@decodeSchemeInfo, label)!!, card!!)
            }
        }
        catch (e: Throwable) {
            log?.atLevel(Log.ERROR, e, "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", this, e)
        }
        return schemeInfo
    }

    /**
     * Builds a ReceiptKey from the scheme and TimeoutKeys.id. That is the same id key
     * parseContextImpl uses when it has to build its own fallback key.
     */
    private fun PersistableBundle?.decodeSchemeOption(version: ProtocolVersion): ReceiptKey? {
        if ((this == null || this.isEmpty))
            return null

        var schemeOption: ReceiptKey? = null
        try {
            val scheme = BundleCodecs.readScheme(this, version)
                ?: throw BundleException(version, this, NetworkKeys.AuthKeys.id?.key, null)
            schemeOption = ReceiptKey(BundleUtils.getRequired(this, NetworkKeys.TimeoutKeys.id, version), scheme)
        }
        catch (e: Throwable) {
            log?.atLevel(Log.ERROR, e, "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", this, e)
        }
        return schemeOption
    }

    /**
     * Decodes one batch summary. Any failure, including a missing amount hitting the !! on limit,
     * is logged and gives null.
     */
    private fun PersistableBundle?.decodeBatch(version: ProtocolVersion): Batch? {
        if ((this == null || this.isEmpty))
            return null

        var tx: BatchRecord? = null
        try {
            val keys = NetworkKeys.DnsKeys
            val currency = Currencies.of(BundleUtils.getRequired(this, keys.currency, version))
            // This local limit holds the batch amount, expressed in the batch's currency.
            val limit = BundleUtils.get(this, keys.amount)?.let { Amount(it, currency) }
            // The batch number is uppercased with Locale.US, the same way decodeTransaction does
            // it.
            val outBatchId = BundleUtils.getRequired(this, keys.batchNumber, version).uppercase(Locale.US)
            // The batch type is read with the key from TransactionKeys, not from DnsKeys.
            val batchType = BatchType.Types.of(BundleUtils.get(this, NetworkKeys.TransactionKeys.batchType))
            val count = BundleUtils.getRequired(this, keys.count, version)
            tx = BatchRecord(outBatchId, batchType!!, count, currency, limit!!)
        }
        catch (e: Throwable) {
            log?.atLevel(Log.ERROR, e, "__36E1917B436A38ED97895F70C6558F36B8E0EAB23F2BF2CCF9CC042047A3D37E__%s__0AC9A58383CF4C1E2CA3DB35EDF56E4F__%s", this, e)
        }
        return tx
    }

    /**
     * Writes the request id under OptionKeys.requestId, the same key fromBundle returns for
     * requestEvent.
     */
    private fun writeRequestId(requestId: String?, outBundle: PersistableBundle, version: ProtocolVersion?) =
        requestId?.let { PersistableBundle().also {
            BundleUtils.put(outBundle, StorageKeys.OptionKeys.requestId, requestId)
        }}

    private fun writePosReference(posReference: String?, outBundle: PersistableBundle, version: ProtocolVersion?) =
        posReference?.let { PersistableBundle().also {
            BundleUtils.put(outBundle, NetworkKeys.TransactionKeys.posReferenceNumber, posReference)
        }}

    /**
     * Decodes a list bundle that holds one nested bundle per index. A throw at one index skips
     * only that entry, and a null result from decodeTransaction is skipped as well. The result is
     * never null.
     */
    private fun PersistableBundle?.toTransactions(version: ProtocolVersion, respBundle: PersistableBundle?): List<Transaction> {
        var list: List<Transaction>? = null
        if (this != null) {
            // The count comes from the "s" int key. Without that key, the bundle's total number of
            // keys is used, page keys included. For example, 5 keys and no "s" means indexes 0 to
            // 5 are tried.
            val count = BundleUtils.get(this, "s", Int::class.java) ?: size()
            val items = ArrayList<Transaction>(count)
            // Indexes run from 0 to count, both included.
            for (index in 0..count) {
                try {
                    val transaction = BundleUtils.getNestedBundle(this, index).decodeTransaction(version, respBundle)
                    if (transaction != null) {
                        items.add(transaction)
                    }
                } catch (e: Throwable) {}
            }
            val pageKeys = NetworkKeys.PageKeys
            // Paging information is built only when a page size is present.
            val paging = BundleUtils.get(this, pageKeys.size)?.let { size ->
                val offset = BundleUtils.get(this, pageKeys.offset) ?: 0
                val total = BundleUtils.get(this, pageKeys.total)
                // When complete is not stored, it is derived from the offset and total. For
                // example, offset 20 and total 20 give true, and a missing total gives false.
                val complete = BundleUtils.get(this, pageKeys.complete) ?: (total != null && offset >= total)
                val partial = BundleUtils.get(this, pageKeys.partial) ?: false
                val valid = BundleUtils.get(this, pageKeys.valid) ?: true
                val order = BundleUtils.get(this, pageKeys.order)?.let {
                    // The order is stored as an ordinal into BundleSize.values(). An index out of
                    // range gives null instead of an error.
                    try { BundleSize.values()[it] } catch (e: Exception) { null }
                }
                ReadOnlyList.ChunkRange(size, offset, total, partial, complete, order, valid)
            }
            // Without paging, an empty result becomes null and then the new empty list below. With
            // paging, a ReadOnlyList is returned even when it is empty, so the page data is kept.
            list = if (paging == null) items.takeIf { it.isNotEmpty() } else ReadOnlyList(items, paging)
        }
        return list ?: ArrayList(0)
    }

    /**
     * Follows the same steps as toTransactions, including the count, the per-item error skipping
     * and the paging defaults, but decodes each entry with decodeBatch.
     */
    private fun PersistableBundle?.toBatches(version: ProtocolVersion): List<Batch> {
        var list: List<Batch>? = null
        if (this != null) {
            val count = BundleUtils.get(this, "s", Int::class.java) ?: size()
            val items = ArrayList<Batch>(count)
            // Indexes run from 0 to count, both included.
            for (index in 0..count) {
                try {
                    val batch = BundleUtils.getNestedBundle(this, index).decodeBatch(version)
                    if (batch != null) {
                        items.add(batch)
                    }
                } catch (e: Throwable) {}
            }
            val pageKeys = NetworkKeys.PageKeys
            val paging = BundleUtils.get(this, pageKeys.size)?.let { size ->
                val offset = BundleUtils.get(this, pageKeys.offset) ?: 0
                val total = BundleUtils.get(this, pageKeys.total)
                val complete = BundleUtils.get(this, pageKeys.complete) ?: (total != null && offset >= total)
                val partial = BundleUtils.get(this, pageKeys.partial) ?: false
                val valid = BundleUtils.get(this, pageKeys.valid) ?: true
                val order = BundleUtils.get(this, pageKeys.order)?.let {
                    try { BundleSize.values()[it] } catch (e: Exception) { null }
                }
                ReadOnlyList.ChunkRange(size, offset, total, partial, complete, order, valid)
            }
            list = if (paging == null) items.takeIf { it.isNotEmpty() } else ReadOnlyList(items, paging)
        }
        return list ?: ArrayList(0)
    }

    /**
     * Writes the fields of the request action into outBundle. Payment, refund and loyalty write an
     * amount and a scheme, and then a POS reference after the when. Every other action either
     * writes a request id, a tier and batch filter, or nothing, and then returns before the POS
     * reference step.
     */
    private fun encodeRequest(data: RequestValidator<TransactionAction<*>>, outBundle: PersistableBundle, version: ProtocolVersion?) {
        val posReferenceNumber: String?
        when (val action = data.action) {
            is PaymentTransaction -> {
                writeAmount(action.amount, outBundle, version)
                writeScheme(action.scheme, outBundle, version)
                posReferenceNumber = action.posReferenceNumber
            }
            is RefundTransaction -> {
                writeAmount(action.amount, outBundle, version)
                writeScheme(action.scheme, outBundle, version)
                posReferenceNumber = action.posReferenceNumber
            }
            is LoyaltyTransaction -> {
                writeAmount(action.amount, outBundle, version)
                // Scheme.NO_SCHEME is passed on as null, so a loyalty request without a scheme
                // writes no AuthKeys entries.
                writeScheme(if (action.scheme == Scheme.NO_SCHEME) null else action.scheme, outBundle, version)
                posReferenceNumber = action.posReferenceNumber
            }
            else -> {
                val requestId: String? = when (action) {
                    is CancelTransaction -> action.requestId ?: data.dataValue.let { value ->
                        if (value is DetailedFailure) value.raiseFailureException()
                        // A cancel without its own request id falls back to the validator's data
                        // value. A DetailedFailure is raised. Any other value is cast to String,
                        // so a non-String throws ClassCastException, and a null passes through and
                        // writes no request id.
                        String::class.java.cast(value)
                    }
                    is GetTransaction -> action.requestId
                    is GetReceipt -> action.requestId
                    is GetBatches -> return
                    is GetTransactions -> {
                        // A transaction listing writes only its tier and batch-number filter.
                        writeTier(action.origin, outBundle, version)
                        writeText(action.batchNumber, outBundle, version)
                        return
                    }
                    else -> DetailedFailure(code = 310, detailedCode = 100,
                        message = "!marshall: $this (${TransactionMarshaller::class.qualifiedName})").raiseFailureException()
                }
                writeRequestId(requestId, outBundle, version)
                return
            }
        }
        // Only the three money-moving actions reach this line.
        writePosReference(posReferenceNumber, outBundle, version)
    }

    /**
     * Despite its name, this decodes a response. The action type picks the decoder:
     * single-transaction actions give a Transaction, GetTransactions gives a list, GetReceipt
     * gives a receipt keyed by the action's request id, and GetBatches gives a list of batches.
     */
    private fun encodeAction(
        action: TransactionAction<*>,
        requestKey: RequestKey,
        reqBundle: PersistableBundle?,
        version: ProtocolVersion,
        respBundle: PersistableBundle?
    ): Any? {
        when (action) {
            is PaymentTransaction,
            is RefundTransaction,
            is LoyaltyTransaction,
            is GetTransaction,
            is CancelTransaction -> {
                // The request bundle is passed as the fallback extras for a transaction that
                // carries none.
                return respBundle.decodeTransaction(version, reqBundle)
            }
            is GetTransactions -> {
                return respBundle.toTransactions(version, reqBundle)
            }
            is GetReceipt -> {
                // No store or receipt key is passed here, so the receipt bundle must supply its
                // own store, plus a scheme and TimeoutKeys.id for the key.
                return respBundle.parseContextImpl(version, action.requestId, requestBundle = reqBundle)
            }
            is GetBatches -> {
                return respBundle.toBatches(version)
            }
            else -> DetailedFailure(code = 310, detailedCode = 100,
                message = "!unmarshall: $action (${action::class.qualifiedName})").raiseFailureException()
        }
    }

    /**
     * Handles event-specific replies before any full decode. A request event returns only the
     * request id. An amount event must carry a loyalty identifier, and throws BundleException
     * without one. A value event returns the failure if there is one, otherwise the raw cached
     * value. A result event with a failure returns that failure. Every other case, including a
     * result event without a failure, decodes the response through encodeAction.
     */
    override fun fromBundle(
        event: MessageId,
        requestKey: RequestKey,
        action: TransactionAction<*>,
        bundle: PersistableBundle?,
        failure: DetailedFailure?,
        reqBundle: PersistableBundle?,
        version: ProtocolVersion
    ): Any? {
        when (event) {
            NotifyCodes.requestEvent -> return bundle?.let { BundleUtils.get(it, StorageKeys.OptionKeys.requestId) }
            NotifyCodes.amountEvent -> return bundle.decodeSchemeInfo(version)
                ?: throw BundleException(version, bundle, NetworkKeys.LoyaltyKeys.id?.key, null)
            NotifyCodes.valueEvent -> return failure ?: bundle?.let { BundleUtils.get(it, NetworkKeys.CacheKeys.value) }
            NotifyCodes.resultEvent -> if (failure != null) return failure
        }
        return encodeAction(action, requestKey, reqBundle, version, bundle)
    }

    /**
     * Builds a new bundle. The request fields are written first, and then the event data is
     * written into the same bundle.
     */
    override fun toBundle(
        event: MessageId?,
        requestKey: RequestKey,
        data: RequestValidator<TransactionAction<*>>,
        eventData: Any?,
        version: ProtocolVersion?
    ): PersistableBundle {
        return PersistableBundle().apply {
            encodeRequest(data, this, version)
            when (event) {
                NotifyCodes.amountEvent -> {
                    // The as? casts mean that eventData of the wrong type writes nothing for
                    // amount, request and status events.
                    writeAmount(eventData as? Amount, this, version)
                }
                NotifyCodes.requestEvent,
                NotifyCodes.statusEvent -> {
                    // Request and status events both write the notification code and its detail.
                    writeCounters(eventData as? NotifyCode, this)
                }
                NotifyCodes.valueEvent,
                NotifyCodes.resultEvent -> {
                    // Value and result events write eventData as it is. A null becomes false
                    // through writeValue.
                    writeValue(eventData, this, version)
                }
                else -> {}
            }
        }
    }
}
