package io.renbeza.client

/**
 * A [RequestHandler] that only hears whether an abort of the request was granted, through
 * [RequestHandler.onAbort].
 */
interface RequestHandlerOnAbort : RequestHandler {

    /**
     * Empty, so implementers only need to override onAbort.
     */
    override fun onRequest(request: Request) {}
}
