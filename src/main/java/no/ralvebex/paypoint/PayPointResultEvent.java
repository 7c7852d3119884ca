/*
 * Builds a result event of PayPointEvent type 2 from the parts of a terminal response. init splits
 * receipt text into a normal part and a signature part, derives an issuer id from the local mode
 * text, and parses that text with ResponseParser into fields. It then decodes the E1 tokens found
 * in field 15. Null optional texts become empty strings, while a parse failure leaves the field
 * list null, which the field getters report as null or -1.
 */
package no.ralvebex.paypoint;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PayPointResultEvent extends PayPointEvent {

	private String normalPrint;
	private String signaturePrint;
	private byte result;
	private byte accumulator;
	private byte issuerId;
	private String reportHeader;
	private String reportData;
	private String vasData;
	private String localModeData;
	private String extendedReportData;
	/**
	 * Starts empty; init replaces it with the parsed fields, or with null if parsing throws.
	 */
	private List<String> localModeFields = new ArrayList<>();
	/**
	 * Stays null unless field 15 starts with "E1".
	 */
	private List<Token> tokens;

	/**
	 * Same as the other constructor with vasData null, which init turns into an empty string.
	 */
	public PayPointResultEvent(Object source, byte result, byte accumulator, String print, String localMode, boolean referenceSign, String header, String reportData, String extendedReportData, Charset frameCharset) {
		super(source, 2);
		init(result, accumulator, print, localMode, referenceSign, header, reportData, extendedReportData, null, frameCharset);
	}

	public PayPointResultEvent(Object source, byte result, byte accumulator, String print, String localMode, boolean referenceSign, String header, String reportData, String extendedReportData, String vasData, Charset frameCharset) {
		super(source, 2);
		init(result, accumulator, print, localMode, referenceSign, header, reportData, extendedReportData, vasData, frameCharset);
	}

	public static final byte RESULT_OK = 0x20;
	public static final byte RESULT_REJECTED = 0x21;
	public static final byte ACCU_NONE = 0x30;
	public static final byte ACCU_APPROVED_ONLINE = 0x20;
	public static final byte ACCU_APPROVED_OFFLINE = 0x22;

	private void init(byte result, byte accumulator, String print, String localMode, boolean referenceSign, String header, String reportData, String extendedReportData, String vasData, Charset frameCharset) {

		this.result = result;
		this.accumulator = accumulator;
		// The receipt is split at the first 0x0E character, which is dropped; for example, "ABC"
		// 0x0E "DEF" gives "ABC" and "DEF". With no separator, or without referenceSign,
		// signaturePrint stays null.
		if (referenceSign) {
			String isoPrint = convToIso8859(print);
			int pos = isoPrint.indexOf((char)0x0e);
			if (pos == -1) {
				normalPrint = new String(isoPrint);
				signaturePrint = null;
			} else {
				normalPrint = isoPrint.substring(0, pos);
				signaturePrint = isoPrint.substring(pos + 1);
			}
		} else {
			normalPrint = new String(convToIso8859(print));
		}
		issuerId = 0;
		if (result == PayPointResultEvent.RESULT_OK) {
			// The issuer id is taken only for an approved result whose accumulator is not
			// ACCU_NONE and whose local mode text has at least 5 chars. Characters 2 and 3 are
			// parsed as decimal, so "0012x" gives 12; non-numeric text leaves 0.
			if ((accumulator != PayPointResultEvent.ACCU_NONE) && (localMode.length() >= 5)) {
				try {
					issuerId = Byte.parseByte(localMode.substring(2, 4));
				} catch (Exception ignore) {
				}
			}
		}
		localModeData = localMode;
		// Null optional texts become empty strings.
		reportHeader = header != null ? header : "";
		this.reportData = reportData != null ? reportData : "";
		this.vasData = vasData != null ? vasData : "";
		this.extendedReportData = extendedReportData != null ? extendedReportData : "";
		// Any exception from parsing or token decoding sets localModeFields to null.
		try {
			ResponseParser parser = new ResponseParser();
			byte[] data = localMode.getBytes(frameCharset);
			localModeFields = parser.parse(data, frameCharset);
			parseTokens(localModeFields);
		} catch (Exception ignore) {
			localModeFields = null;
		}

	}

	public byte getAccumulator() {
		return accumulator;
	}

	public byte getIssuerId() {
		return issuerId;
	}
	public List<Token> getTokens() {
		return tokens;
	}

	public String getNormalPrint() {
		return normalPrint;
	}

	public String getSignaturePrint() {
		return signaturePrint;
	}

	public byte getResult() {
		return result;
	}

	public String getReportHeader() {
		return reportHeader;
	}

	/**
	 * True only for non-empty data; init never leaves the field null.
	 */
	public boolean isReportDataAvaliable() {
		return ((reportData != null) && (reportData.compareTo("") != 0));
	}

	public String getReportData() {
		return reportData;
	}

	public String getVasData() {
		return vasData;
	}

	public boolean isExtendedReportDataAvaliable() {
		return ((extendedReportData != null) && (extendedReportData.compareTo("") != 0));
	}

	public String getExtendedReportData() {
		return extendedReportData;
	}

	public String getLocalModeData() {
		return localModeData;
	}

	/**
	 * id is a zero-based field index; returns null when parsing failed or id is past the last
	 * field.
	 */
	public String getLocalModeFieldById(int id) {
		if (localModeFields == null) {
			return null;
		}
		if (id >= localModeFields.size()) {
			return null;
		}
		return localModeFields.get(id);
	}

	public int getLocalModeFieldCount() {
		if (localModeFields == null) {
			// -1 marks a parse failure, as opposed to an empty field list.
			return -1;
		}
		return localModeFields.size();
	}

	/* Parses the "E1" tokens found in local mode field 15 */
	private void parseTokens(List<String> msg) {
		// Field 15 exists only when the list has at least 16 entries. Tokens follow one another as
		// "E1", a two-digit length and that many chars; for example, "E105ABCDE" gives one token
		// of 9 chars and ix moves on by 9.
		if (msg.size() > 15) {
			String tranDetails = msg.get(15);
			if (tranDetails.length() > 2) {
				if ((tranDetails.charAt(0) == 'E') && (tranDetails.charAt(1) == '1')) {

					int ix = 0;
					tokens = new ArrayList<>();

					while (ix < tranDetails.length()) {
						// Decoding stops at the first segment not starting with "E1".
						if ((tranDetails.charAt(ix) != 'E') || (tranDetails.charAt(ix + 1) != '1')) {
							break;
						}
						int tokenLen = 10 * (tranDetails.charAt(ix + 2) - '0') + (tranDetails.charAt(ix + 3) - '0');
						Token token = new Token(tranDetails.substring(ix, ix + 4 + tokenLen));
						tokens.add(token);
						ix += 4 + tokenLen;
					}
				}
			}
		}
	}

}
