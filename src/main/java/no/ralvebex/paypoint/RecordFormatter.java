package no.ralvebex.paypoint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A {@link Formatter Formatter} that writes each log record as one line with time stamp, padded level and message,
 * followed by the stack traces of any thrown exception and its causes.
 */
final class RecordFormatter extends Formatter {
	
	@Override
	public final String format(final LogRecord record) {
		// A new SimpleDateFormat is built per call because the class is not thread safe; sharing
		// one instance across logging threads could garble time stamps.
		final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		
		String level = record.getLevel().toString();
		
		Throwable thrown = record.getThrown();
		
		// Pads the level name to seven characters, the length of "WARNING", so messages line up;
		// longer names are left as they are.
		while (level.length() < 7) {
			level += " ";
		}
		
		String message = (new StringBuilder()).append(dateFormat.format(new Date(record.getMillis()))) //
				.append(" ").append(level) //
				.append(" ").append(record.getMessage()).append("\r\n") //
				.toString();
		
		while (thrown != null) {
			message = (new StringBuilder()).append(message).append(thrown.toString()).append("\r\n") //
					.toString();
			
			StackTraceElement[] trace = thrown.getStackTrace();
			
			for (int i = 0, length = trace.length; i < length; i++) {
				message = (new StringBuilder()).append(message).append("\tat ") //
						.append(trace[i].toString()).append("\r\n") //
						.toString();
			}

			thrown = thrown.getCause();
			
			// The prefix is appended only when another cause follows, so the last trace in the
			// chain ends with a plain line break.
			if (thrown != null) {
				message = message + "Caused by: ";
			}
		}
		
		return message;
	}
}
