/*
 * Status event of PayPointEvent type 1 holding a status type and its text. Texts for display,
 * approval-code input and yes/no input are passed through convToIso8859, while card info and ready
 * statuses are kept as given.
 */
package no.ralvebex.paypoint;

public class PayPointStatusEvent extends PayPointEvent {

	public static final int STATUS_DISPLAY = 1;
	public static final int STATUS_CARD_INFO = 2;
	public static final int STATUS_READY_FOR_TRANS = 3;
	public static final int STATUS_INPUT_APPROVAL_CODE = 4;
	public static final int STATUS_INPUT_YES_NO = 5;

	private int statusType;
	private String statusData;

	public PayPointStatusEvent(Object source, int statusType, String statusData) {
		super(source, 1);

		this.statusType = statusType;
		this.statusData = statusData;
		if ((statusType == PayPointStatusEvent.STATUS_DISPLAY) || (statusType == PayPointStatusEvent.STATUS_INPUT_APPROVAL_CODE) || (statusType == PayPointStatusEvent.STATUS_INPUT_YES_NO)) {
			this.statusData = convToIso8859(statusData);
		}
	}

	public String getStatusData() {
		return statusData;
	}

	public int getStatusType() {
		return statusType;
	}

}
