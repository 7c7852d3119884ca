package app.transaction

import app.dispatch.RequestOptionsImpl
import io.renbeza.client.Tier

/**
 * Forces receipts to the remote tier; assumes transaction options.
 */
internal object RemoteReceiptSetter : (RequestOptionsImpl) -> Unit {
    override fun invoke(h2: RequestOptionsImpl) {
        (h2 as TransactionOptions).setReceipt(Tier.REMOTE)
    }
}
