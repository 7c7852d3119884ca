package no.ralvebex.paypoint;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * An abstract class containing general and serial port specific functions like <code>open</code> and <code>write</code>
 */
abstract class PortHandler {
	
	private ArrayList<PortEventListener> eventListeners = new ArrayList<PortEventListener>();
	private ArrayList<LogListener> logListeners = new ArrayList<LogListener>();
	
	/**
	 * Adds a {@link PortEventListener} <code>listener</code> to the list of registered {@link PortEventListener}
	 * @param listener the listener to add
	 * @return <code>true</code> if adding was successful, else <code>false</code>
	 */
	final boolean addEventListener(final PortEventListener listener) {
		// A listener already registered is not added again, so each event reaches it once.
		if (!eventListeners.contains(listener)) {
			return eventListeners.add(listener);
		}
		
		return false;
	}
	
	/**
	 * Fires the {@link PortEvent} <code> event</code> to all registered {@link PortEventListener}
	 * @param event the event to fire
	 */
	final void fireEvent(final PortEvent event) {
		// Listeners are called in the order they were added, on the calling thread; adding a
		// listener during a fire would fail the iteration.
		for (PortEventListener listener : eventListeners) {
			listener.onPortEvent(event);
		}
	}
	
	/**
	 * Adds a {@link LogListener} <code>listener</code> to the list of registered {@link LogListener}
	 * @param listener the listener to add
	 * @return <code>true</code> if adding was successful, else <code>false</code>
	 */
	final boolean addLogListener(final LogListener listener) {
		if (!logListeners.contains(listener)) {
			return logListeners.add(listener);
		}
		
		return false;
	}
	
	/**
	 * Fires the {@link LogEvent} <code> event</code> to all registered {@link LogListener}
	 * @param event the event to fire
	 */
	private void fireLogEvent(final LogEvent event) {
		// The list is not synchronized, so listeners should be added before events or log calls
		// come from other threads.
		for (LogListener listener : logListeners) {
			listener.onLogEvent(event);
		}
	}
	
	/**
	 * Logs <code>message</code> to all registered {@link LogListener}, together with the {@link Throwable} <code>t</code> at
	 * the {@link Level} <code>level</code>
	 * <br /><b>Note:</b> that the {@link Throwable} <code>t</code> may be <code>null</code>
	 * @param level the level of the log
	 * @param message the message to log
	 * @param t the throwable to log
	 */
	final void log(final Level level, final Object message, final Throwable t) {
		fireLogEvent(new LogEvent(this, level, message, t));
	}
	
	/**
	 * Logs <code>message</code> to all registered {@link LogListener}, together with no {@link Throwable} at
	 * the {@link Level} <code>level</code>
	 * @param level the level of the log
	 * @param message the message to log
	 */
	final void log(final Level level, final Object message) {
		fireLogEvent(new LogEvent(this, level, message, null));
	}
	
	/**
	 * Subclasses need a public no-argument constructor, because PortHandlerFactory creates them by
	 * reflection.
	 */
	abstract boolean close();
	abstract int read(byte[] b, int offset, int length);
	abstract boolean open(final PortSettings portSettings) throws ComNotInitialisedException;
	abstract boolean write(byte[] buff, int length);
	abstract boolean reloadDriver();
}
