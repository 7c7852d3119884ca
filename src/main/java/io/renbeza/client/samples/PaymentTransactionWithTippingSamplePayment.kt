package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Tipping
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.component1
import io.renbeza.client.domain.component2
import io.renbeza.client.domain.getAmountAdded
import io.renbeza.client.domain.getAmountSubtotal
import io.renbeza.client.domain.getAmountTip
import io.renbeza.client.domain.getAmountWithoutTip
import io.renbeza.client.transaction.PaymentTransaction

/**
 * Payment sample with tipping; [label] tells whether it is requested with, without or ignoring
 * tipping.
 */
class PaymentTransactionWithTippingSamplePayment(override val amount: Amount,
                                                 override val tipping: Tipping?,
                                                 val logger: Logger,
                                                 val label: String) : PaymentTransaction
{
    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // Without a request there are no options, so "default" is logged as the compatibility.
        val compatibility = request?.options?.compatibility ?: "default"
        val template = if (request != null) "Could not process payment $label tipping and $compatibility compatibility, failure: ${failure.code} -> ${failure.message}; $request -> %s" else "Could not get request id for payment $label tipping: %s"
        logger(failure.asFailureException(request), template, failure)
    }

    override fun onSuccess(request: Request, transaction: Transaction) {
        val compatibility = request.options.compatibility
        logger("Processed payment %s tipping and %s compatibility: %s -> (%s, %s) = %s", label, compatibility, request, transaction.getAmountTip(), transaction.getAmountWithoutTip(), transaction)
        // The tip is destructured into its amount and employee through the imported component
        // functions. Nothing is logged when the tip is null.
        transaction.tip?.let { (tipAmount, employee) -> logger("- Tip:                %s", tipAmount)
                                                      logger("- Employee:           %s", employee) }
        // Example: amount 115 with tip 10 and surcharge 5 logs tip 10, without tip 105, added 15,
        // subtotal 100 and final 115.
        logger("- Amount tip:         %s", transaction.getAmountTip())
        logger("- Amount without tip: %s", transaction.getAmountWithoutTip())
        logger("- Amount added:       %s", transaction.getAmountAdded())
        logger("- Amount subtotal:    %s", transaction.getAmountSubtotal())
        logger("- Amount final:       %s", transaction.amount)
    }

}
