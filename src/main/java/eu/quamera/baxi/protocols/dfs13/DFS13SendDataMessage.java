/*
 * Wraps a DFS13 send-data frame (command byte 73) and classifies it by the two-byte code at the
 * start of its payload. Each constructor fills _data, _dataLength, _cmd and _usrMsgType inherited
 * from DFS13Message, from either a GUI command's text or raw bytes. The two public constructors
 * then derive _code from _data. Static helpers build outgoing frames: an error frame for a failed
 * host exchange, and a host-to-ITU frame that replaces a two-byte prefix with a fixed 10-byte
 * header. createDataFromITUToHostSendBuffer goes the other way: it sets HostSM's timeout and
 * returns the payload behind a two-byte length.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;
import java.util.Arrays;

public class DFS13SendDataMessage extends DFS13Message {

	/**
	 * Number of leading bytes in the send-data buffer before the variable data field; it equals
	 * the length of both static frame headers below.
	 */
	private static final int SEND_DATA_FIXED_FIELD_SIZE = 10;
	private static final int HEADER_SIZE = 1; //command byte 'I'

	/**
	 * Each constant holds the big-endian value of the first two payload bytes;
	 * getSendDataCodeEnumValue maps a value back to its constant and returns UNDEFINED for any
	 * value not listed, such as 0x313c.
	 */
	public static enum SendDataCode {

		 UNDEFINED(0x0000),
		 REPORTS_DATA_HEADER(0x3031),
		 REC_DATA_AMOUNTS(0x3032),
		 TURNOVER_DATA_AMOUNTS(0x3033),
		 X_REPORT_DATA_AMOUNTS(0x3034),
		 Z_REPORT_DATA_AMOUNTS(0x3035),
		 NOT_USED(0x3036),
		 INFO_FIELD(0x3037),
		 REQ_ENCR_CARD_NUM(0x3038),
		 ENCR_CARD_NUM(0x3039),
		 REQ_ENCR_CARD_NUM_AND_ISSUER_ID(0x303a),
		 ENCR_CARD_NUM_AND_ISSUER_ID(0x303b),
		 DATA_FROM_ITU_TO_HOST(0x3130),
		 DATA_FROM_HOST_TO_ITU(0x3131),
		 DATA_PARAMS_FROM_ITU_TO_ECR(0x3132),
		 DATA_PARAMS_FROM_ECR_TO_ITU(0x3133),
		 HOST_DISCONNECT(0x3134),
		 ERROR_CMD_FROM_ECR_TO_ITU(0x3135),
		 B2B_FROM_ECR_TO_HOST_VIA_ITU(0x3136),
		 B2B_FROM_HOST_TO_ECR(0x3137),
		 TOPUP_DATA_FROM_ITU_TO_ECR(0x3138),
		 TLD_REQUEST_FROM_ECR_TO_ITU(0x3139),
		 TLD_RESPONSE_FROM_ITU_TO_ECR(0x313a),
		 TLD_TERM_STAT_FROM_ITU_TO_ECR(0x313b),
		 //313c Not used
		 TERMINAL_READY(0x313d),
		 JSON_REQUEST_FROM_ECR_TO_ITU(0x313e),
		 JSON_RESPONSE_FROM_ITU_TO_ECR(0x313f),
		 JSON_REQUEST_PIN_BYPASS(0x3231);


		private int code;

		SendDataCode(int code) {
			this.code = code;
		}

		public int getValue() {
			return code;
		}

		/**
		 * Returns a label from the switch rather than name(); for JSON_REQUEST_PIN_BYPASS the
		 * label is JSON_REQUEST_PIN_BY_PASS, which valueOf would not accept.
		 */
		public static String toString(SendDataCode os) {
			String s = "UNKNOWN";
			switch(os) {
				case UNDEFINED: s = "UNDEFINED"; break;
				case REPORTS_DATA_HEADER: s = "REPORTS_DATA_HEADER"; break;
				case REC_DATA_AMOUNTS: s = "REC_DATA_AMOUNTS"; break;
				case TURNOVER_DATA_AMOUNTS: s = "TURNOVER_DATA_AMOUNTS"; break;
				case X_REPORT_DATA_AMOUNTS: s = "X_REPORT_DATA_AMOUNTS"; break;
				case Z_REPORT_DATA_AMOUNTS: s = "Z_REPORT_DATA_AMOUNTS"; break;
				case NOT_USED: s = "NOT_USED"; break;
				case INFO_FIELD: s = "INFO_FIELD"; break;
				case REQ_ENCR_CARD_NUM: s = "REQ_ENCR_CARD_NUM"; break;
				case ENCR_CARD_NUM: s = "ENCR_CARD_NUM"; break;
				case REQ_ENCR_CARD_NUM_AND_ISSUER_ID: s = "REQ_ENCR_CARD_NUM_AND_ISSUER_ID"; break;
				case ENCR_CARD_NUM_AND_ISSUER_ID: s = "ENCR_CARD_NUM_AND_ISSUER_ID"; break;
				case DATA_FROM_ITU_TO_HOST: s = "DATA_FROM_ITU_TO_HOST"; break;
				case DATA_FROM_HOST_TO_ITU: s = "DATA_FROM_HOST_TO_ITU"; break;
				case DATA_PARAMS_FROM_ITU_TO_ECR: s = "DATA_PARAMS_FROM_ITU_TO_ECR"; break;
				case DATA_PARAMS_FROM_ECR_TO_ITU: s = "DATA_PARAMS_FROM_ECR_TO_ITU"; break;
				case HOST_DISCONNECT: s = "HOST_DISCONNECT"; break;
				case ERROR_CMD_FROM_ECR_TO_ITU: s = "ERROR_CMD_FROM_ECR_TO_ITU"; break;
				case B2B_FROM_ECR_TO_HOST_VIA_ITU: s = "B2B_FROM_ECR_TO_HOST_VIA_ITU"; break;
				case B2B_FROM_HOST_TO_ECR: s = "B2B_FROM_HOST_TO_ECR"; break;
				case TOPUP_DATA_FROM_ITU_TO_ECR: s = "TOPUP_DATA_FROM_ITU_TO_ECR"; break;
				case TLD_REQUEST_FROM_ECR_TO_ITU: s = "TLD_REQUEST_FROM_ECR_TO_ITU"; break;
				case TLD_RESPONSE_FROM_ITU_TO_ECR: s = "TLD_RESPONSE_FROM_ITU_TO_ECR"; break;
				case TLD_TERM_STAT_FROM_ITU_TO_ECR: s = "TLD_TERM_STAT_FROM_ITU_TO_ECR"; break;
				case TERMINAL_READY: s = "TERMINAL_READY"; break;
				case JSON_REQUEST_FROM_ECR_TO_ITU: s = "JSON_REQUEST_FROM_ECR_TO_ITU"; break;
				case JSON_RESPONSE_FROM_ITU_TO_ECR: s = "JSON_RESPONSE_FROM_ITU_TO_ECR"; break;
				case JSON_REQUEST_PIN_BYPASS: s = "JSON_REQUEST_PIN_BY_PASS"; break;
				default: break;

			}
			return s;
		}

		public static SendDataCode getSendDataCodeEnumValue(int val) {
			// Tests the constants in order and returns the first match; UNDEFINED itself is never
			// tested, so 0x0000 and any unlisted value both end up at the final UNDEFINED.
			return (val == REPORTS_DATA_HEADER.getValue()) ? REPORTS_DATA_HEADER :
				(val == REC_DATA_AMOUNTS.getValue()) ? REC_DATA_AMOUNTS :
				(val == TURNOVER_DATA_AMOUNTS.getValue()) ? TURNOVER_DATA_AMOUNTS :
				(val == X_REPORT_DATA_AMOUNTS.getValue()) ? X_REPORT_DATA_AMOUNTS :
				(val == Z_REPORT_DATA_AMOUNTS.getValue()) ? Z_REPORT_DATA_AMOUNTS :
				(val == NOT_USED.getValue()) ? NOT_USED :
				(val == INFO_FIELD.getValue()) ? INFO_FIELD :
				(val == REQ_ENCR_CARD_NUM.getValue()) ? REQ_ENCR_CARD_NUM :
				(val == ENCR_CARD_NUM.getValue()) ? ENCR_CARD_NUM :
				(val == REQ_ENCR_CARD_NUM_AND_ISSUER_ID.getValue()) ? REQ_ENCR_CARD_NUM_AND_ISSUER_ID :
				(val == ENCR_CARD_NUM_AND_ISSUER_ID.getValue()) ? ENCR_CARD_NUM_AND_ISSUER_ID :
				(val == DATA_FROM_ITU_TO_HOST.getValue()) ? DATA_FROM_ITU_TO_HOST :
				(val == DATA_FROM_HOST_TO_ITU.getValue()) ? DATA_FROM_HOST_TO_ITU :
				(val == DATA_PARAMS_FROM_ITU_TO_ECR.getValue()) ? DATA_PARAMS_FROM_ITU_TO_ECR :
				(val == DATA_PARAMS_FROM_ECR_TO_ITU.getValue()) ? DATA_PARAMS_FROM_ECR_TO_ITU :
				(val == HOST_DISCONNECT.getValue()) ? HOST_DISCONNECT :
				(val == ERROR_CMD_FROM_ECR_TO_ITU.getValue()) ? ERROR_CMD_FROM_ECR_TO_ITU :
				(val == B2B_FROM_ECR_TO_HOST_VIA_ITU.getValue()) ? B2B_FROM_ECR_TO_HOST_VIA_ITU :
				(val == B2B_FROM_HOST_TO_ECR.getValue()) ? B2B_FROM_HOST_TO_ECR :
				(val == TOPUP_DATA_FROM_ITU_TO_ECR.getValue()) ? TOPUP_DATA_FROM_ITU_TO_ECR :
				(val == TLD_REQUEST_FROM_ECR_TO_ITU.getValue()) ? TLD_REQUEST_FROM_ECR_TO_ITU :
				(val == TLD_RESPONSE_FROM_ITU_TO_ECR.getValue()) ? TLD_RESPONSE_FROM_ITU_TO_ECR :
				(val == TLD_TERM_STAT_FROM_ITU_TO_ECR.getValue()) ? TLD_TERM_STAT_FROM_ITU_TO_ECR :
				(val == TERMINAL_READY.getValue()) ? TERMINAL_READY :
				(val == JSON_REQUEST_FROM_ECR_TO_ITU.getValue()) ? JSON_REQUEST_FROM_ECR_TO_ITU :
				(val == JSON_RESPONSE_FROM_ITU_TO_ECR.getValue()) ? JSON_RESPONSE_FROM_ITU_TO_ECR :
				(val == JSON_REQUEST_PIN_BYPASS.getValue()) ? JSON_REQUEST_PIN_BYPASS:
				UNDEFINED;
		}
	}

	/**
	 * Set from the payload's first two bytes by setSendDataCode, or taken as given by the
	 * package-private constructor.
	 */
	private SendDataCode _code;

	/**
	 * Fixed 10-byte prefix that createFromHostToITUSendDataFrame puts in front of host data.
	 */
	static byte[] hostToITUFrameHeader            = new byte[] {0x31,0x31,0x32,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
	/**
	 * Template for createErrorCommandFromECRToITUFrame, which copies it into a new array and then
	 * overwrites index 2 there, so this array is left unchanged.
	 */
	static byte[] errorCommandFromECRToITUFrameHeader = new byte[] {0x31,0x35,0x32,0x30,0x30,0x30,0x30,0x30,0x30,0x30};

	public DFS13SendDataMessage(GuiCommand guiCmd)
	{
		super(Message.Type.DFS_13_FRAME);
		_GuiCmd = guiCmd;
		// Each character of the GUI data becomes one byte; setSendDataCode below needs at least
		// two of them, or reading _data[1] throws ArrayIndexOutOfBoundsException.
		_data = Conversions.charArr2ByteArr(_GuiCmd.getData().toCharArray(),_GuiCmd.getData().length());
		_dataLength = _data.length;
		_usrMsgType = Message.UsrMsgType.SEND_DATA;
		setSendDataCode();
		_cmd = 73;
	}

	public DFS13SendDataMessage(byte[] byteArray, int len)
	{
        super(Message.Type.DFS_13_FRAME);
		_dataLength = len;
		_data = new byte[_dataLength];
		_cmd = 73;
		// Copies the first len bytes so the message does not share the caller's buffer; len must
		// not exceed byteArray.length.
		System.arraycopy(byteArray, 0, _data, 0, len);
		setSendDataCode();
		_usrMsgType = Message.UsrMsgType.SEND_DATA;
		_GuiCmd  = null;
	}

	/**
	 * Used when the code is already known: _code is set directly and the payload is not parsed, so
	 * the payload may be shorter than two bytes.
	 */
	DFS13SendDataMessage(SendDataCode code, byte[] byteArray, int len)
	{
        super(Message.Type.DFS_13_FRAME);
		_code = code;
		_dataLength = len;
		_data = new byte[_dataLength];
		_cmd = 73;
		_usrMsgType = Message.UsrMsgType.SEND_DATA;
		System.arraycopy(byteArray, 0, _data, 0, len);
		_GuiCmd  = null;
	}

	private void setSendDataCode() {
		byte[] sendDataCode = new byte[2];
		sendDataCode[0] = _data[0];
		sendDataCode[1] = _data[1];
		// Masking keeps bytes above 0x7F from sign-extending before the big-endian combine; for
		// example 0x31 then 0x30 give 0x3130, which maps to DATA_FROM_ITU_TO_HOST.
		int val = ( (sendDataCode[0] & 0xFF) << 8) + (sendDataCode[1] & 0xFF);
		_code = SendDataCode.getSendDataCodeEnumValue(val);
	}

	public byte[] getDataFieldInSendDataBuffer()
	{
		byte[] retVal = null;
		// Returns null when nothing follows the fixed field; a 14-byte buffer yields the 4 bytes
		// at indices 10 to 13.
		if ( _dataLength > SEND_DATA_FIXED_FIELD_SIZE) {
			int dataFieldLen = _dataLength-SEND_DATA_FIXED_FIELD_SIZE;
			retVal = new byte[dataFieldLen];
			System.arraycopy(_data, SEND_DATA_FIXED_FIELD_SIZE, retVal, 0, dataFieldLen);
		}
		return retVal;
	}

	@Override
	public String getReceivedData()
	{
		// Turns the raw bytes into characters via Conversions, then round-trips through
		// ISO-8859-1, so characters up to 0xFF are kept and any above become '?'.
		return new String(new String(Conversions.byteArr2CharArr(_data, _dataLength)).getBytes(Charset.forName("ISO-8859-1")), Charset.forName("ISO-8859-1"));
	}

	@Override
	public byte[] getByteArray()
	{
		// The outgoing frame is the command byte followed by the unchanged payload, so it is one
		// byte longer than _dataLength.
		byte[] dataFrame = new byte[HEADER_SIZE+_dataLength];
		dataFrame[0] = 73;
		System.arraycopy(_data, 0, dataFrame,HEADER_SIZE, _dataLength);
		return dataFrame;
	}

	public SendDataCode getSendDataCode() {
		return _code;
	}

	// Builds an error frame: header with the error code at index 2, followed by the message text.
	public static byte[] createErrorCommandFromECRToITUFrame(ControlCommand.EnCommand cmd) {
		String errMsg;
		int ecErrorCode = 0;

		switch (cmd) {
			case HOST_CONNECT_FAILED:
				errMsg = "Oppkobling feilet";
				ecErrorCode = 0x30;
				break;
			case HOST_NO_RESPONSE:
				errMsg = "Mottak tidsavbrudd";
				ecErrorCode = 0x31;
				break;
			case HOST_SEND_FAIL:
				errMsg = "Sending feilet";
				ecErrorCode = 0x32;
				break;
			default:
				errMsg = "Sending feilet 2";
				ecErrorCode = 0x32;
		}

		// The extra byte leaves index 10, between header and text, at zero. For HOST_NO_RESPONSE
		// the frame is 29 bytes: the header with 0x31 at index 2, a zero at index 10, and the
		// 18-character text from index 11.
		byte[] p = new byte[1+errorCommandFromECRToITUFrameHeader.length+errMsg.length()];
		byte[] pmsg;

		System.arraycopy(errorCommandFromECRToITUFrameHeader, 0, p, 0, errorCommandFromECRToITUFrameHeader.length);
		p[2] = (byte) ecErrorCode;
		// errMsg.length() serves as the byte count, which matches because every message text here
		// is plain ASCII.
		pmsg = Conversions.charArr2ByteArr(new String(errMsg.getBytes(), Charset.forName("ISO-8859-1")).toCharArray(),errMsg.length());
		System.arraycopy(pmsg, 0, p, errorCommandFromECRToITUFrameHeader.length+1, errMsg.length());

		return p;
	}

	public static byte[] createFromHostToITUSendDataFrame(byte[] dataFrameFromHost, int dataFrameLength) {
		// Drops the first two bytes of the host frame and puts the 10-byte header in their place,
		// so a 7-byte host frame gives a 15-byte result; dataFrameLength must be at least 2.
		byte[] p = new byte[hostToITUFrameHeader.length+dataFrameLength-2];
		System.arraycopy(hostToITUFrameHeader, 0, p, 0, hostToITUFrameHeader.length);
		System.arraycopy(dataFrameFromHost, 2, p, hostToITUFrameHeader.length, dataFrameLength-2);
		return p;
	}

	public byte[] createDataFromITUToHostSendBuffer() {
		// Returns null unless this is a DATA_FROM_ITU_TO_HOST message of at least 15 bytes, the
		// fixed part in front of the host payload.
		if (getSendDataCode() != SendDataCode.DATA_FROM_ITU_TO_HOST) {
			return null;
		}
		if (getData() == null || getData().length < 15) {
			return null;
		}

      //Host timeout in seconds is read from bytes 9..11; falls back to 60 s.
      try{
                  byte[] timeout = Arrays.copyOfRange(getData(), 9, 12);
                  // The three bytes are parsed as decimal seconds, so "045" sets 45000 ms. The
                  // setting lives on HostSM, not on this message, and a NumberFormatException from
                  // non-digits lands in the catch.
                  HostSM.setTimeoutInMilliSeconds(Integer.valueOf((new String(timeout, Charset.forName("UTF-8")))) * 1000);
      }catch(Exception e){
                  HostSM.setTimeoutInMilliSeconds(60*1000);
      }

		int len = getData().length-15;
		byte[] buf = new byte[len+2];

		// Writes a big-endian length prefix, then everything from index 15; a 300-byte buffer
		// gives len 285 (0x011D), so buf starts 0x01 0x1D and is 287 bytes long.
		buf[0] = (byte) (len >> 8);
		buf[1] = (byte) (len & 0xff);
		System.arraycopy(getData(), 15, buf, 2, len);

		return buf;
	}
}
