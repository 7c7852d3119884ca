package se.galdavel.epas.utils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Reuses reply events; get() always hands out an event in the reset state.
 */
public class NotificationEventPool {
	private static final Deque<ManualResetEvent> sFree = new ArrayDeque<>();

	public static synchronized ManualResetEvent get() {
		ManualResetEvent event = sFree.poll();
		if (event == null) {
			event = new ManualResetEvent(false);
		}
		// Reset on the way out, because a released event may still be set.
		event.reset();
		return event;
	}

	public static synchronized void release(ManualResetEvent event) {
		// Repeated releases are ignored, so one event is never handed to two callers from the
		// pool.
		if (event != null && !sFree.contains(event)) {
			sFree.push(event);
		}
	}
}
