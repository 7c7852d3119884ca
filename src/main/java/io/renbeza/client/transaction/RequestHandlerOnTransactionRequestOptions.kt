package io.renbeza.client.transaction

import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequestOptions
import io.renbeza.client.RequestOptions

/**
 * Sets the options of a transaction request; the transaction options are null for a request that
 * has none.
 */
fun interface RequestHandlerOnTransactionRequestOptions : RequestHandlerOnRequestOptions {

    /**
     * Receives both the raw options and the typed view. The typed view is null for other option
     * types.
     */
    fun onTransactionRequestOptions(request: Request, options: RequestOptions, transactionOptions: TransactionRequestOptions?)

    /**
     * The as? cast yields null instead of throwing ClassCastException for non-transaction options.
     */
    override fun onRequestOptions(request: Request, options: RequestOptions) =
        onTransactionRequestOptions(request, options, options as? TransactionRequestOptions)
}
