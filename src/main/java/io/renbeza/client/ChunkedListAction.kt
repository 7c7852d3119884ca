/*
 * Gathers a list result that may arrive in chunks over several onSuccess calls, keeping items
 * between calls until processChunks reports completion, then passes the whole list once to the
 * abstract a(request, list) and resets. After each non-final chunk, a(size, chunk) decides whether
 * to continue. A failure discards partial items.
 */
package io.renbeza.client

import app.dispatch.ActionLogs
import io.renbeza.client.ChunkedList.Chunk

abstract class ChunkedListAction<T : Any> : Action<List<T>>, RequestHandler {

    var items: ArrayList<T>? = null
        private set

    private var lastChunk: Chunk? = null

    private var requestCode: Long? = null

    val size: Int
        get() = items?.size ?: 0

    val chunk: Chunk?
        get() = lastChunk

    abstract fun a(request: Request, list: ChunkedList<T>)

    // Decides whether the next chunk is requested; delegates to shouldContinueChunks by default.
    open fun a(size: Int, chunk: Chunk): Boolean {
        return shouldContinueChunks(size, chunk)
    }

    open fun shouldContinueChunks(size: Int, chunk: Chunk): Boolean {
        return true
    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {
        super<Action>.onFailure(manager, request, failure)
        items = null
        lastChunk = null
    }

    override fun onRequest(request: Request) {
        requestCode = request.requestCode
    }

    final override fun onSuccess(request: Request, list: List<T>) {
        if (items == null) {
            items = ArrayList(list.size)
        }
        var capped = false
        // At a chunk's last item the handler stops when the chunk is absent or final or a(size,
        // chunk) declines; declining at 50 items delivers those 50 with the capped hint.
        val complete = request.processChunks(list) { item, last, chunk, _ ->
            items?.add(item)
            if (last) {
                lastChunk = chunk
                if (chunk != null && !chunk.last) {
                    val next = a(size, chunk)
                    capped = !next
                    next
                } else {
                    false
                }
            } else {
                true
            }
        }
        // When false, processChunk returned true for a non-final chunk, so items are kept for a
        // later onSuccess.
        if (complete) {
            a(request, items!!.asChunked(request, lastChunk = lastChunk, cappedHint = capped))
            items = null
            lastChunk = null
        }
    }

    override fun toString(): String {
        return ActionLogs.formatActionLog(this, "ChunkedListAction", requestCode, "size: " + size)
    }
}
