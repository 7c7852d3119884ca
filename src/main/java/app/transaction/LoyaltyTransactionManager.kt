/*
 * Handles every transaction action for the dispatch layer: getActionClass narrows an action to one
 * of eight concrete types, findConfig gives that type its ActionRule, and createActionContext
 * joins both into a RequestValidator carrying the fields that type is checked on. Options are
 * built from the connector's application ids, filled from a bundle, and checked against the SDK
 * version before base validation. Client request failures are remapped from their root cause or
 * the returned transaction's state. A loyalty transaction's typing event is intercepted so the
 * action supplies an amount through a cached AmountCallback.
 */
package app.transaction

import io.renbeza.client.rootCause
import io.renbeza.client.contains
import a.a.a.a.connection.RequestDispatcher
import app.capabilities.output.TransactionImpl
import a.a.a.a.connection.BundleCodecs
import a.a.a.a.connection.ClientConnector
import app.crypto.constants.NotifyCodes
import app.dispatch.ActionRule
import app.dispatch.ActionRule.Condition.ConditionFactory
import app.dispatch.BaseManager
import app.dispatch.CapabilitiesImpl
import app.dispatch.DispatchSupport
import app.dispatch.RequestTable
import app.dispatch.RequestOptionsImpl
import app.dispatch.RequestValidator
import app.dispatch.SdkVersions
import app.dispatch.DetailedFailure
import app.dispatch.ClientRequest
import app.ipc.dispatch.BundleUtils
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.IpcMessage
import app.sdk.common.util.ipc.KeyRegistry.StorageKeys
import android.os.PersistableBundle
import io.renbeza.client.Privileges
import io.renbeza.client.Request
import io.renbeza.client.Tier
import io.renbeza.client.domain.BatchType
import io.renbeza.client.domain.LoyaltyToken
import io.renbeza.client.domain.TransactionStates
import io.renbeza.client.transaction.CancelTransaction
import io.renbeza.client.transaction.GetBatches
import io.renbeza.client.transaction.GetReceipt
import io.renbeza.client.transaction.GetTransaction
import io.renbeza.client.transaction.GetTransactions
import io.renbeza.client.transaction.LoyaltyTransaction
import io.renbeza.client.transaction.PaymentTransaction
import io.renbeza.client.transaction.RefundTransaction
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import java.util.Locale

internal class LoyaltyTransactionManager(
    requestQueue: RequestTable<TransactionAction<*>>
    ) : BaseManager<TransactionAction<*>>(requestQueue), TransactionManager {
    override val maxRetries: Int get() = 10

    /**
     * Any action outside these eight types yields null, which in turn makes createActionContext
     * return null, so the request gets no validator.
     */
    override fun getActionClass(action: TransactionAction<*>):
        Class<out TransactionAction<*>>? = when(action) {
        is LoyaltyTransaction -> LoyaltyTransaction::class.java
        is PaymentTransaction -> PaymentTransaction::class.java
        is RefundTransaction -> RefundTransaction::class.java
        is GetTransaction -> GetTransaction::class.java
        is GetReceipt -> GetReceipt::class.java
        is GetTransactions -> GetTransactions::class.java
        is GetBatches -> GetBatches::class.java
        is CancelTransaction -> CancelTransaction::class.java
        else -> null
    }

    /**
     * Returns null when concreteAction gives nothing, the class is unknown, or findConfig has no
     * rule for it; all three checks must pass before a validator is built.
     */
    override fun createActionContext(action: TransactionAction<*>): RequestValidator<TransactionAction<*>>? {
        val concrete = (concreteAction(action))?: return null

        val rule = findConfig(getActionClass(concrete) ?: return null)?: return null

        // Money transactions are validated on amount, scheme and POS reference; lookups on
        // requestId; GetTransactions on origin and batch number; GetBatches falls to the bare
        // validator. A cancel without requestId takes the recent transaction's baseName, and if
        // there is none, a DetailedFailure with code 1800 and detailed code 1002 is passed in its
        // place.
        return when(concrete) {
            is LoyaltyTransaction -> RequestValidator(concrete, rule, concrete.amount, concrete.scheme,
                concrete.posReferenceNumber
            )
            is PaymentTransaction -> RequestValidator(concrete, rule, concrete.amount, concrete.scheme,
                concrete.posReferenceNumber
            )
            is RefundTransaction -> RequestValidator(concrete, rule, concrete.amount, concrete.scheme,
                concrete.posReferenceNumber
            )
            is GetTransaction -> RequestValidator(concrete, rule, concrete.requestId)
            is GetReceipt -> RequestValidator(concrete, rule, concrete.requestId)
            is GetTransactions -> RequestValidator(concrete, rule, concrete.origin, concrete.batchNumber)
            is CancelTransaction -> RequestValidator(concrete, rule,
                concrete.requestId?:findRecentTransaction()?.baseName
                ?: DetailedFailure(code = 1800, detailedCode = 1002, message = "!latest"))
            else -> RequestValidator(concrete, rule)
        }
    }

    /**
     * Takes the first request that requestQueue.select returns for TransactionPriority and gives
     * its key only while it is still young enough to cancel; otherwise null.
     */
    fun findRecentTransaction(): RequestKey? {
        val candidate = requestQueue.select(TransactionPriority).firstOrNull()
        val capabilities = client.clientManager.capabilities

        // Null capabilities means no candidate qualifies. The window is cancellationInterval plus
        // 10000: with an interval of 60000, a request started at 1000000 qualifies while the
        // current time is below 1070000.
        if(candidate != null && capabilities != null
            && candidate.startTime + capabilities.cancellationInterval + 10000 > System.currentTimeMillis()) {

            return candidate.source
        }
        return null
    }

    /**
     * Options that are not TransactionOptions have no batch type and go straight to base
     * validation.
     */
    override fun validateRequest(options: RequestOptionsImpl, capabilities: CapabilitiesImpl): DetailedFailure? {
        val transactionOptions: TransactionOptions? = options as? TransactionOptions
        val batchType = transactionOptions?.getBatchType()
        if(batchType != null) {
            // A batch type on a descriptor version below v14 fails with code 200 and detailed code
            // 1009, naming both versions and the batch type; the base checks are then skipped.
            if(capabilities.descriptor.version < SdkVersions.INSTANCE.v14) {
                return DetailedFailure(request = options.session, code = 200, detailedCode = 1009, message =
                "${capabilities.descriptor.version} < ${SdkVersions.INSTANCE.v14}: $batchType")
            }
        }

        return super.validateRequest(options, capabilities)
    }

    /**
     * Only ClientRequest failures are remapped; everything else goes to the base mapping, always
     * using the failure built by createFrom rather than the raw input.
     */
    override fun mapFailure(failure: Any?, request: Request?, value: Any?,
        callbackId: Int?): DetailedFailure? {
        val detailedFailure = DetailedFailure.createFrom(failure, request)
        if(request is ClientRequest) {
            val rc = detailedFailure.rootCause()
            // Root cause checks come first, so a root cause code of 12010 yields 1800 even if the
            // returned transaction was declined. A 12000 root cause with a detailed code other
            // than 5020 falls through to the state mapping.
            val code = when {
                rc?.code == 12000 && rc.detailedCode == 5020 -> 1400
                rc?.code == 12010 -> 1800
                rc?.code == 12020 -> 1810
                // State codes apply only when the value is a TransactionImpl and the action spec
                // is not blocked; states other than these four leave the code null and the base
                // mapping is used.
                value is TransactionImpl && !request.actionSpec.isBlocked() -> when(value.state) {
                    TransactionStates.DECLINED -> 1000
                    TransactionStates.CANCELLED -> 1100
                    TransactionStates.FAILED -> 1200
                    TransactionStates.PROCESSING -> 1300
                    else -> null
                }
                else -> null
            }
            if(code != null) {
                // The remapped failure is tagged as remote; its detailed code comes from the root
                // cause and is null when there is none, while message and error prefer the root
                // cause and fall back to the created failure.
                val mappedFailure = DetailedFailure(request = request.chunkData, code = code,
                    detailedCode = rc?.let { BundleCodecs.signedDetailedCode(it) }, origin = Tier.REMOTE,
                    message = rc?.message ?: detailedFailure.message, error = rc?.error ?: detailedFailure.error)
                mappedFailure.value = value
                // A null callbackId leaves the failure's own callbackId as it was.
                if(callbackId != null) {
                    mappedFailure.callbackId = callbackId
                }
                return mappedFailure
            }
        }

        return super.mapFailure(detailedFailure, request, value, callbackId)
    }

    /**
     * The options start with the application ids that the Renbeza app supports, once connected.
     */
    override fun createRequestOptions(requestKey: RequestKey): TransactionOptions {
        return TransactionOptions(requestKey).apply {
            // If the connector has no capabilities or ids, the options keep their initial
            // application ids.
            ClientConnector.capabilities?.supportedApplicationIds?.values?.also { setApplicationIds(it) }
        }
    }

    override fun applyBundle(options: RequestOptionsImpl, bundle: PersistableBundle): RequestOptionsImpl {
        // The cast throws a ClassCastException for any other options type, so options must come
        // from createRequestOptions.
        val transactionOptions: TransactionOptions = options as TransactionOptions
        BundleUtils.get(bundle, StorageKeys.OptionKeys.cardHolderLocale)?.also {
            transactionOptions.setCardHolderLocale(Locale.forLanguageTag(it)) }
        BundleUtils.get(bundle, StorageKeys.OptionKeys.amountIsoCodes)?.also {
            transactionOptions.setAmountIsoCodes(it)
        }

        // Unlike the locale and ISO codes, the batch type is set even when the bundle lacks the
        // key, so BatchType.Types.of decides what an absent value becomes; validateRequest later
        // checks a non-null batch type against v14.
        transactionOptions.setBatchType(BatchType.Types.of(
            BundleUtils.get(bundle, StorageKeys.OptionKeys.batchType)))

        return super.applyBundle(options, bundle)
    }

    /**
     * The three money transactions and cancel have allowed set to false, the lookups true.
     * Timeouts range from 300000 for loyalty down to 35000 for lookups, and cancel has none.
     */
    override fun findConfig(actionClass: Class<out TransactionAction<*>>): ActionRule<TransactionAction<*>>? {
        return when(actionClass) {
            // Only the loyalty rule pairs the typing code with a constant condition; typing is the
            // event handleLoyalty intercepts for loyalty requests.
            LoyaltyTransaction::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.presence,
                primaryCondition = ConditionFactory.createLevel1(false),
                secondaryCondition = ConditionFactory.createLevel2(true),
                tertiaryCondition = ConditionFactory.createLevel3(true,
                    value = 1, threshold = 32, source = SdkVersions.INSTANCE.v14),
                timeout = 5 * 60_000,
                allowed = false,
                pairs = *arrayOf(NotifyCodes.DEFAULT.typing to ConditionFactory.createConstant()))
            PaymentTransaction::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.broadcast,
                primaryCondition = ConditionFactory.createLevel1(true),
                secondaryCondition = ConditionFactory.createLevel2(true),
                tertiaryCondition = ConditionFactory.createLevel3(true,
                    value = 1, threshold = 32, source = SdkVersions.INSTANCE.v14),
                timeout = 4 * 60_000,
                allowed = false)
            RefundTransaction::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.delivered,
                primaryCondition = ConditionFactory.createLevel1(true),
                secondaryCondition = ConditionFactory.createLevel2(true),
                tertiaryCondition = ConditionFactory.createLevel3(true,
                    value = 1, threshold = 32, source = SdkVersions.INSTANCE.v14),
                timeout = 3 * 60_000,
                allowed = false)
            GetTransaction::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.system,
                primaryCondition = ConditionFactory.createLevel1(false, value = 3),
                flags = ActionRule.Flags.create(true),
                timeout = 35 * 1000,
                allowed = true)
            GetReceipt::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.warning,
                primaryCondition = ConditionFactory.createLevel1(false, value = 3),
                flags = ActionRule.Flags.create(true),
                callback = LocalReceiptSetter,
                timeout = 35 * 1000,
                allowed = true)
            // GetTransactions is the only rule with a privilege provider that reads the validator,
            // and its receipt goes to the remote tier, unlike GetReceipt and CancelTransaction.
            GetTransactions::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.error,
                primaryCondition = ConditionFactory.createLevel1(true),
                secondaryCondition = ConditionFactory.createLevel2(true, value = 1),
                flags = ActionRule.Flags.create(true, true),
                privilegesProvider = GetTransactionsPrivileges,
                callback = RemoteReceiptSetter,
                timeout = 60 * 1000,
                allowed = true)
            // The remote privilege is chosen only when the client lacks GET_TRANSACTIONS but holds
            // the remote one; a client holding neither is asked for GET_TRANSACTIONS.
            GetBatches::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.maintenance,
                flags = ActionRule.Flags.create(value = true, sticky = true),
                privilegesProvider = { d ->
                    if(!client.contains(Privileges.GET_TRANSACTIONS)
                        && client.contains(Privileges.GET_TRANSACTIONS_REMOTE))
                        Privileges.GET_TRANSACTIONS_REMOTE else Privileges.GET_TRANSACTIONS
                },
                timeout = 35 * 1000,
                allowed = true)
            CancelTransaction::class.java -> ActionRule(actionClass,
                key = NotifyCodes.DEFAULT.read,
                primaryCondition = ConditionFactory.createLevel1(false, value = 3),
                allowed = false,
                timeout = null,
                callback = LocalReceiptSetterAlt)
            else -> null
        }
    }

    override fun handleLoyalty(
        request: ClientRequest,
        event: IpcMessage,
        value: Any?,
        callback: (Request, IpcMessage, Any?, ActionRule.Condition, PersistableBundle?, Any?, Boolean) -> Int
    ): Boolean {
        val eventId = event.id
        val hasLoyalty = request.action is LoyaltyTransaction

        // The loyalty path needs a LoyaltyTransaction, a typing event and a true result from
        // dispatchLoyalty; a value that is not a LoyaltyToken reaches it as null. If that path
        // succeeds, the base handler is not called at all.
        val handled = (hasLoyalty &&
            //pre-condition: this is a loyalty transaction request
            eventId == NotifyCodes.DEFAULT.typing && dispatchLoyalty(request,
                eventId, value as? LoyaltyToken, 200) { condition, token ->

            startLoyalty(request, event, token, condition, callback)
        }) || super.handleLoyalty(request, event, value, callback)

        return handled
    }

    private fun startLoyalty(
        clientRequest: ClientRequest,
        event: IpcMessage,
        id: LoyaltyToken,
        condition: ActionRule.Condition,
        function: (Request, IpcMessage, Any?, ActionRule.Condition, PersistableBundle?, Any?, Boolean) -> Int
    ) {
        // The AmountCallback is created through cacheHandle and forwards the amount together with
        // the rule condition and the request's POS data.
        val amountCallback = clientRequest.cacheHandle {
            AmountCallback(clientRequest, callback = { h, request, e1, amount, o1, z ->
                // a reply after the callback was reset carries no request or state
                if (request == null || e1 == null) 0 else function(request, e1, amount, condition, request.options.posData, o1, z)
            })
        }

        // onAmount receives the token and the callback attached to the triggering event, so its
        // reply is matched to that event.
        dispatch(clientRequest, amountCallback) {
            val action = clientRequest.action as LoyaltyTransaction
            // runs the amount callback on the request's callback handler
            DispatchSupport.runCallback(clientRequest) {
                action.onAmount(clientRequest, id, amountCallback.attach(event))
            }
        }
    }

    /**
     * Each dispatcher gets a marshaller bound to this client and its log.
     */
    override fun createExecutor(): RequestDispatcher<TransactionAction<*>> =
        RequestDispatcher(this, TransactionMarshaller(requestQueue.client, requestQueue.client.log2))
}
