package app.service.binding

import android.content.ComponentName
import android.os.IBinder

/**
 * A connection to a bound service component.
 */
interface ConnectionState {

    val connected: Boolean

    /**
     * componentName and binder are nullable; check both before use.
     */
    val componentName: ComponentName?

    val binder: IBinder?
}
