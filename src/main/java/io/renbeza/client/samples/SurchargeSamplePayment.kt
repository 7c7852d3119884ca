/*
 * Implements a payment with an optional surcharge flag and logs how the final amount splits into
 * the surcharge and the amount without it. Failures are logged with a reason, the label and the
 * request's compatibility.
 */
package io.renbeza.client.samples

import io.renbeza.client.Failure
import io.renbeza.client.Logger
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.Transaction
import io.renbeza.client.domain.getAmountSurcharge
import io.renbeza.client.domain.getAmountWithoutSurcharge
import io.renbeza.client.transaction.PaymentTransaction

class PaymentTransactionWithSurchargeSamplePayment(override val amount: Amount,
                             override val surcharge: Boolean?,
                             val logger: Logger,
                             private val label: String) : PaymentTransaction
{
    override fun onSuccess(request: Request, transaction: Transaction) {
        val compatibility = request.options.compatibility
        // Both derived amounts are computed once by Transaction extension functions and reused in
        // the summary line and the detail lines.
        val amountSurcharge = transaction.getAmountSurcharge()
        val amountWithoutSurcharge = transaction.getAmountWithoutSurcharge()
        logger("Processed payment %s surcharge and %s compatibility: %s -> (%s, %s) = %s", label, compatibility, request, amountSurcharge, amountWithoutSurcharge, transaction)
        logger("- Amount without surcharge:    %s", amountWithoutSurcharge)
        logger("- Surcharge amount:            %s", amountSurcharge)
        // Alongside the derived amounts, this line prints the transaction's surcharge field
        // unchanged.
        logger("- Surcharge in the minor unit: %s", transaction.surcharge)
        logger("- Final amount:                %s", transaction.amount)
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        // With a null request this is always "default", and the null-request template still prints
        // it.
        val compatibility = request?.options?.compatibility ?: "default"
        val template = if (request != null) {
            // Code 1600 is reported as "surcharge not confirmed", and every other code uses the
            // failure's message.
            val reason = if (failure.code == 1600) "surcharge not confirmed" else failure.message
            "Could not process payment $label surcharge and $compatibility compatibility, failure: ${failure.code} -> $reason; $request -> %s"
        } else {
            "Could not get request id for payment $label surcharge and $compatibility compatibility: %s"
        }
        // Only the failure is passed, filling the single %s in either template.
        logger(failure.asFailureException(request), template, failure)
    }

}
