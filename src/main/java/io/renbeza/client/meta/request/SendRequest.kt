package io.renbeza.client.meta.request

import io.renbeza.client.Request
import io.renbeza.client.RequestOptions
import io.renbeza.client.meta.support.send
import io.renbeza.client.transaction.TransactionAction
import io.renbeza.client.transaction.TransactionManager
import io.renbeza.client.transaction.TransactionRequestOptions

/**
 * Sends the transaction action [output] through this manager; [applyAny] sets the request's
 * options before it is processed.
 */
fun TransactionManager.sendRequest(
    timeout: Long?,
    enableCard: Boolean?,
    output: TransactionAction<*>,
    applyAny: (Request, RequestOptions, TransactionRequestOptions?) -> Unit
): Request = send(output, timeout) { request ->
    val options = request.options
    // The cast gives null when the options are not TransactionRequestOptions. applyAny must then
    // work with the general options alone.
    applyAny(request, options, options as? TransactionRequestOptions)
}
