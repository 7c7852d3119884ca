package no.ralvebex.paypoint;

import java.util.EventObject;

/**
 * Base class for PayPointEvents.
 * 
 * 
 */
public class PayPointEvent extends EventObject {
	/**
	 * Status event ID.
	 */
	public static final int STATUS_EVENT = 1;
	/**
	 * Result event ID.
	 */
	public static final int RESULT_EVENT = 2;
	private int eventType;

	/**
	 * Construct a PayPonintEvent.
	 * @param source Object emitting the event.
	 * @param eventType ID of the event type, used to distinguish status events from 
	 * 					result events.
	 */
	public PayPointEvent(Object source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	/**
	 * Fetch an integer describing the type of event.
	 * 
	 * @return STATUS_EVENT or RESULT_EVENT
	 */
	public int getEventType() {
		return eventType;
	}

	/**
	 * Maps the bracket, brace and pipe characters onto Danish and Norwegian letters in ISO-8859-1:
	 * { becomes æ, | becomes ø, } becomes å, [ becomes Æ, \ becomes Ø, and ] becomes Å.
	 */
	protected String convToIso8859(String input) {
		return input.replace('{', (char) 0xE6).replace('|', (char) 0xF8)
				.replace('}', (char) 0xE5).replace('[', (char) 0xC6)
				.replace('\\', (char) 0xD8).replace(']', (char) 0xC5);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The cast below assumes STATUS_EVENT is used only by PayPointStatusEvent and RESULT_EVENT
		// only by PayPointResultEvent; any other subclass with these types throws
		// ClassCastException.
		int eventType = getEventType();
		if (eventType == STATUS_EVENT) {
			PayPointStatusEvent status = (PayPointStatusEvent) this;
			// Status types: 1 is display text, 2 is card information, and 3 is ready state, where
			// only "1" means ready. Other types produce an empty string.
			if (status.getStatusType() == 1) // display message
				builder.append(status.getStatusData() + "\n");
			else if (status.getStatusType() == 2) // card information
				builder.append("Card info:\n" + status.getStatusData() + "\n");
			else if (status.getStatusType() == 3) { // terminal ready state
				if (status.getStatusData().compareTo("1") == 0)
					builder.append("Terminal ready for trans\n");
				else
					builder.append("Terminal not ready for trans\n");
			}
		} else if (eventType == RESULT_EVENT) {
			PayPointResultEvent result = (PayPointResultEvent) this;
			builder.append(result.getNormalPrint());
			if (result.getSignaturePrint() != null)
				builder.append("\n" + result.getSignaturePrint());
			builder.append("Result:        " + (int) result.getResult()
					+ "\nAccumulator:   " + (int) result.getAccumulator()
					+ "\nIssuer:        " + (int) result.getIssuerId());
			// getLocalModeData() must not be null here, or compareTo throws.
			if (result.getLocalModeData().compareTo("") != 0) {
				builder.append("\nData:          " + result.getLocalModeData()
						+ "\n");
			}
			// Report fields are printed only for result 0x20 with accumulator 0x30.
			if ((result.getResult() == 0x20) && (result.getAccumulator() == 0x30)) {
				if (result.getReportHeader().compareTo("")!=0)
				    builder.append("\nHeader:        "	+ result.getReportHeader());
				if (result.isReportDataAvaliable())
					builder.append("\nReport data:   " + result.getReportData());
				if (result.isExtendedReportDataAvaliable())
					builder.append("\nExtended data: " + result.getExtendedReportData());
			}
		}
		return builder.toString();
	}

}
