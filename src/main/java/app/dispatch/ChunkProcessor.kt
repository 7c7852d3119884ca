/*
 * Runs the chunks of a chunked request through the subclass's processChunk2. processRequest checks
 * disposal, chunk type, chunk order and acceptance first, and turns a rejection, a null result or
 * a thrown error into a DetailedFailure. The outcome is kept in one timestamp whose sign marks
 * success or failure. Once a failure is stored, isValidChunk refuses every later chunk. wrapResult
 * checks that a returned list range continues the previous one.
 */
package app.dispatch

import android.util.Log
import app.util.Disposable
import app.ipc.dispatch.ReadOnlyList
import app.ipc.dispatch.RequestKey
import io.renbeza.client.Chunkable
import io.renbeza.client.ChunkedList
import io.renbeza.client.Request
import io.renbeza.client.Tier
import kotlin.math.sign

abstract class ChunkProcessor<C>(
    private val failureCode: Int
) : Chunkable, Disposable {

    final override fun getChunked(): Boolean = chunkData.transport != null
    abstract fun getPreviousChunk(): ReadOnlyList.ChunkRange?
    private var processChunkAttempted: Long? = null
    abstract val chunkData: RequestKey
    fun getProcessChunkAttempted() = synchronized(this) { processChunkAttempted }

    // Only replaced when the sign changes, i.e. success (positive) vs failure (negative)
    private fun setProcessChunkAttempted(value: Long?) {
        val current = processChunkAttempted
        if (current == null || current.sign != value?.sign) {
            processChunkAttempted = value
        }
    }

    /**
     * A range continues the previous one when it is in the same chunk and starts where the
     * previous one ended; with no previous range it must be chunk 0.
     */
    private val ReadOnlyList.ChunkRange.followsPrevious: Boolean
        get() {
            val previous = getPreviousChunk()
            return if (previous == null) chunk == 0 else previous.chunk == chunk && previous.end == start
        }

    fun processRequest(request: Request? = this as? Request, chunkRecord: ChunkedList.Chunk?): Pair<C?, DetailedFailure?> {
        synchronized(this) {
            val clientRequest = request as? ClientRequest
            val alias = clientRequest?.chunkData

            val (domain, code) = when {
                // The checks run in this order and the first match picks the domain and detailed
                // code, so a disposed processor yields 330/113 before the chunk is even looked at.
                disposed || request == null -> 330 to 113
                chunkRecord !is ReadOnlyChunkedList.ChunkRef -> 320 to 1200
                !isValidChunk(chunkRecord) -> 320 to 1210
                !acceptsRequest(request) -> 310 to failureCode
                // The last chunk is not passed to processChunk2: only the success time is recorded
                // and both results are null.
                chunkRecord.last -> {
                    setProcessChunkAttempted(System.currentTimeMillis())
                    return null to null
                }

                else -> {
                    // A throw is caught and kept as the result, so it ends as 310/115 instead of
                    // escaping while the lock is held.
                    val result: Any? = try {
                        processChunk2(chunkData, chunkRecord)
                    } catch (e: Throwable) {
                        val logger = clientRequest?.logger
                        if (logger != null && logger.isEnabledAt(Log.ERROR)) {
                            logger.logEntry(
                                e, "Unexpected chunkable exception: %s -> %s", e, clientRequest
                            )?.let {
                                logger.atTag(logger.tag, Log.ERROR, it)
                            }
                        }
                        e
                    }
                    when {
                        result == null -> 310 to 114
                        result !is Throwable -> {
                            setProcessChunkAttempted(System.currentTimeMillis())
                            @Suppress("UNCHECKED_CAST")
                            return result as C to null
                        }

                        else -> 310 to 115
                    }
                }
            }

            // The negative timestamp marks a failure, and isValidChunk then refuses every further
            // chunk.
            setProcessChunkAttempted(-System.currentTimeMillis())
            // The timestamp is only replaced when its sign changes, so repeated failures keep the
            // first failure time: after a success at 1000, failures at 2000 and 3000 leave -2000.
            return null to DetailedFailure(
                request = alias,
                code = domain,
                detailedCode = code,
                retries = 70,
                message = "$chunkRecord ~= $this"
            )
        }
    }

    abstract fun processChunk2(key: RequestKey, chunk: ReadOnlyChunkedList.ChunkRef): C

    abstract fun acceptsRequest(request: Request): Boolean

    /**
     * Refuses every chunk once a failure has been recorded; otherwise the first chunk must be 0,
     * and later ones must match the previous range's chunk and start.
     */
    open fun isValidChunk(chunkRef: ReadOnlyChunkedList.ChunkRef): Boolean {
        chunkRef.run {
            val previous = getPreviousChunk()
            val attempted = getProcessChunkAttempted()
            return !(attempted != null && attempted < 0L) &&
                    if (previous == null) chunk == 0 else previous.chunk == chunk && previous.start == start
        }
    }

    abstract val requestCode: Long?
    @Suppress("UNCHECKED_CAST")
    open fun <T> wrapResult(result: T, complete: Boolean): Pair<T, DetailedFailure?> {
        // Non-list results pass through unchanged and an incomplete list is unwrapped to its inner
        // list. A complete list whose range does not continue the previous one comes back with a
        // remote 470/5001 failure; any other list is wrapped.
        return when (result) {
            !is ReadOnlyList<*> -> result to
                    null

            else -> when {
                !complete -> result.list as T to
                        null

                !result.chunkRange.followsPrevious -> result to
                        DetailedFailure(
                            code = 470,
                            detailedCode = 5001,
                            origin = Tier.REMOTE,
                            message = "${result.chunkRange} != ${this@ChunkProcessor}"
                        )

                else -> ReadOnlyChunkedList.wrap(this@ChunkProcessor, result) as T to
                        null
            }
        }
    }

    open fun reset() {}
}
