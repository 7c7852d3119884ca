/*
 * Same as LocalReceiptSetter, but findConfig attaches this one to CancelTransaction rules instead.
 */
package app.transaction

import app.dispatch.RequestOptionsImpl
import io.renbeza.client.Tier

internal object LocalReceiptSetterAlt : (RequestOptionsImpl) -> Unit {
    override fun invoke(options: RequestOptionsImpl) {
        (options as TransactionOptions).setReceipt(Tier.LOCAL)
    }
}
