package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

/**
 * This class represents a local mode message of the DFS interface.
 * @see DFS13Message
 * **/
public class DFS13LocalModeMessage extends DFS13Message {

	/**
	 * Text view of _data, built once in the constructor; field getters read it.
	 */
	String _dataString = null;
	/**
	 * Fields split on ';', or null when the data has none; every element getter then returns "".
	 */
	String[] _tokens = null;
	EnLMMessageTemplate lmt =  EnLMMessageTemplate.NOT_USED;
	
	public enum EnLMMessageTemplate
	{
		NOT_USED(0), 
		SIMPLE_ACCEPTED_NO_UPDATE_ACC(1), 
		SIMPLE_ACCEPTED_UPDATE_ACC(2), 
		SIMPLE_REJECTED(3),
		SIMPLE_UNKNOWN(4); 
		
		private int code;
		private EnLMMessageTemplate (int code) {this.code = code;}
		public int getValue() { return code; }
		public String getString(EnLMMessageTemplate clsEnum) 
		{
			String retVal = "NOT_USED";
			
			switch (clsEnum)
			{
				case SIMPLE_ACCEPTED_NO_UPDATE_ACC:		retVal = "SIMPLE_ACCEPTED_NO_UPDATE_ACC"; break;
				case SIMPLE_ACCEPTED_UPDATE_ACC:		retVal = "SIMPLE_ACCEPTED_UPDATE_ACC"; break;
				case SIMPLE_REJECTED:					retVal = "SIMPLE_REJECTED"; break;
				case SIMPLE_UNKNOWN:					retVal = "SIMPLE_UNKNOWN"; break;
				case NOT_USED:
				default:								retVal = "NOT_USED"; break;
			}
			
			return retVal;
		}
	}
	
	/** 
	 * Creates a simple local mode response from a template.
	 * @param enLMMessageTemplate the template of the response
	 */
	public DFS13LocalModeMessage(EnLMMessageTemplate enLMMessageTemplate) {
		super(Message.Type.DFS_13_FRAME);
		lmt = enLMMessageTemplate;

		// Each template is three bytes: command 'D', a status byte and an account-update byte;
		// getLMResult reads bytes 1 and 2 back.
		if (lmt == EnLMMessageTemplate.SIMPLE_ACCEPTED_NO_UPDATE_ACC) 
		{
			_data = new byte[]{(byte)'D', (byte)' ', (byte)'0'};
		}
		else if (lmt == EnLMMessageTemplate.SIMPLE_ACCEPTED_UPDATE_ACC) 
		{
			_data = new byte[]{(byte)'D', (byte)' ', (byte)' '};
		}
		else if (lmt == EnLMMessageTemplate.SIMPLE_REJECTED) 
		{
			_data = new byte[]{(byte)'D', (byte)'!', (byte)'0'};
		}
		else if (lmt == EnLMMessageTemplate.SIMPLE_UNKNOWN) 
		{
			_data = new byte[]{(byte)'D', (byte)')', (byte)'0'};
		}
		else 
		{
			// For NOT_USED, _data is never assigned here and _dataLength falls through to 0.
			NetsError.getInstance().fatal("enLMMessageTemplate: unknown type");			
		}
		
		if(_data != null)
		{
			_dataLength = _data.length;
			String tempString = new String(Conversions.byteArr2CharArr(_data, _dataLength));
			_dataString = new String(tempString.getBytes(), Charset.forName("ISO-8859-1"));
		}
		else
			_dataLength = 0;
		
		_usrMsgType = Message.UsrMsgType.LOCAL_MODE;
		_cmd = (byte) 'D';
	}

	/**
	 * Takes the first len bytes of msg; len must not exceed msg.length or arraycopy throws.
	 */
	public DFS13LocalModeMessage(byte[] msg, int len) {
		super(Message.Type.DFS_13_FRAME);
		lmt = EnLMMessageTemplate.NOT_USED;
		
		_dataLength = len;
		_data = new byte[_dataLength];
		System.arraycopy(msg, 0, _data, 0, _dataLength);
		
		String tempString = new String(Conversions.byteArr2CharArr(_data, _dataLength));
		_dataString = new String(tempString.getBytes(Charset.forName("ISO-8859-1")), Charset.forName("ISO-8859-1"));
		if (_dataString.indexOf(';') != -1) 
		{
			// The limit of 50 keeps trailing empty fields, so positions 0..28 stay aligned even
			// when the last fields are blank.
			_tokens = _dataString.split(";", 50);
		}
		_usrMsgType = Message.UsrMsgType.LOCAL_MODE;
		_cmd 		= (byte)'D';
	}	
		
	/**
	 * Returns the local mode processing result code: 0 not determined,
	 * 1 accepted, 2 rejected, 3 when the verification method is 3,
	 * 99 unknown transaction result.
	 */
	@Override
	public int getLMResult() {
		int retVal = 0;
		
		// SIMPLE_UNKNOWN comes first because template messages have no tokens, so the checks below
		// cannot tell it apart.
		if (lmt == EnLMMessageTemplate.SIMPLE_UNKNOWN) 
		{
			retVal = 99;
		}
		else
		{
			// Verification method 3 takes precedence over the status bytes.
			if (getLMVerificationMethod() == 3) 
			{
				retVal = 3;
			}
			else if ((0x20 == _data[1]) && ((0x30 == _data[2]) || (0x20 == _data[2])))
			{
				retVal = 1;
			}
			else if ((0x20 != _data[1]) || (0x21 == _data[2]))
			{
				retVal = 2;
			}			
		}		
		
		return retVal;
	}

	/**
	 * Returns the result data as a string.
	 */
	@Override
	public String getLMResultData() {
		return _dataString;
	}

	/**
	 * Returns ACC updated/not updated. 
	 */
	@Override
	public int getLMAckUpdate() {
		// Needs at least three data bytes, otherwise this throws.
		return (int) _data[2] & 0xFF; // 0x30 = not updated, 0x20 = updated
	}

	/**
	 * Returns the issuer number or 0 if not identified. Possible values: 00–99. 
	 */
	@Override
	public int getLMIssuer() {
		int retVal = 0;
		
		// Issuer is the two characters at positions 3-4, e.g. "D 012..." gives 12; a ';' in either
		// place means none is present.
		if(_dataString!=null && _dataString.length() >= 5 && (_dataString.charAt(3) != ';') && _dataString.charAt(4) != ';')
		{
			try 
			{
				retVal = Integer.parseInt(_dataString.substring(3, 5));
			} catch (RuntimeException e) 
			{
				BaxiDebug.Print(e.getStackTrace().toString());
			}
		}
		return retVal;
	}

	/**
	 * Truncated PAN 
	 */
	@Override
	public String getLMTruncatedPan() {
		if (_tokens == null) {
			return "";
		}

		// Token 0 starts with the 5-character header (command, two status bytes, issuer), so the
		// PAN is whatever follows it.
		return _tokens[0].length() > 5 ? _tokens[0].substring(5) : "";
	}

	/**
	 * Time stamp
	 */
	@Override
	public String getLMTimeStamp() {
		return getElement(1);
	}

	/**
	 * Verification method */
	@Override
	public int getLMVerificationMethod() {
		try {
			// An empty element (no tokens, or too few) also throws NumberFormatException, so a
			// missing field gives -1 as well.
			return Integer.valueOf(getElement(2));
		} catch (NumberFormatException e) {
			return -1; // special number when there are no elements
		}
	}

	/**
	 * Session number 
	 */
	@Override
	public String getLMSessionNumber() {
		return getElement(3);
	}

	/**
	 * STAN/auth code
	 */
	@Override
	public String getLMStanAuth() {
		return getElement(4);
	}

	/**
	 * Sequence number 
	 */
	@Override
	public String getLMSequenceNumber() {
		return getElement(5);
	}

	/**
	 * Returns the total amount, or 0 if missing or not a number.
	 */
	@Override
	public int getLMTotalAmount() {
		// An empty field is skipped on purpose; a non-numeric or overflowing value is logged and
		// gives 0.
		if (getElement(6).length() > 0) {
			try {
				return Integer.parseInt(getElement(6));
			} catch (RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}

		}
		return 0;
	}

	/**
	 * Returns the rejection source, or 0 if missing or not a number.
	 */
	@Override
	public int getLMRejectionSource() {
		if (getElement(7).length() > 0) {
			try {
				return Integer.parseInt(getElement(7));
			} catch (RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}

		}
		return 0;
	}

	/**
	 * Returns the terminal rejection reason
	 */
	@Override
	public String getLMRejectionReason() {
		return getElement(8);
	}

	/**
	 * Returns the tip amount, or 0 if missing or not a number.
	 */
	@Override
	public int getLMTipAmount() {
		if (getElement(9).length() > 0) {
			try {
				return Integer.parseInt(getElement(9));
			} catch (RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}

		}
		return 0;
	}

	/**
	 * Returns the surcharge amount, or 0 if missing or not a number.
	 */
	@Override
	public int getLMSurchargeAmount() {
		if (getElement(10).length() > 0) {
			try {
				return Integer.parseInt(getElement(10));
			} catch (RuntimeException e) {
				BaxiDebug.Print(e.getStackTrace().toString());
			}
		}
		return 0;
	}

	/**
	 * Returns Terminal ID 
	 */
	@Override
	public String getLM_TerminalID() {
		return getElement(11);
	}

	/**
	 * Returns Acquirer Merchant ID 
	 */
	@Override
	public String getLM_AcquirerMerchantID() {
		return getElement(12);
	}

	/**
	 * Returns Card Issuer Name 
	 */
	@Override
	public String getLM_CardIssuerName() {
		return getElement(13);
	}

	/**
	 * Returns Response Code 
	 */
	@Override
	public String getLM_ResponseCode() {
		return getElement(14);
	}

	/**
	 * Returns TCC 
	 */
	@Override
	public String getLM_TCC() {
		return getElement(15);
	}

	/**
	 * Returns AID 
	 */
	@Override
	public String getLM_AID() {
		return getElement(16);
	}

	/**
	 * Returns TVR 
	 */
	@Override
	public String getLM_TVR() {
		return getElement(17);
	}

	/**
	 * Returns TSI 
	 */
	@Override
	public String getLM_TSI() {
		return getElement(18);
	}

	/**
	 * Returns ATC 
	 */
	@Override
	public String getLM_ATC() {
		return getElement(19);
	}

	/**
	 * Returns AED 
	 */
	@Override
	public String getLM_AED() {
		return getElement(20);
	}

	/**
	 * Returns IAC 
	 */
	@Override
	public String getLM_IAC() {
		return getElement(21);
	}

	/**
	 * Returns Organisation Number 
	 */
	@Override
	public String getLM_OrganisationNumber() {
		return getElement(22);
	}

	/**
	 * Returns Bank Agent 
	 */
	@Override
	public String getLM_BankAgent() {
		return getElement(23);
	}

	/**
	 * Returns Encrypted PAN 
	 */
	@Override
	public String getLM_EncryptedPAN() {
		return getElement(24);
	}

	/**
	 * Returns Account Type 
	 */
	@Override
	public String getLM_AccountType() {
		return getElement(25);
	}

	/**
	 * Returns Optional Data 
	 */
	@Override
	public String getLM_OptionalData() {
		return getElement(26);
	}

	/**
	 * Returns XZ Counter 
	 */
	@Override
	public String getLM_XZCounter() {
		return getElement(27);
	}

	/**
	 * Returns Transaction Type 
	 */
	@Override
	public String getLM_TransactionType() {
		return getElement(28);
	}

	/**
	 * Position 0 is the header token; a position past the end gives "" rather than throwing.
	 */
	private String getElement(int elemPos) {
		if (_tokens == null) {
			return "";
		}
		if (elemPos < _tokens.length)
			return _tokens[elemPos];
		return "";
	}
}
