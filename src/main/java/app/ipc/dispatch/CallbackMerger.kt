/*
 * Merge function for a map of timed callback entries: the result holds this merger's callback and
 * no Runnable, takes its time from the added entry, and falls back to the existing payload key
 * when none was given.
 */
package app.ipc.dispatch

import app.util.PointInTime
import java.util.function.BiFunction

internal class CallbackMerger(private val callback: RequestCallback, private val payloadKey: String?): BiFunction<PointInTime<Triple<RequestCallback, Runnable?, String?>?>, PointInTime<Triple<RequestCallback, Runnable?, String?>?>, PointInTime<Triple<RequestCallback, Runnable?, String?>?>?> {
    override fun apply(
        existing: PointInTime<Triple<RequestCallback, Runnable?, String?>?>,
        added: PointInTime<Triple<RequestCallback, Runnable?, String?>?>,
    ): PointInTime<Triple<RequestCallback, Runnable?, String?>?>? {
        return PointInTime.withTimeOf(Triple(callback, null, payloadKey
            ?: existing.rawValue()?.third), added)
    }
}
