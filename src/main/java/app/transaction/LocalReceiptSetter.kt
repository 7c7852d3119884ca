/*
 * Marks transaction options for a local receipt; findConfig attaches it to GetReceipt rules.
 */
package app.transaction

import app.dispatch.RequestOptionsImpl
import io.renbeza.client.Tier

internal object LocalReceiptSetter : (RequestOptionsImpl) -> Unit {
    override fun invoke(options: RequestOptionsImpl) {
        (options as TransactionOptions).setReceipt(Tier.LOCAL)
    }
}
