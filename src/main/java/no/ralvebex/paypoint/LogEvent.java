package no.ralvebex.paypoint;

import java.util.EventObject;
import java.util.logging.Level;

/**
 * The LogEvent class carries a log message with its level and an optional throwable to the {@link LogListener}s
 */
final class LogEvent extends EventObject {
	private Level level;
	private Object message;
	private Throwable thrown;
	
	/**
	 * The throwable may be null when no exception belongs to the message.
	 */
	public LogEvent(Object source, Level level, Object message, Throwable thrown) {
		super(source);
		this.level = level;
		this.message = message;
		this.thrown = thrown;
	}
	
	public final Level getLevel() {
		return level;
	}
	
	public final Object getMessage() {
		return message;
	}
	
	public final Throwable getThrown() {
		return this.thrown;
	}
}
