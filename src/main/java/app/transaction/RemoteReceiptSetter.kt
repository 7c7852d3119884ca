/*
 * Marks transaction options for a remote receipt; findConfig attaches it to GetTransactions rules.
 */
package app.transaction

import app.dispatch.RequestOptionsImpl
import io.renbeza.client.Tier

internal object RemoteReceiptSetter : (RequestOptionsImpl) -> Unit {
    override fun invoke(options: RequestOptionsImpl) {
        (options as TransactionOptions).setReceipt(Tier.REMOTE)
    }
}
