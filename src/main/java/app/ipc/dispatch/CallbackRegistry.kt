/*
 * Tracks pending request callbacks per remote binder, keyed by Counter, each stamped with a
 * PointInTime. Entries are added by schedule, which also posts a delayed timeout Runnable through
 * the host. A reply removes its entry through take or removeCall, which also cancels that
 * Runnable. Timeouts, dead binders, unregister and failAll end the remaining entries. The host's
 * removeCallback is called whenever an entry that still holds a Runnable is dropped.
 */
package app.ipc.dispatch

import android.os.IBinder
import android.os.Messenger
import app.util.PointInTime
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

internal class CallbackRegistry(private val host: MessengerClient) {
    /**
     * A binder's inner map is removed once it becomes empty, so isIdle is true exactly when no
     * entries are pending.
     */
    private val callbacks=
        WeakHashMap<IBinder,ConcurrentHashMap<Counter, PointInTime<Triple<RequestCallback,Runnable?,String?>?>>>()

    private fun register(messenger: Messenger?,key: Counter,callback: RequestCallback,payloadKey: String?,r: Runnable?,)
    {
        messenger?.binder?.apply {
            val map=callbacks[this]?: ConcurrentHashMap<Counter, PointInTime<Triple<RequestCallback,Runnable?,String?>?>>().also {
                callbacks[this]=it
            }

            // Without a Runnable, an existing entry is merged by CallbackMerger, which keeps the
            // old payload key when the new one is null. With a Runnable, the old entry is replaced
            // outright.
            if(r==null) {
                map.merge(key, PointInTime.ofNow(Triple(callback,null,payloadKey)), CallbackMerger(callback, payloadKey))

            } else {
                map[key]= PointInTime.ofNow(Triple(callback,r,payloadKey))
            }
        }
    }

    fun take(
        messenger: Messenger?,
        key: Counter,
    ): PointInTime<Triple<RequestCallback,Runnable?,String?>?> {
        val binder=messenger?.binder?:return PointInTime.of()
        // When the binder has died, all of its entries are dropped and their Runnables cancelled,
        // and nothing is returned for this key.
        if(!binder.isBinderAlive) {
            unregister(messenger)
            return PointInTime.of()
        }

        val map=callbacks[binder]?: return PointInTime.of()
        val entry=map.remove(key)
        if(map.isEmpty()) {
            callbacks.remove(binder)
        }

        if(entry==null) {
            return PointInTime.of()
        }

        val (cb,r,payloadKey)=entry.rawValue()?:return PointInTime.of()
        if(r!=null) {
            host.removeCallback(r)
        }

        // The timeout Runnable has already been cancelled, so the returned triple holds null in
        // its place but keeps the entry's original time.
        return PointInTime.withTimeOf(Triple(cb,null,payloadKey),entry)?: PointInTime.of()
    }

    /**
     * The return value counts every entry. Callbacks are invoked only for entries whose time has
     * occurred and whose value is non-null. The whole registry is then cleared, even for entries
     * that were not invoked.
     */
    public fun failAll(cause: RequestException): Int {
        if(!callbacks.isEmpty()) {
            var total=0
            for(it in callbacks.keys) {
                val map=callbacks[it]
                if(map!=null) {
                    total+=map.size
                    for(cb in map.values) {
                        val valid=cb.hasOccurred()
                        val triple=cb.value
                        if(valid&&triple!=null) {
                            val (c,r)=triple
                            if(r!=null) {
                                host.removeCallback(r)
                            }

                            c(host,null,cause)
                        }
                    }
                }
            }

            callbacks.clear()
            return total
        }

        return 0
    }

    public fun unregister(messenger: Messenger?): Int {
        // Entries are dropped and their Runnables cancelled, but no callback is invoked. The
        // return value is the number of entries dropped.
        val map=callbacks.remove(messenger?.binder)
        if(map!=null) {
            val i=map.size
            for(rr in map.values) {
                rr.rawValue()?.second?.let(host::removeCallback)
            }

            return i
        }
        return 0
    }

    public fun removeCall(state: IpcMessage): PointInTime<RequestCallback?> {
        val entry=take(state.replyTo, state.counter)
        return PointInTime.withTimeOf(entry.rawValue()?.first,entry)
    }

    public fun schedule(messenger: Messenger?,state: IpcMessage,delay: Long,callback: RequestCallback) {
        val key=state.counter
        // postDelayed runs as an argument, so the timeout is posted before the entry is
        // registered. When it fires, the callback gets a ProgressException only if take still
        // finds the entry, meaning no reply removed it first.
        register(messenger,key,callback,state.payload, host.postDelayed(delay, "?${state.id}:${state.counter}") {
            if(take(messenger,key).hasOccurred()) {
                callback(host,null, ProgressException(state,delay))
            }
        })
    }

    public val isIdle: Boolean
        get()= callbacks.isEmpty()

    override fun toString(): String {
        return callbacks.toString()
    }
}
