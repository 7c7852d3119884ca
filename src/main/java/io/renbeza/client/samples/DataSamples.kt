package io.renbeza.client.samples

import io.renbeza.client.Action
import io.renbeza.client.Client
import io.renbeza.client.Failure
import io.renbeza.client.LocalisedOutputType
import io.renbeza.client.LogOptions
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.OutputType
import io.renbeza.client.OutputTypes
import io.renbeza.client.Request
import io.renbeza.client.RequestHandler
import io.renbeza.client.RequestOptions
import io.renbeza.client.Tier
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.component3
import io.renbeza.client.component4
import io.renbeza.client.component5
import io.renbeza.client.component6
import io.renbeza.client.component7
import io.renbeza.client.component8
import io.renbeza.client.component9
import io.renbeza.client.config.GetStore
import io.renbeza.client.delegate
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Batch
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.Receipt
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.amountOf
import io.renbeza.client.domain.amountSurcharge
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component10
import io.renbeza.client.domain.component11
import io.renbeza.client.domain.component2
import io.renbeza.client.domain.component3
import io.renbeza.client.domain.component4
import io.renbeza.client.domain.component5
import io.renbeza.client.domain.component6
import io.renbeza.client.domain.component7
import io.renbeza.client.domain.component8
import io.renbeza.client.domain.component9
import io.renbeza.client.localised
import io.renbeza.client.meta.CallbackStat
import io.renbeza.client.meta.CallbackStats
import io.renbeza.client.meta.HandledThread
import io.renbeza.client.meta.ShortLived
import io.renbeza.client.meta.StatsOptions
import io.renbeza.client.sinceLastUpdate
import io.renbeza.client.toCsv
import io.renbeza.client.toJson
import io.renbeza.client.toJsonObject
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.TransactionRequestOptions
import java.security.SecureRandom
import java.util.Locale

/** Success and failure samples processed in callbacks. */
object DataSamples {

    /** To illustrate how to handle success and failure data. */
    fun logTransactionDetails(logger: Logger, transaction: Transaction?, failure: Failure?) {
        if (transaction != null) {
            logger("Transaction: %s -> %s", transaction, transaction.toJson())
            transaction.receipt?.let { receipt ->
                logger("Receipt locale: %s", receipt.locale)
                logger("Receipt format: %s", receipt)
                logger("Receipt json:   %s", receipt.toJson())
            }
            // Store where the transaction was done
            val store = transaction.store
            // Destructuring is by position through the imported component functions. Reordering
            // the names changes which field each variable gets.
            val (id, acquirerIds, name, address, zip, city, country, phone, businessNo, timeZone, partnerId) = store
            logger("Store id:           %d", id)
            logger("Store acquirer ids: %s", acquirerIds)
            logger("Store partner id:   %s", partnerId)
            logger("Store name:         %s", name)
            logger("Store address:      %s", address)
            logger("Store zip:          %s", zip)
            logger("Store city:         %s", city)
            logger("Store country:      %s", country)
            logger("Store time zone:    %s", timeZone?.id ?: "not available")
            logger("Store currency:     %s", country.currency())
            logger("Store locale:       %s", country.locale())
            logger("Store phone:        %s", phone)
            logger("Store business no:  %s", businessNo)
            logger("Store json:         %s", store.toJson())
            // Store is iterable over its associated acquirer stores. An empty store logs none.
            for (acquirerStore in store) {
                logger("- Associated acquirer store: %s = %s", acquirerStore.acquirerStoreId, acquirerStore)
            }
        }
    }

    /** To illustrate how to destructure and log failure and transaction data, and fetch the first transaction with a request id. */
    fun logTransactionsAndFetchFirst(logger: Logger, client: Client, transactions: List<*>?, failure: Failure?) {
        // First handle the failure
        if (failure != null) {
            // The nine names map by position to component1 through component9 of Failure.
            val (requestId, requestCode, code, detailCode, message, tier, detailText, error, failureMessage) = failure
            logger("Failure: (%s, %s)", requestId ?: "no request id", requestCode ?: "no request code")
            logger("Failure (code, detailCode) = (%d, %s)", code, detailCode)
            logger("Failure message: %s -> %s", message, failureMessage ?: "no failure message")
            // This assumes tier.name ends so that appending "ly" reads as an adverb, for example
            // "locally".
            logger("Failure originated %sly: %s -> %s", tier.name.lowercase(), detailText, failure.fullVersion)
            // The error goes first as the throwable argument, and it may be null.
            logger(error, "Failure error: %s", error ?: "no error")
        }

        // Then handle a list of transactions and keep the first request id
        var firstRequestId: String? = null
        transactions?.forEachIndexed { i, v ->
            val transaction = v as Transaction
            val (entity, requestId, batchNo, createdAt, aid, partialPan, amount, type, state) = transaction
            val (minor, currency) = amount
            val tipAmount = transaction.tip?.amount
            val amountSurcharge = transaction.amountSurcharge
            val (aidId, aidName, aidVersion) = aid
            val processor = transaction.processor
            val acquirer = processor
            // Denmark is passed as the fallback to defaultCountry, and only the display locale
            // depends on it, not the transaction.
            val country = Country.defaultCountry(Country.Denmark)
            val locale = country.locale()
            logger("Transaction #%d", i + 1)
            logger("Transaction initiated %sly via %s: %s -> %s", entity.tier, entity, transaction, requestId ?: "no request id")
            // %<tF and %<tT reuse the previous argument, so createdAt must be a Long number of
            // epoch milliseconds.
            logger("Transaction created at %dms since the epoch: %<tF %<tT", createdAt)
            logger("Transaction acquirer and processor: (%s, %s)", acquirer, processor)
            logger("Transaction pos reference number: %s", transaction.posReferenceNumber ?: "none")
            logger("Transaction terminal, batch, and audit number: (%s, %s, %s)", transaction.terminalId, batchNo, transaction.auditNumber)
            logger("Transaction aid: (%s, %s, %s)", aidId, aidName, aidVersion)
            logger("Transaction %s for %s %s", type.name.lowercase(), minor, currency)
            // The second argument of forDisplay picks the currency style, as the log labels show:
            // 1 for the iso code, 2 for the symbol and 0 for no currency.
            logger("Transaction amount display iso code:        %s = %s: '%s'", country, locale, amount.forDisplay(locale, 1))
            logger("Transaction amount display symbol:          %s = %s: '%s'", country, locale, amount.forDisplay(locale, 2))
            logger("Transaction amount display no currency:     %s = %s: '%s'", country, locale, amount.forDisplay(locale, 0))
            logger("Transaction amount localised currency name: %s = %s: '%s'", country, locale, amount.currency.getDisplayName(locale))
            logger("Transaction tip:                            %s = %s: '%s'", country, locale, tipAmount?.forDisplay(locale, 1) ?: "none")
            logger("Transaction surcharge:                      %s = %s: '%s'", country, locale, amountSurcharge?.forDisplay(locale, 1) ?: "none")
            logger("Transaction partial pan: %s", partialPan ?: "not available")
            logger("Transaction par, loyalty token, receipt token, card token, and scheme: (%s, %s, %s, %s, %s)", transaction.par ?: "not available", transaction.loyaltyToken ?: "not available", transaction.receiptToken ?: "not available", transaction.cardToken ?: "not available", transaction.scheme ?: "none")
            logger("Transaction state: %s", state)
            logger("Transaction json: %s", transaction.toJson())
            logger("Transaction store id: %s", transaction.storeId)
            // Only the first non-null request id is kept. Later transactions never replace it, and
            // a list with no ids leads to no fetch.
            if (firstRequestId == null && transaction.requestId != null) {
                firstRequestId = transaction.requestId
            }
        }

        // Finally keep using the Caller when we have a request id to fetch a transaction based on the request id.
        firstRequestId?.let { requestId ->
            GetTransaction.call(client.transactionManager, requestId, Locale.US) { transaction, failure ->
                logTransactionDetails(logger, transaction, failure)
            }
        }
    }

    /** To illustrate how to csv transaction data in callbacks, and fetch request statistics. */
    fun logCsvWithStats(logger: Logger, client: Client, transaction: Transaction?, failure: Failure?) {
        if (failure != null) {
            logger("Failure as csv: %s", failure.toCsv())
        }
        if (transaction != null) {
            logger("Transaction as csv: %s", transaction.toCsv())
        }
        // Use the request id to fetch processed stats.
        client.transactionManager.processed(transaction?.requestId)?.let { processed ->
            val logStats = { stats: CallbackStats -> logger("Callback %s stats: %s", stats.name, stats) }
            logStats(processed.waitStats)
            logStats(processed.execStats)
        }
    }

    /** Makes a payment and logs the result as csv together with the callback stats of the request. */
    @JvmStatic
    fun csvCallbackStatsSample(client: Client, amount: Amount = amountOf(10000L, "DKK")) {
        val log = client.log
        PaymentTransaction.call(client.transactionManager, amount) { transaction, failure ->
            logCsvWithStats(log, client, transaction, failure)
        }
    }

    /** Fetches transactions and logs their destructured data. */
    @JvmStatic
    fun destructureTransactionOrFailureSample(client: Client) {
        val log = client.log
        GetTransactions.call(client.transactionManager) { transactions, failure ->
            logTransactionsAndFetchFirst(log, client, transactions, failure)
        }
    }

    /** Fetches batches and logs them as json. */
    @JvmStatic
    fun jsonBatchSample(client: Client) {
        val log = client.log
        GetBatches.call(client.transactionManager) { batches, failure ->
            log.logBatchesJson(batches, failure)
        }
    }

    /** Fetches batches and logs them as json objects. */
    @JvmStatic
    fun jsonObjectBatchSample(client: Client) {
        val log = client.log
        GetBatches.call(client.transactionManager) { batches, failure ->
            log.logBatchesJsonObject(batches, failure)
        }
    }

    /** Fetches the receipt of the given request id and logs it as a json object. */
    @JvmStatic
    fun jsonObjectReceiptSample(client: Client, requestId: String) {
        val log = client.log
        GetReceipt.call(client.transactionManager, requestId) { receipt, failure ->
            logReceiptJsonObject(log, receipt, failure)
        }
    }

    /** Fetches the store and logs it as a json object. */
    @JvmStatic
    fun jsonObjectStoreSample(client: Client) {
        val log = client.log
        GetStore.call(client.configManager) { store, failure ->
            logStoreJsonObject(log, store, failure)
        }
    }

    /** Fetches transactions and logs them as json objects. */
    @JvmStatic
    fun jsonObjectTransactionSample(client: Client) {
        val log = client.log
        GetTransactions.call(client.transactionManager) { transactions, failure ->
            logTransactionsJsonObject(log, transactions, failure)
        }
    }

    /** Fetches the receipt of the given request id and logs it as json. */
    @JvmStatic
    fun jsonReceiptSample(client: Client, requestId: String) {
        val log = client.log
        GetReceipt.call(client.transactionManager, requestId) { receipt, failure ->
            log.logReceiptJson(receipt, failure)
        }
    }

    /** Fetches the store and logs it as json. */
    @JvmStatic
    fun jsonStoreSample(client: Client) {
        val log = client.log
        GetStore.call(client.configManager) { store, failure ->
            log.logStoreJson(store, failure)
        }
    }

    /** Fetches transactions and logs them as json. */
    @JvmStatic
    fun jsonTransactionSample(client: Client) {
        val log = client.log
        GetTransactions.call(client.transactionManager) { transactions, failure ->
            logTransactionsJson(log, transactions, failure)
        }
    }

    /** Fetches transactions with a client logging via a localised version of the given output type. */
    @JvmStatic
    fun localisedOutputTypeTransactionSample(client: Client, locale: Locale? = null, fallback: Any? = null, decimals: Int? = null, type: OutputType<*> = OutputTypes.JSON) {
        // Localise by the given locale when possible, else by the fallback
        val localised = locale?.let { type.localised(it, decimals) } ?: type.localised(fallback, decimals)
        // This is null when the localised type is not a LocalisedOutputType. The later json output
        // then gets a null locale.
        val localisedLocale = (localised as? LocalisedOutputType<*>)?.locale
        // LogOptions(2, localised) replaces the log options of the copied client. The original
        // client keeps its own output type.
        val localisedClient = client.clientManager.withOptions(client.clientOptions.copy(LogOptions(2, localised)))
        val log = localisedClient.log
        GetTransactions.call(localisedClient.transactionManager) { transactions, failure ->
            logLocalisedTransactionsOutput(log, localised, localisedLocale, decimals, transactions, failure)
        }
    }

    /** Makes a loyalty payment that logs the callback stats of the request when it is final. */
    @JvmStatic
    fun loyaltyTransactionStatsSample(client: Client, loyaltyAmount: Amount, options: StatsOptions? = null, handlerDelay: Long? = null, withProcessingUpdates: Boolean = true, withEarlyResult: Boolean = true): Boolean {
        val log = client.log
        val random = SecureRandom()
        // Stats options are applied to a copied client only when given. Otherwise the original
        // client and its options are used unchanged.
        val statsClient = if (options != null) {
            client.clientManager.withOptions(client.clientOptions.copy(statsOptions = options))
        } else {
            client
        }
        val loyaltyPayment = object : LoyaltyTransaction, RequestHandler {
            override val amount: Amount = loyaltyAmount
            override val processingUpdates: Boolean = withProcessingUpdates
            override val earlyResult: Boolean = withEarlyResult

            override fun onRequestOptions(request: Request, requestOptions: RequestOptions) {
                (requestOptions as? TransactionRequestOptions)?.receipt = Tier.LOCAL
                simulateHandlerDelay(handlerDelay, random, log, request)
            }

            override fun onAmount(request: Request, @ShortLived token: LoyaltyToken, callback: Action.Callback<Amount>) {
                log("Incoming loyalty token: %s -> (%s, %s, %s, %s, %s)", request, token.token, token.scheme, token.partialPan, token.aid, token.acquirerAid)
                simulateHandlerDelay(handlerDelay, random, log, request)
                // Respond with half the amount after a random delay
                statsClient.clientOptions.handler?.postDelayed({ callback.invoke(request, amount / 2) }, random.nextInt(10000).toLong())
            }

            override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
                // A null request means no request id was obtained. The request is put into the
                // format string itself, so only the failure fills the %s.
                val format = if (request == null) "Could not get request id for loyalty payment: %s" else "Could not process loyalty payment: $request -> %s"
                log(failure.asFailureException(request), format, failure)
                simulateHandlerDelay(handlerDelay, random, log, request)
            }

            override fun onFinal(manager: Manager<*>, code: Long?, request: Request?, result: Any?) {
                // Processed data is looked up on the manager passed to onFinal. A null request id
                // is passed on as it is, and a null result skips all stats logging.
                manager.processed(request?.id)?.let { processed ->
                    val logger = log
                    logger("Request processed: (%s, %s) -> (%s, %s, %s) -> %s", processed.requestCode ?: "no code", processed.requestId, processed.transactionRequestId, processed.failure ?: "no failure", processed.state, processed)
                    logger("Request duration until completed in Renbeza: ~%sms", processed.duration ?: "?")
                    val logStats = { stats: CallbackStats ->
                        logger("Callback %s stats: %s", stats.name, stats)
                        stats
                    }
                    val waitStats = logStats(processed.waitStats)
                    val execStats = logStats(processed.execStats)
                    val respStats = logStats(processed.respStats)
                    // The numbers passed to get are stat keys for the named callbacks. Each log
                    // line labels its key, so the label and the key must be changed together.
                    logger("Callback %s stat 'requestFor':       %s", waitStats.name, waitStats.get(10))
                    logger("Callback %s stat 'requestFor':       %s", execStats.name, execStats.get(10))
                    logger("Callback %s stat 'onRequest':        %s", execStats.name, execStats.get(300))
                    logger("Callback %s stat 'onRequestOptions': %s", execStats.name, execStats.get(310))
                    logger("Callback %s stat 'onProcessing':     %s", waitStats.name, waitStats.get(330))
                    logger("Callback %s stat 'onProcessing':     %s", execStats.name, execStats.get(330))
                    logger("Callback %s stat 'onAmount':         %s", waitStats.name, waitStats.get(200))
                    logger("Callback %s stat 'onAmount':         %s", execStats.name, execStats.get(200))
                    logger("Callback %s stat 'onAmount':         %s", respStats.name, respStats.get(200))
                    logger("Callback %s stat 'onResult':         %s", waitStats.name, waitStats.get(345))
                    logger("Callback %s stat 'onResult':         %s", execStats.name, execStats.get(345))
                    logger("Callback %s stat 'onSuccess':        %s", waitStats.name, waitStats.get(100))
                    logger("Callback %s stat 'onSuccess':        %s", execStats.name, execStats.get(100))
                    logger("Callback %s stat 'onFailure':        %s", waitStats.name, waitStats.get(110))
                    logger("Callback %s stat 'onFailure':        %s", execStats.name, execStats.get(110))
                    val all = ArrayList<CallbackStat>()
                    val logAll = { stats: CallbackStats ->
                        stats.forEach { stat ->
                            logger("Callback %s stat: %s", stats.name, stat)
                            all.add(stat)
                        }
                    }
                    logAll(waitStats)
                    logAll(execStats)
                    logAll(respStats)
                    logger("All stats in order: %d", all.size)
                    // CallbackStat is sorted by its own natural ordering. The wait, exec and resp
                    // stats are merged first, so the order covers all three groups together.
                    all.sort()
                    all.forEachIndexed { i, stat ->
                        logger("Callback stat #%d: %s", i + 1, stat)
                    }
                    // The output type is unwrapped with delegate() before it is compared, so a
                    // localised or wrapped CSV type also counts as CSV. The extra CSV line is
                    // skipped when logs are already CSV.
                    val type = client.clientOptions.logOptions?.outputType?.delegate()
                    if (type != OutputTypes.CSV) {
                        logger("Callback stats CSV: %s", all.toCsv())
                    }
                }
                // The default onFinal of RequestHandler must still run after the stats are logged.
                // It is called outside the let, so it also runs when no processed data exists for
                // the request.
                super<RequestHandler>.onFinal(manager, code, request, result)
            }

            override fun onProcessing(request: Request, status: String) {
                log("Request %s ~%d ms ago in Renbeza: %s", status, request.sinceLastUpdate(), request)
                simulateHandlerDelay(handlerDelay, random, log, request)
            }

            override fun onResult(request: Request, transaction: Transaction?, failure: Failure?) {
                log("Early result from Renbeza: %s -> %s", failure ?: transaction, request)
                simulateHandlerDelay(handlerDelay, random, log, request)
            }

            override fun onSuccess(request: Request, transaction: Transaction) {
                log("Processed loyalty payment with scheme: %s -> %s: %s -> %s", request, transaction.scheme, transaction.store, transaction)
                simulateHandlerDelay(handlerDelay, random, log, request)
            }
        }
        // The Boolean result of requestFor is returned unchanged. The request is processed only
        // from inside this callback, after its id is logged.
        return statsClient.transactionManager.requestFor(loyaltyPayment) { request ->
            logLoyaltyRequestId(log, loyaltyPayment, handlerDelay, random, request)
        }
    }

    /** Fetches batches and logs them in the given output type. */
    @JvmStatic
    fun outputBatchSample(client: Client, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        GetBatches.call(client.transactionManager) { batches, failure ->
            log.logBatchesOutput(type, batches, failure)
        }
    }

    /** Fetches the receipt of the given request id and logs it in the given output type. */
    @JvmStatic
    fun outputReceiptSample(client: Client, requestId: String, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        GetReceipt.call(client.transactionManager, requestId) { receipt, failure ->
            log.logReceiptOutput(type, receipt, failure)
        }
    }

    /** Fetches the store and logs it in the given output type. */
    @JvmStatic
    fun outputStoreSample(client: Client, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        GetStore.call(client.configManager) { store, failure ->
            log.logStoreOutput(type, store, failure)
        }
    }

    /** Fetches transactions and logs them in the given output type. */
    @JvmStatic
    fun outputTransactionSample(client: Client, type: OutputType<*> = OutputTypes.JSON) {
        val log = client.log
        GetTransactions.call(client.transactionManager) { transactions, failure ->
            logTransactionsOutput(log, type, transactions, failure)
        }
    }

    /** Fetches transactions with a client logging via a self-defined output type. */
    @JvmStatic
    fun outputTypeTransactionSample(client: Client) {
        val outputType = TransactionOutputType()
        // The self-defined output type becomes the log output of a copied client, so the log lines
        // below are formatted by it.
        val outputClient = client.clientManager.withOptions(client.clientOptions.copy(LogOptions(2, outputType)))
        // The tag is added to the logger. TransactionOutputType can receive it as multiplex.
        val logger = outputClient.log + "outputTypeTransactionSample"
        GetTransactions.call(outputClient.transactionManager) { transactions, failure ->
            logTransactionsOutputType(logger, outputType, transactions, failure)
        }
    }

    /** Logs the request id of a loyalty payment and processes the request. */
    fun logLoyaltyRequestId(logger: Logger, loyaltyPayment: LoyaltyTransaction, handlerDelay: Long?, random: SecureRandom, request: Request) {
        logger("Got request id for loyalty payment with callback stats: %s -> %s", request.id, loyaltyPayment)
        simulateHandlerDelay(handlerDelay, random, logger, request)
        // Processing starts only after the delay has been simulated, so a slow handler postpones
        // the whole payment.
        request.process()
    }

    /** To illustrate how to handle success and failure transaction data, log format and json based on the current locale and number of decimals. */
    fun logLocalisedTransactionsOutput(logger: Logger, type: OutputType<*>, locale: Locale?, decimals: Int?, transactions: List<*>?, failure: Failure?) {
        // Transactions as output type
        transactions?.forEachIndexed { i, v ->
            val transaction = v as Transaction
            logger("Localised transaction #%d as %s: %s", i + 1, type, transaction.toOutput(type, i))
        }

        logger("Localised transactions logged: %s", transactions)

        // Json is logged a second time only when the delegate type is not already JSON, which
        // avoids a duplicate line.
        if (type.delegate() != OutputTypes.JSON) {
            logger("Localised transactions logged as json: %s", transactions?.toJson(locale, decimals))
        }
    }

    /** To illustrate how to handle success and failure transaction data, and log format and json. */
    fun logTransactionsOutputType(logger: Logger, type: OutputType<*>, transactions: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger("Failure as %s: %s", type, failure.toOutput(type))
        }
        transactions?.forEachIndexed { i, v ->
            val transaction = v as Transaction
            logger("Transaction #%d as %s: %s", i + 1, type, transaction.toOutput(type, i))
        }

        logger("Transactions logged:      %s", transactions)
        // toList() logs a copy of the list next to the original one, so the two renderings can be
        // compared.
        logger("Transactions copy logged: %s", transactions?.toList())
    }

    /** To illustrate how to handle success and failure transaction data, and log the output format. */
    fun logTransactionsOutput(logger: Logger, type: OutputType<*>, transactions: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger("Failure as %s: %s", type, failure.toOutput(type))
        }
        transactions?.forEachIndexed { i, v ->
            val transaction = v as Transaction
            logger("Transaction #%d as %s: %s", i + 1, type, transaction.toOutput(type, i))
        }
    }

    /** To illustrate how to handle success and failure transaction data, and log json. */
    fun logTransactionsJson(logger: Logger, transactions: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger("Failure as json: %s", failure.toJson())
        }
        transactions?.forEachIndexed { i, v ->
            val transaction = v as Transaction
            logger("Transaction #%d as json: %s", i + 1, transaction.toJson(index = i))
        }
    }
    /** To illustrate how to handle success and failure transaction data, and log json object. */
    fun logTransactionsJsonObject(logger: Logger, transactions: List<*>?, failure: Failure?) {
        if (failure != null) {
            logger("Failure as json object: %s", failure.toJsonObject())
        }
        transactions?.forEachIndexed { i, v ->
            val transaction = v as Transaction
            logger("Transaction #%d as json object: %s", i + 1, transaction.toJsonObject(index = i))
        }
    }
    /** To illustrate how to handle success and failure store data, and log json object. */
    fun logStoreJsonObject(logger: Logger, store: Store?, failure: Failure?) {
        if (failure != null) {
            logger("Failure as json object: %s", failure.toJsonObject())
        }
        // The store may be null here. toJsonObject is called on the nullable store as it is.
        logger("Store as json object: %s", store.toJsonObject())
    }

    /** To illustrate how to handle success and failure receipt data, and log json object. */
    fun logReceiptJsonObject(logger: Logger, receipt: Receipt?, failure: Failure?) {
        if (failure != null) {
            logger("Failure as json object: %s", failure.toJsonObject())
        }
        logger("Receipt as json object: %s", receipt.toJsonObject())
    }

    /**
     * To illustrate how to handle success and failure batch data, and log json.
     *
     * The receiver is the logger used.
     */
    fun Logger.logBatchesJson(batches: List<*>?, failure: Failure?) {
        if (failure != null) {
            this("Failure as json: %s", failure.toJson())
        }
        batches?.forEachIndexed { i, v ->
            val batch = v as Batch
            this("Batch #%d as json: %s", i + 1, batch.toJson(index = i))
        }
    }
    /** To illustrate how to handle success and failure batch data, and log json object. */
    fun Logger.logBatchesJsonObject(batches: List<*>?, failure: Failure?) {
        if (failure != null) {
            this("Failure as json object: %s", failure.toJsonObject())
        }
        batches?.forEachIndexed { i, v ->
            val batch = v as Batch
            this("Batch #%d as json object: %s", i + 1, batch.toJsonObject(index = i))
        }
    }
    /** To illustrate how to handle success and failure receipt data, and log json. */
    fun Logger.logReceiptJson(receipt: Receipt?, failure: Failure?) {
        if (failure != null) {
            this("Failure as json: %s", failure.toJson())
        }
        this("Receipt as json: %s", receipt.toJson())
    }

    /** To illustrate how to handle success and failure store data, and log json. */
    fun Logger.logStoreJson(store: Store?, failure: Failure?) {
        if (failure != null) {
            this("Failure as json: %s", failure.toJson())
        }
        this("Store as json: %s", store.toJson())
    }
    /** To illustrate how to handle success and failure batch data, and log the output format. */
    fun Logger.logBatchesOutput(type: OutputType<*>, batches: List<*>?, failure: Failure?) {
        if (failure != null) {
            this("Failure as %s: %s", type, failure.toOutput(type))
        }
        batches?.forEachIndexed { i, v ->
            val batch = v as Batch
            this("Batch #%d as %s: %s", i + 1, type, batch.toOutput(type, i))
        }
    }
    /** To illustrate how to handle success and failure receipt data, and log the output format. */
    fun Logger.logReceiptOutput(type: OutputType<*>, receipt: Receipt?, failure: Failure?) {
        if (failure != null) {
            this("Failure as %s: %s", type, failure.toOutput(type))
        }
        // The safe call logs "null" when no receipt came back.
        this("Receipt as %s: %s", type, receipt?.toOutput(type))
    }
    /** To illustrate how to handle success and failure store data, and log the output format. */
    fun Logger.logStoreOutput(type: OutputType<*>, store: Store?, failure: Failure?) {
        if (failure != null) {
            this("Failure as %s: %s", type, failure.toOutput(type))
        }
        this("Store as %s: %s", type, store?.toOutput(type))
    }

    /** To illustrate a slow handler: sleeps the current thread for a random time below the given delay. */
    @HandledThread fun simulateHandlerDelay(handlerDelay: Long?, random: SecureRandom, logger: Logger, request: Request?) {
        if (handlerDelay != null) {
            val onThread = Thread.currentThread().name
            try {
                // Random.nextInt needs a positive bound, so a handler delay of zero or less makes
                // this throw. The catch below swallows that and the handler just skips the sleep.
                // Values above Int.MAX_VALUE are truncated by toInt() before they are used as the
                // bound.
                val sleepFor = random.nextInt(handlerDelay.toInt()).toLong()
                logger("Handler will sleep on %s for %dms: %s", onThread, sleepFor, request ?: "no request")
                Thread.sleep(sleepFor)
            } catch (ignored: Exception) { }
            logger("Handler on %s awake again: %s", onThread, request ?: "no request")
        }
    }
}
