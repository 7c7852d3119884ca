package io.renbeza.client.meta

import io.renbeza.client.Output

/**
 * Statistics of a callback.
 */
interface CallbackStat : Output, Comparable<CallbackStat> {

    /**
     * The callback identifier.
     */
    val id: Int

    /**
     * The instant at which the callback was created.
     */
    val created: Long

    /**
     * The name of the barrier the callback was timed at.
     */
    val name: String

    /**
     * Whether the client was resumed while the callback ran, if known.
     */
    val resumed: Boolean?

    /**
     * The error the callback raised, if any.
     */
    val throwable: Throwable?

    /**
     * The instant at which the callback was recorded.
     */
    val recorded: Long

    /**
     * The time from creation to recording.
     */
    val time: Long

    /**
     * The thread the callback ran on.
     */
    val thread: Thread

    /**
     * Whether the callback deserves a warning.
     */
    val warn: Boolean

    /**
     * Representation for a callback's execution thread.
     */
    interface Thread {

        /**
         * The thread identifier.
         */
        val id: Long

        /**
         * The thread name.
         */
        val name: String

        /**
         * Indicates if the callback was executed in the main thread.
         */
        val main: Boolean

        /**
         * Indicates if the callback was not expected to be executed in this thread.
         */
        val unexpected: Boolean
    }
}
