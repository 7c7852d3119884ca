package io.renbeza.client.meta.support

import io.renbeza.client.Action
import io.renbeza.client.ChunkedList
import io.renbeza.client.Failure
import io.renbeza.client.Request
import io.renbeza.client.Tier

/**
 * The callback that the SDK hands to an action's handler: besides supplying the value it can fail
 * or abort the request, and step through a chunked argument.
 */
interface ActionCallback<T> : Action.ChunkableCallback<T> {

    /** Fails the request with [failure]. */
    fun onFailure(request: Request, failure: Failure)

    /** The chunk that [marker] refers to, or null. */
    fun chunk(marker: Any?): ChunkedList.Chunk?

    /** Aborts the request with [code] and [message]. */
    override fun abort(request: Request, code: Int, message: String?): Boolean

    /** Fails the request with a failure of [code] carrying [value] and [message], raised on [tier]. */
    fun failWith(request: Request, code: Int, value: Any? = null, message: String? = null, tier: Tier = Tier.LOCAL)

    /**
     * This is an alias of failWith with the same defaults: a LOCAL-tier failure with no value or
     * message.
     */
    fun failed(request: Request, code: Int, value: Any? = null, message: String? = null, tier: Tier = Tier.LOCAL) =
        failWith(request, code, value, message, tier)

    /**
     * This is an alias of onFailure, with no extra handling.
     */
    fun fail(request: Request, failure: Failure) = onFailure(request, failure)
}
