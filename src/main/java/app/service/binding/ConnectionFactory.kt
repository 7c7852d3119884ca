package app.service.binding

import android.content.ComponentName
import android.os.IBinder

/**
 * Makes the connection for a bound service, and the error that ends a failed one.
 */
internal interface ConnectionFactory<C : ConnectionState> {

    /**
     * May return null, so callers must handle a missing connection.
     */
    fun create(name: ComponentName, binder: IBinder): C?

    fun onFailure(name: ComponentName?, connection: C?, reason: String): Exception?
}
