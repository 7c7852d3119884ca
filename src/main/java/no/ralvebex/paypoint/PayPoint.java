package no.ralvebex.paypoint;

import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.logging.Level;

/**
 * <h1>Pay Terminal software API</h1>
 * This package defines classes, interfaces, exceptions and constants needed for
 * interface software between the PAY pay terminal and an electronic cash
 * register. To use the terminal software, the user must construct an instance
 * of this class and request the terminal to start transactions or
 * administrative commands.
 */
public class PayPoint implements IPayPoint {
	private ComProtocol controller;
	private HostCommunicator helper;
	private PayPointListener listener;
	private Object lock;
	public static final String USB_COMPORT = "USB";
	private String comPortOrIp;
	private int protocol;
	private int ackTimeout;
	private int usbRetries;
	private int baudrate;
	private boolean useDefaultBaudrate;
	private Level logLevel;
	private boolean ipDelayedDisconnect;

	// ====== Public constants ======
	/** Transaction code for purchase with terminal. */
	public static final byte TRANS_CARD_PURCHASE = 0x30;
	/**
	 * Transaction code for purchase of "return goods" (negative purchase, i.e.
	 * credit card refund).
	 */
	public static final byte TRANS_RETURN_GOODS = 0x31;
	/** Transaction code for purchase reversal. */
	public static final byte TRANS_REVERSAL = 0x32;
	/** Transaction code for cashback (pure withdrawal, no purchase). */
	public static final byte TRANS_CASHBACK = 0x33;
	/** Transaction code for deposit (credit someone's account for cash). */
	public static final byte TRANS_DEPOSIT = 0x38;
	/** Transaction code for withdrawal (debit someone's account for cash). */
	public static final byte TRANS_WITHDRAWAL = 0x39;
	/** Transaction code for loyalty program processing and accumulation. */
	public static final byte TRANS_LOYALTY = 0x73;

	/** Transaction mode; normal. */
	public static final byte MODE_NORMAL = 0x30;
	/**
	 * Transaction mode; simulation. Simulate messages sent to host without
	 * transmitting.
	 */
	public static final byte MODE_SIMULATION = 0x32;
	/**
	 * Transaction mode; Only the result from previous transaction is requested.
	 * This is used in case of communications errors. The result may still not
	 * be available, in which case MODE_REQ_PREV_RESULT_NO_NEW_TRANS may be used
	 * instead.
	 */
	public static final byte MODE_REQ_PREV_RESULT = 0x31;
	/**
	 * Transaction mode; Only the result from the previous transaction is
	 * requested. Will not result in a new transaction, even if no
	 * acknowledgement is received from the terminal.
	 */
	public static final byte MODE_REQ_PREV_RESULT_NO_NEW_TRANS = 0x33;
	/**
	 * Transaction mode: Force offline: Allow offline transactions in case of no
	 * connection to host. If the card is an offline card, or an online card
	 * that has not been verified by the issuer, the purchase will be approved
	 * at once. If the card is an online card, the terminal will ask the host
	 * automatically. If there is no connection to the host, the purchase will
	 * be alarm booked. If the reason for the offline status is a transaction
	 * timeout, there will only allowed one try on forced offline before auto
	 * reversal is activated.
	 */
	public static final byte MODE_FORCE_OFFLINE = 0x34;

	/**
	 * Type of data to send: Administration data for normal administration
	 * command. Does not apply to card verification.
	 */
	public static final int DATA_TYPE_DEFAULT = 48; // ascii '0'
	/**
	 * Type of data to send: Preauthorisation code for when the terminal asks
	 * for that.
	 * 
	 */
	public static final int DATA_TYPE_PREAUTH = 49; // ascii '1'
	/**
	 * Type of data to send: KID code. May be used with card verification, but
	 * so far not implemented in the terminal.
	 */
	public static final int DATA_TYPE_KID = 50; // ascii '2'
	/**
	 * Type of data to send: ID code. Replay to POINT_STATUS_DISPLAY_REQUEST
	 * request.
	 * 
	 */
	public static final int DATA_TYPE_APPROVAL_CODE = 0x3401;
	/**
	 * Type of data to send: Yes/No. Replay to POINT_STATUS_DISPLAY_YESNO
	 * request.
	 * 
	 */
	public static final int DATA_TYPE_YES_NO_RESULT = 0x3402;

	/**
	 * Administration command; Reconciliation. May include data: TYPE
	 * signature/request send
	 */
	public static final int ADM_RECONCILIATION = 0x3130;

	/**
	 * Administration command; Duplicate print of latest receipt
	 */
	public static final int ADM_STORED_PRINT = 0x3030;

	/**
	 * Administration command; Host test message
	 */
	public static final int ADM_HOST_TEST_MSG = 0x3031;

	/**
	 * Administration command; Copy of most recent reconciliation. Replay:
	 * POINT_RESULT with:
	 * report="&lt;CR&gt;&lt;LF&gt;&lt;ISSUER NAME&gt;&lt;CR&gt;&lt;LF&gt;&lt
	 * ;CRD DESC 1&gt;&lt;CR&gt;&lt;LF&gt; ......." attribute reportAvailable
	 * containing "1" for available, "0" for not available reportHeaderPoint is
	 * empty report data: <SPACE>+15 CRD DESC 28 is the longest card description
	 * <SPACE> REPORT DELTA 0:[TAP][HAP][ONL] Report line ends with
	 * <SPACE><ESC><ESC>R<DIFF-OVERBOARD><ESC><ESC>G<DIFF+SOLLFORSKELL +
	 * OVERBOARD (ALARM DEBET)><ESC><ESC>G<DIFF-SOLLFORSKELL (ALARM
	 * KREDIT)><CR>< LF>
	 */
	public static final int ADM_COPY_LAST_RECON = 0x3032;

	/**
	 * Administration command; Request and download VAS token.
	 */
	public static final int ADM_TOKEN_REQUEST = 0x3035;

	/**
	 * Administration command; Delete VAS token.
	 */
	public static final int ADM_DEL_TOKEN = 0x3036;

	/**
	 * Administration command: VAS request.
	 */
	public static final int ADM_VAS_REQUEST = 0x3039;

	/**
	 * Administration command; Print terminal id information
	 */
	public static final int ADM_TERM_PRINT = 0x3038;

	/**
	 * Administration command; Data print
	 */
	public static final int ADM_DATA_PRINT = 0x31;

	/**
	 * Administration command; Balance
	 */
	public static final int ADM_BALANCE = 0x3135;

	/**
	 * Administration command; X-report
	 */
	public static final int ADM_X_REPORT = 0x3136;

	/**
	 * Administration command; Z-report
	 */
	public static final int ADM_Z_REPORT = 0x3137;

	/**
	 * Administration command; Data token
	 */
	public static final int ADM_DATA_TOKEN = 0x30;

	/**
	 * Administration command; VAS data
	 */
	public static final int ADM_DATA_VAS = 0x32;

	/**
	 * Administration command; End of turnover
	 */
	public static final int ADM_TURNOVER = 0x3139;

	/**
	 * Administration command; Send offline
	 */
	public static final int ADM_SEND_OFFL = 0x3138;

	/**
	 * Administration command; Program info
	 */
	public static final int ADM_PROGRAM_INFO = 0x3833;

	/**
	 * Administration command; Check active cards
	 */
	public static final int ADM_ACTIVE_CARDS = 0x3834;

	/**
	 * Administration command; Terminal communication status
	 */
	public static final int ADM_COM_STATUS = 0x3836;

	/**
	 * Administration command; Get terminal status
	 */
	public static final int ADM_ECR_STATUS = 0x3837;

	/**
	 * Administration command; Load software
	 */
	public static final int ADM_SW_LOAD = 0x3931;

	/**
	 * Administration command; Send logs
	 */
	public static final int ADM_SEND_LOGS = 0x3930;

	/**
	 * Administration command; Request helpdesk
	 */
	public static final int ADM_HELPDESK = 0x3932;

	/**
	 * Administration command; Finish transaction.
	 */
	public static final int ADM_END_TRANS = 0x3937;

	/**
	 * Administration command; Send parameter list.
	 */
	public static final int ADM_PARAM_LIST = 0x3832;

	/**
	 * Administration command; Copy last transaction.
	 */
	public static final int ADM_COPY_LAST = 0x3830;

	/**
	 * Administration command; Prepare transaction - other.
	 */
	public static final int ADM_PREPARE_TRANS_OTHER = 0x3936;

	/**
	 * Administration command; Prepare transaction - purchase.
	 */
	public static final int ADM_PREPARE_TRANS_PUR = 0x3935;

	/**
	 * Administration command; Offline info.
	 */
	public static final int ADM_OFFL_INFO = 0x3835;

	/**
	 * Administration command; Error log
	 */
	public static final int ADM_ERROR_LOG = 0x3831;

	/**
	 * PayPoint protocol.
	 */
	public static final int PROTOCOL_PAYPOINT = 1;
	/**
	 * Sofie protocol.
	 */
	public static final int PROTOCOL_SOFIE = 2;
	/**
	 * Ethernet protocol.
	 */
	public static final int PROTOCOL_ETHERNET = 3;

	/**
	 * Sofie-specific: Configure protocol and baudrate with setOptConfig.
	 */
	public static final int OPT_CONF_PROT_SOFIE = 0x00000002;
	/**
	 * Configure Ethernet protocol with setOptConfig.
	 */
	public static final int OPT_CONF_PROT_ETH = 0x00000004;

	/** VAS command: enrolment */
	public static final int VAS_CMD_ENROLMENT = 0x3030; // '0', '0', ascii
	/** VAS command: get token */
	public static final int VAS_CMD_GET_TOKEN = 0x3031; // '0', '1', ascii
	/** VAS command: get coupon */
	public static final int VAS_CMD_GET_COUPON = 0x3032; // '0', '2', ascii
	/** VAS command: redeem coupon */
	public static final int VAS_CMD_REDEEM_COUPON = 0x3033; // '0', '3', ascii

	/**
	 * Default; do nothing more than run the VAS session, present the data on the
	 * PayPoint Reader display, and deliver the resulting PART1 and PART2 to the
	 * POS.
	 */
	public static final int VAS_FLAG_DELIVER_XML = 1;
	/** Enable enrolment. Default is disable enrolment. */
	public static final int VAS_FLAG_ALLOW_ENROLMENT = 2;
	/**
	 * If set, display message notifying cardholder to remove the card at the
	 * end of the operation.
	 */
	public static final int VAS_FLAG_CARD_REMOVAL_AFTER_CMD = 4;
	/** Generate new token (in the simulation mode). */
	public static final int VAS_FLAG_GENERATE_NEW_TOKEN = 8;

	/**
	 * serviceId has format 2x5 ascii(0x30 - 0x39); ascii(0x41 - 0x5A); ascii(0x61 -
	 * 0x7A).
	 */
	public static final int VAS_DATA_TYPE_ENROLMENT_INPUT_TEXT = 0x3030; // '0',
																			// '0',
																			// ascii

	/** No ServiceId data. */
	public static final int VAS_DATA_TYPE_NO_DATA = 0;

	public static final int LANG_NOR = 0;
	public static final int LANG_ENG = 1;
	public static final int LANG_GER = 2;
	public static final int LANG_FRE = 3;
	public static final int LANG_SWE = 4;
	public static final int LANG_DAN = 5;

	/** Use Multi Bax where multible systems can run with a set of PayPoint pay terminals */
	public static final int OPT_CONF_USE_MULTIBAX = 0x00000010;

	/** Configuration option; not supported, rejected by setOptConfig. */
	public static final int OPT_CONF_PRINT_NO_SIGN = 0x00000008;

	/**
	 * Configuration option; Activate handling of common header printing messages
	 * from terminal by this library.
	 */
	public static final int OPT_CONF_PRN_HEADER = 0x00000001;

	/**
	 * Shared setup for both constructors. Reads paypoint.ini from the working directory; any
	 * failure, including a missing file or a non-numeric value, drops every setting back to the
	 * defaults in the catch block.
	 */
	private void initialise(ILogger logger) {
		useDefaultBaudrate = false;
		listener = null;
		// ComProtocol and HostCommunicator are wired as each other's listener, so both must exist
		// before either setListener call.
		controller = new ComProtocol(this); // Note: 'this' passed to allow the
											// two classes to acess each others
											// methods.
		helper = new HostCommunicator();
		controller.setListener(helper);
		helper.setListener(controller);
		// All terminal commands synchronise on this object, so it has to be created before any
		// public method can run.
		lock = new Object();
		try {
			String configFileName = "paypoint.ini";
			FileInputStream configFileStream = new FileInputStream(
					configFileName);
			Properties myproperties = new Properties();
			myproperties.load(configFileStream);
			configFileStream.close();
			comPortOrIp = myproperties.getProperty("ComPortOrIp", "COM1");
			String loglevelString = myproperties.getProperty("Loglevel");
			Level level = null;
			if (loglevelString != null) {
				// Loglevel 1 maps to ALL, 2 to INFO, 3 to WARNING, and any other number to SEVERE;
				// a missing key leaves the logger's own level unchanged.
				if (Integer.parseInt(loglevelString) == 1)
					level = Level.ALL;
				else if (Integer.parseInt(loglevelString) == 2)
					level = Level.INFO;
				else if (Integer.parseInt(loglevelString) == 3)
					level = Level.WARNING;
				else
					level = Level.SEVERE;
			}
			logLevel = level;
			// Only the exact value "1" selects Sofie; any other value, or no key, gives PayPoint.
			protocol = myproperties.getProperty("Sofie", "0")
					.compareTo("1") == 0 ? PROTOCOL_SOFIE : PROTOCOL_PAYPOINT;
			ackTimeout = Integer.valueOf(myproperties.getProperty("AckTimeout",
					"1"));
			usbRetries = Integer.valueOf(myproperties.getProperty("UsbRetries",
					"6"));
			// Records whether Baudrate was absent or empty, so that open() can still pick the USB
			// rate when the port is given later.
			useDefaultBaudrate = myproperties.getProperty("Baudrate", "")
					.compareTo("") == 0;
			// Default rate: Sofie 9600, port "USB" 460800, anything else 115200. An explicit empty
			// Baudrate reaches parseInt and lands in the catch block.
			baudrate = Integer.parseInt(myproperties.getProperty("Baudrate",
					protocol == PROTOCOL_SOFIE ? "9600" : (comPortOrIp
							.compareTo(USB_COMPORT) == 0 ? "460800" : "115200")));
			ipDelayedDisconnect = myproperties.getProperty("IpDelayedDisconnect",
					"0").compareTo("1") == 0;
			// IpProt only upgrades the PayPoint protocol to Ethernet; a Sofie setting takes
			// precedence over it.
			if (protocol == PROTOCOL_PAYPOINT
					&& myproperties.getProperty("IpProt", "0").compareTo("1") == 0)
				protocol = PROTOCOL_ETHERNET;
		} catch (Exception e) {
			// These fallbacks should match the defaults used above, so that a broken file behaves
			// like an empty one.
			comPortOrIp = "COM1";
			logLevel = null;
			protocol = PROTOCOL_PAYPOINT;
			ackTimeout = 1;
			usbRetries = 6;
			baudrate = 115200;
			useDefaultBaudrate = true;
			ipDelayedDisconnect = false;
		}
		// The configured level is applied only to a DefaultLogger; a custom logger keeps its own
		// level.
		if ((logLevel != null) && (logger instanceof DefaultLogger)) {
			((DefaultLogger) logger).setLogLevel(logLevel);
		}
		controller.setLogger(logger);
		controller.log(2, "***Initialised PayPoint, version "
				+ version() + "***", null);
	}

	/**
	 * This constructor initialises a terminal controller object with all
	 * necessary parameters for later opening of com port and sending commands.
	 * No serial port is opened by this constructor.
	 */
	public PayPoint() {
		this.initialise(new DefaultLogger());
	}

	/**
	 * This constructor initialises a terminal controller object with all
	 * necessary parameters for later opening of com port and sending commands.
	 * No serial port is opened by this constructor. This constructor installs a
	 * custom logger to monitor the PayPoint events.
	 */
	public PayPoint(ILogger logger) {
		this.initialise(logger);
	}

	/** Release resources in use by this object.
	 */
	@Override
	protected void finalize() throws Throwable {
		// close() can throw when the terminal is in bank mode; finally still runs the superclass
		// finalizer.
		try {
			this.close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Status and result events go to the listener through EventDispatcher. Reading the field once
	 * means a listener removed concurrently is not dereferenced after the null check.
	 */
	void dispatchStatusEvent(int statusType, String statusData) {
		PayPointStatusEvent posEvent = new PayPointStatusEvent(this,
				statusType, statusData);
		PayPointListener currentListener = listener;
		if (currentListener != null)
			new EventDispatcher(posEvent, currentListener);
	}

	void dispatchResultEvent(byte result, byte accumulator,
			String normalPrint, String signaturePrint,
			boolean reportDataAvailable, String reportHeader,
			String reportData, String extendedReportData,
			String localModeData, Charset reportCharset) {
		PayPointResultEvent resultEvent = new PayPointResultEvent(this, result,
				accumulator, normalPrint, signaturePrint, reportDataAvailable,
				reportHeader, reportData, extendedReportData, localModeData,
				reportCharset);
		PayPointListener currentListener = listener;
		if (currentListener != null)
			new EventDispatcher(resultEvent, currentListener);
	}

	/**
	 * Falls back to "1.55" when the manifest has no implementation version. Unlike version(), it
	 * returns "0.0" as it stands.
	 */
	static String readVersion() {
		Package p = PayPoint.class.getPackage();
		String ver = null;
		if (p != null)
			ver = p.getImplementationVersion();
		if (ver != null)
			return ver;
		return "1.55";
	}

	@Override
	public boolean isOpen() {
		synchronized (lock) {
			return this.controller.isInitialised();
		}
	}

	@Override
	public boolean isInBankMode() {
		synchronized (lock) {
			return this.controller.isBankMode();
		}
	}

	@Override
	public boolean hasListener() {
		return listener != null;
	}

	@Override
	public void setPayPointListener(PayPointListener listenerp)
			throws TerminalInBankModeException {
		// The listener cannot be swapped or cleared while the terminal is in bank mode, because
		// callbacks for the running session still expect it.
		if (isInBankMode()) {
			controller.log(4, "Setting listener while in bankmode",
					null);
			throw new TerminalInBankModeException("Setting PayPointListener");
		}
		listener = listenerp;
	}

	@Override
	public void removePayPointListener() throws TerminalInBankModeException {
		if (isInBankMode()) {
			controller.log(4,
					"Removing listener while in bankmode", null);
			throw new TerminalInBankModeException("Removing PayPointListener");
		}
		listener = null;
	}

	@Override
	public void open(String comPort, String context)
			throws IllegalAppVersionException, ComAlreadyInitialisedException,
			ComNotInitialisedException, IllegalIpAddressException {
		// This overload always passes 9600 and the PayPoint protocol, not the values read from
		// paypoint.ini.
		this.open(comPort, 9600, context, PROTOCOL_PAYPOINT);
	}

	@Override
	public void open(String comPort, int baudrate, String context, int protocol)
			throws IllegalAppVersionException, ComAlreadyInitialisedException,
			ComNotInitialisedException, IllegalIpAddressException {
		// A null port, zero baudrate or zero protocol is replaced by the configured value. With no
		// Baudrate key and port "USB", the rate is 460800 even when the configured rate differs.
		if (comPort == null)
			comPort = this.comPortOrIp;
		if (baudrate == 0) {
			if (this.useDefaultBaudrate && comPort.compareTo(USB_COMPORT) == 0)
				baudrate = 460800;
			else
				baudrate = this.baudrate;
		}
		if (protocol == 0)
			protocol = this.protocol;
		synchronized (lock) {
			// The helper is started before the controller is initialised. Timeout, retry count and
			// delayed-disconnect settings are applied only after init succeeds.
			helper.start();
			this.controller.init(comPort, baudrate, context, protocol);
			this.controller.setAckTimeout(this.ackTimeout);
			this.controller.setReinitAttempts(this.usbRetries);
			this.controller.setKeepHostConnection(this.ipDelayedDisconnect);
		}
	}

	@Override
	public void close() throws TerminalInBankModeException {
		synchronized (lock) {
			// The controller is closed before the helper is stopped. If close throws, for example
			// in bank mode, the helper keeps running.
			this.controller.close();
			helper.stop();
		}
	}

	@Override
	public void setManualCardData(String manCardData)
			throws NoListenerRegisteredException, ComNotInitialisedException,
			IllegalCardDataException {
		synchronized (lock) {
			// Commands that produce events require a registered listener, so results cannot be
			// lost silently.
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.setManualCardInfo(manCardData);
		}
	}

	@Override
	public void setEncryptedPaymentData(String maskedPan, byte[] encryptedData)
			throws NoListenerRegisteredException, ComNotInitialisedException,
			IllegalEncryptedDataException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.sendEncryptedPaymentData(maskedPan, encryptedData);
		}
	}

	@Override
	public void setEcrId(String ecrId) throws ComNotInitialisedException,
			TerminalInBankModeException {
		synchronized (lock) {
			this.controller.setEcrId(ecrId);
		}
	}

	@Override
	public void setCashierId(String cashierId) throws ComNotInitialisedException,
			TerminalInBankModeException {
		synchronized (lock) {
			this.controller.setCashierId(cashierId);
		}
	}

	@Override
	public void setEcrReceiptNum(String receiptNum)
			throws ComNotInitialisedException, TerminalInBankModeException,
			IllegalInputFormatException {
		synchronized (lock) {
			this.controller.setReceiptNumber(receiptNum);
		}
	}

	@Override
	public void setEcrTransactionId(int transactionId)
			throws ComNotInitialisedException, TerminalInBankModeException,
			IllegalInputFormatException {
		synchronized (lock) {
			this.controller.setEcrTransactionId(transactionId);
		}
	}

	@Override
	public void setEcrLanguage(int language) throws ComNotInitialisedException,
			TerminalInBankModeException {
		synchronized (lock) {
			this.controller.setLanguage(language);
		}
	}

	@Override
	public void setTransactionData(String data)
			throws ComNotInitialisedException, TerminalInBankModeException,
			IllegalInputFormatException {
		this.setTransactionData(data, DATA_TYPE_DEFAULT);
	}

	@Override
	public void setTransactionData(String data, int dataType)
			throws ComNotInitialisedException, TerminalInBankModeException,
			IllegalInputFormatException {
		synchronized (lock) {
			this.controller.setTransactionData(data, dataType);
		}
	}

	@Override
	public void startTransaction(byte transactionType, int amount,
			int currencyCode, byte transactionMode)
			throws UnknownTransactionCodeException,
			TerminalInBankModeException, NoListenerRegisteredException,
			IllegalAmountException, ComNotInitialisedException,
			UnknownModeException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			// The first flag is true only for the overload that takes an invoice sequence; the
			// others pass 0 for the missing invoice fields.
			this.controller.startTransaction(false, transactionType, amount,
					currencyCode, transactionMode, 0, 0);
		}
	}

	@Override
	public void startTransaction(byte transactionType, int amount,
			int currencyCode, byte transactionMode, int invoiceNumber)
			throws UnknownTransactionCodeException,
			TerminalInBankModeException, NoListenerRegisteredException,
			IllegalAmountException, ComNotInitialisedException,
			UnknownModeException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.startTransaction(false, transactionType, amount,
					currencyCode, transactionMode, invoiceNumber, 0);
		}
	}

	@Override
	public void startTransaction(byte transactionType, int amount,
			int currencyCode, byte transactionMode, int invoiceNumber, int invoiceSeq)
			throws UnknownTransactionCodeException,
			TerminalInBankModeException, NoListenerRegisteredException,
			IllegalAmountException, ComNotInitialisedException,
			UnknownModeException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.startTransaction(true, transactionType, amount,
					currencyCode, transactionMode, invoiceNumber, invoiceSeq);
		}
	}

	@Override
	public void setAdminData(String data, int dataType)
			throws ComNotInitialisedException, TerminalInBankModeException,
			IllegalInputFormatException {
		synchronized (lock) {
			this.controller.setAdminData(data, dataType);
		}
	}

	@Override
	public void startAdmin(int adminCommand)
			throws TerminalInBankModeException, NoListenerRegisteredException,
			ComNotInitialisedException, TerminalInLocalModeException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.startAdministration(adminCommand);
		}
	}

	@Override
	public void startTerminalDataSend(int command, byte[] data,
			int extendedDataSize, int dataRequestTimeout)
			throws NoListenerRegisteredException, ComNotInitialisedException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.sendTerminalData(command, data, extendedDataSize,
					dataRequestTimeout);
		}
	}

	@Override
	public void startTestCom() throws TerminalInBankModeException,
			NoListenerRegisteredException, ComNotInitialisedException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.testCom();
		}
	}

	@Override
	public void cancelRequest() throws NoListenerRegisteredException,
			TerminalInLocalModeException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.requestCancel();
		}
	}

	@Override
	public void confirmRequest() throws NoListenerRegisteredException,
			ComNotInitialisedException, TerminalInLocalModeException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.confirmRequest();
		}
	}

	@Override
	public void resetCardData() throws NoListenerRegisteredException,
			ComNotInitialisedException, TerminalInBankModeException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.resetCardData();
		}
	}

	/**
	 * Get software version.
	 * 
	 * @return Current version tag.
	 */
	public static final String version() {
		Package p = PayPoint.class.getPackage();
		String ver = null;
		if (p != null)
			ver = p.getImplementationVersion();
		// "0.0" is treated like a missing version and reported as "1.55".
		if ((ver == null) || ver.equals("0.0"))
			return "1.55";
		return ver;
	}

	@Override
	public String createTokenRequest(String staffId, String merchantId,
			String locationId, String transactionId) {
		String token;
		String merchantData = "";
		merchantData = merchantData + staffId; // Staff ID
		merchantData = merchantData + "01"; // Terminal ID
		merchantData = merchantData + merchantId; // Merchant ID
		merchantData = merchantData + locationId; // Location ID
		merchantData = merchantData + transactionId; // Transaction ID

		token = "E2";
		// Length:
		token = token + (merchantData.length() < 10 ? "0" : "")
				+ merchantData.length();
		token = token + merchantData;
		return token;
	}

	@Override
	public String createToken(String staffId, String merchantId,
			String locationId, String transactionId, String serviceType,
			String serviceId, String serviceData) {
		String token;
		String merchantData = "";
		merchantData = merchantData + staffId; // Staff ID
		merchantData = merchantData + "01"; // Terminal ID
		merchantData = merchantData + merchantId; // Merchant ID
		merchantData = merchantData + locationId; // Location ID
		merchantData = merchantData + transactionId; // Transaction ID
		merchantData = merchantData + serviceType; // Service type
		merchantData = merchantData + serviceId; // Service ID
		merchantData = merchantData + "C1";
		merchantData = merchantData + (serviceData.length() < 10 ? "0" : "")
				+ serviceData.length();
		merchantData = merchantData + serviceData;

		token = "E1";
		// Length:
		token = token + (merchantData.length() < 10 ? "0" : "")
				+ merchantData.length();
		token = token + merchantData;
		return token;
	}

	@Override
	public void setMultiBaxNumber(String baxNumber) {
		// This is not synchronised on lock, unlike the other controller setters.
		this.controller.setBaxNumber(baxNumber);
	}

	@Override
	public void setOptConfig(long options)
			throws ComAlreadyInitialisedException {
		// Options can only change while the port is closed, because open() reads protocol and
		// baudrate.
		if (this.isOpen())
			throw new ComAlreadyInitialisedException();
		// Bits are tested independently. If both 0x02 and 0x04 are set, Ethernet wins but baudrate
		// stays 9600. Bit 0x08 throws only after the earlier bits have already been applied.
		if ((options & 0x01) > 0) {
			controller.setExtendedTestMessage(true);
		}
		if ((options & 0x02) > 0) {
			protocol = PROTOCOL_SOFIE;
			baudrate = 9600;
		}
		if ((options & 0x04) > 0) {
			protocol = PROTOCOL_ETHERNET;
		}
		if ((options & 0x08) > 0) {
			throw new java.lang.IllegalArgumentException(
					"parameter 0x00000008 to setOptConfig is not supported");
		}
		if ((options & 0x10) > 0) {
			controller.setUseBaxNumber(true);
		}
	}

	@Override
	public void startVAS(String serviceId, String serviceData, int serviceType,
			int infoType, int control, byte[] templateId)
			throws ComNotInitialisedException, NoListenerRegisteredException,
			TerminalInBankModeException, IllegalInputFormatException {
		synchronized (lock) {
			if (listener == null) {
				controller.log(4, "No listener", null);
				throw new NoListenerRegisteredException();
			}
			this.controller.startVas(serviceId, serviceData, serviceType,
					infoType, control, templateId);
		}
	}
}
