/*
 * Follows which activity of the application is in the foreground, tells registered listeners when
 * that state changes, and reacts to configuration and memory callbacks for the client.
 * Construction registers the object with the application for both kinds of callbacks, and dispose
 * unregisters them and drops the held state. A resume records the activity in a weak reference
 * with a timestamp, and a pause, stop or destroy of that same activity clears them. Each such
 * change runs through notifyChange to the listeners. Until the first lifecycle event is seen, the
 * foreground state falls back to the value from the client options.
 */
package app.dispatch

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import app.log.LogEntry
import app.util.describeDefault
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** Tracks activity lifecycle and memory callbacks relevant to the client manager. */
class ActivityTracker(private val client: ClientImpl) : Application.ActivityLifecycleCallbacks, ComponentCallbacks2, DisposableSession {

    private val options = client.clientOptions
    private val application = options.application
    /**
     * Set once dispose runs; nothing here resets it.
     */
    override var disposed = false
        private set

    /**
     * Held weakly so the tracker does not keep a finished activity alive; volatile so reads on
     * other threads see the latest write from a callback.
     */
    @Volatile
    private var activityRef: WeakReference<Activity>? = null
    val activity: Activity? get() = activityRef?.get()

    val componentName: ComponentName? get() = activity?.componentName

    @Volatile
    private var resumedAt: Long? = null

    @Volatile
    private var startedAt: Long? = null

    /**
     * Until a resume or a first pause, stop or destroy sets startedAt, the state comes from the
     * client options; after that it is true only while a resume timestamp is held.
     */
    val resumed: Boolean? get() = if (startedAt != null) resumedAt != null else options.resumed

    /**
     * Short label for logs: F for foreground, B for background, ? when unknown.
     */
    fun stateLabel(value: Boolean? = resumed): String =
        when (value) {
            null -> "?"
            true -> "F"
            false -> "B"
        }

    /**
     * Concurrent set of listener functions called with (resumed, last, init); a listener that
     * returns true is removed after the call, except on the last call from removeListener.
     */
    private val listeners = Collections.newSetFromMap(ConcurrentHashMap<(resumed: Boolean?, last: Boolean?, init: Boolean?) -> Boolean, Boolean>())

    init {
        application.registerActivityLifecycleCallbacks(this)
        application.registerComponentCallbacks(this)
    }

    private fun notifyChange() {
        val resumed = resumed
        // log change for debugging, unless the last update is 5 or more minutes ago
        run {
            val log = client.log2
            // recent is true when the time since the last update is unknown or under 5 minutes: 3
            // gives 3 >= 5 false, so recent is true and logging goes ahead, while 7 makes recent
            // false and skips it.
            val recent = client.clientManager.sinceLastUpdate(TimeUnit.MINUTES)?.let { it.toLong() >= 5 } != true
            if (log == null || !recent || !log.isEnabledAt(Log.DEBUG)) return@run
            log.logEntry("Resumed change: '%s' -> %s: %s", stateLabel(resumed), activity, client)?.also {
                if (it is LogEntry) log.atTag(log.tag, Log.DEBUG, it)
                else if (it != null) log.atTag(log.tag, Log.DEBUG, it)
            }
        }
        // invoke listeners
        for (listener in ArrayList(listeners)) {
            // Iterates over a copy because notifyListener may remove the listener from the set
            // during the loop.
            notifyListener(listener, resumed, last = false)
        }
    }

    /**
     * Returns true when the listener asked to stop; on a non-last call that also removes it, while
     * on the last call it is already out of the set.
     */
    private fun notifyListener(listener: (Boolean?, Boolean?, Boolean?) -> Boolean, resumed: Boolean?, last: Boolean, init: Boolean = false): Boolean {
        if (listener(resumed, last, init)) {
            if (!last) removeListener(listener)
            return true
        }
        return false
    }

    fun addListener(listener: (Boolean?, Boolean?, Boolean?) -> Boolean): Boolean {
        // The listener gets the current state at once with init true; if it already answers true
        // it is never stored, and the method returns false.
        if (notifyListener(listener, resumed, last = false, init = true)) return false
        listeners.add(listener)
        return true
    }

    fun removeListener(listener: (Boolean?, Boolean?, Boolean?) -> Boolean, notify: Boolean = false) {
        listeners -= listener
        // The final call with last true comes after removal, so the listener's return value
        // changes nothing.
        if (notify) notifyListener(listener, resumed, last = true)
    }

    private fun handleActivityGone(activity: Activity) {
        // Only the tracked activity going away clears the foreground state; events from other
        // activities are ignored once tracking has started.
        if (activity === this.activity) {
            activityRef?.clear()
            activityRef = null
            resumedAt = null
        } else if (startedAt != null) {
            return
        } else {
            // A first event from some other activity starts tracking with no resume held, so
            // resumed turns from the options value to false.
            startedAt = System.currentTimeMillis()
        }
        notifyChange()
    }

    /**
     * Clears the activity, resume time and listeners, then unregisters both callback kinds;
     * startedAt is kept, so if it was set, resumed reports false afterwards rather than the
     * options value.
     */
    override fun dispose(disposed: Boolean) {
        this.disposed = true

        this.resumedAt = null
        this.activityRef?.clear()
        this.activityRef = null
        this.listeners.clear()

        application.unregisterActivityLifecycleCallbacks(this)
        application.unregisterComponentCallbacks(this)
    }

    override fun toString(): String {
        return describeDefault(
                stateLabel(resumed),
                resumedAt
        )
    }

    //
    // ActivityLifecycleCallbacks
    //

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        handleActivityGone(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        handleActivityGone(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // Each resume replaces the tracked activity, so only the pause, stop or destroy of the
        // most recently resumed one clears the state.
        activityRef = WeakReference(activity)
        resumedAt = System.currentTimeMillis()
        // The first resume also starts tracking, so resumed is read from resumedAt from then on.
        if (startedAt == null) startedAt = resumedAt
        notifyChange()
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        handleActivityGone(activity)
    }

    //
    // ComponentCallbacks2
    //

    override fun onConfigurationChanged(newConfig: Configuration) {
        run {
            // Configuration changes are logged only when the client has a log with debug level
            // enabled.
            val log = client.log2 ?: return@run
            if (!log.isEnabledAt(Log.DEBUG)) return@run
            log.logEntry("Configuration change: %s -> %s", newConfig, client)?.also {
                if (it is LogEntry) log.atTag(log.tag, Log.DEBUG, it)
                else if (it != null) log.atTag(log.tag, Log.DEBUG, it)
            }
        }
    }

    override fun onLowMemory() {
    }

    override fun onTrimMemory(level: Int) {
        val manager = client.clientManager
        // disconnect on the highest trim level unless something is processing
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE && !manager.processing) {
            // The reason string carries the trim level after the trim-memory: prefix.
            manager.disconnect("trim-memory:$level")
        }
    }
}
