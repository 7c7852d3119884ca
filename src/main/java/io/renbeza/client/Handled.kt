package io.renbeza.client

import android.os.Handler

/**
 * Exposes the Android Handler that callbacks run on.
 */
interface Handled {

    /**
     * Nullable: callers must cope with no handler being present.
     */
    val handler: Handler?
}
