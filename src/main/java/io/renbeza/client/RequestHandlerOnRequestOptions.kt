package io.renbeza.client

/**
 * A [RequestHandler] that only sets the options of the request before it is sent.
 */
fun interface RequestHandlerOnRequestOptions : RequestHandler {

    /**
     * Given a body so onRequestOptions is the only abstract method the lambda implements.
     */
    override fun onRequest(request: Request) {}

    override fun onRequestOptions(request: Request, options: RequestOptions)
}
