package io.renbeza.client

/**
 * A [RequestHandler] given as a lambda: it receives the request as soon as it is made.
 */
fun interface RequestHandlerOnRequest : RequestHandler {

    /**
     * Redeclared abstract so it is the single method the lambda implements.
     */
    override fun onRequest(request: Request)
}
