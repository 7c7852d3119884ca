/*
 * Handles chunked Store results by advancing each chunk's request with a transport sized by chunk
 * index. The constructor passes StoreImpl, 220, the timeout (60 000 ms by default), the request,
 * the chunk and the handler function to ChunkCallback.
 */
package app.config

import app.dispatch.ChunkCallback
import app.dispatch.ClientRequest
import app.dispatch.ReadOnlyChunkedList
import app.capabilities.output.StoreImpl
import app.ipc.dispatch.BundleSize
import app.ipc.dispatch.RequestKey
import app.ipc.dispatch.IpcMessage
import io.renbeza.client.ChunkedList
import io.renbeza.client.Request
import io.renbeza.client.domain.Store

/**
 * Implements a [ChunkCallback] specialized for [StoreImpl] messages.
 */
class StoreChunkRequest(request: ClientRequest, chunk: ChunkedList.Chunk, timeout: Long = 60 * 1000L, function: (ChunkCallback<Store>, Request?, IpcMessage?, Store?, RequestKey?, Any?, Boolean) -> Int) : ChunkCallback<Store>(
    StoreImpl::class.java,
    220,
    timeout,
    request,
    chunk,
    function
) {

    /**
     * Chunks 0 through 5 use LARGE and every other index uses NORMAL, so chunk 5 gets LARGE and
     * chunk 6 gets NORMAL. The adjusted transport is then set on the outcome and advanced.
     */
    override fun processChunk2(outcome: RequestKey, ref: ReadOnlyChunkedList.ChunkRef): RequestKey = advance(outcome.withTransport(ref.adjust(when (ref.chunk) {
        in 0..5 -> BundleSize.LARGE
        else -> BundleSize.NORMAL
    })))

}
