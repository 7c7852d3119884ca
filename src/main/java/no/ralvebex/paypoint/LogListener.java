package no.ralvebex.paypoint;

import java.util.EventListener;

/**
 * The LogListener interface is used to listen for log instructions within this component
 */
interface LogListener extends EventListener {
	/**
	 * Notification event for logging purposes
	 *
	 * @param lEvent LogEvent with information about log line
	 */
	public abstract void onLogEvent(LogEvent lEvent);
}
