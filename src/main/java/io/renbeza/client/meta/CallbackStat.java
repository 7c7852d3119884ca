package io.renbeza.client.meta;

import io.renbeza.client.Output;

/**
 * Statistics of a callback.
 */
public interface CallbackStat extends Output, Comparable<CallbackStat> {

    /**
     * The instant at which the callback was created.
     *
     * @return The creation instant of the callback.
     */
    long getCreated();

    /**
     * Representation for a callback's execution thread.
     */
    interface Thread {

        /**
         * The thread identifier.
         *
         * @return The thread id.
         */
        long getId();

        /**
         * The thread name.
         *
         * @return The thread name.
         */
        String getName();

        /**
         * Indicates if the callback was executed in the main thread.
         *
         * @return True if executed in the main thread, false otherwise.
         */
        boolean getMain();

        /**
         * Indicates if the callback was not expected to be executed in this thread.
         *
         * @return True if the thread was unexpected, false otherwise.
         */
        boolean getUnexpected();

    }
}
