/*
 * Runs a single-threaded state machine that sits between the BAXI control side, the payment
 * terminal link and the host connection. The loop takes one message at a time from the
 * DFS_13_CONTROLLER queue, waiting up to dfs13ControllerTimeout. It dispatches each message by
 * type to handlers for terminal frames, timeouts, GUI commands, control commands and host data.
 * Every handler reads and changes the shared _state, and changeState sets the receive timeout for
 * the new state, so the next TIMEOUT message is handled according to where the machine then is.
 * Frames for the terminal go to DFS_13_LOW_LEVEL, reports to BAXI_CTRL_MSG_REC or BAXI_CTRL, and
 * host traffic to HOST.
 */
package eu.quamera.baxi.protocols.dfs13;

import android.content.Context;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.GuiCommandResp;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

/**
 * Extends Thread so that run() executes the blocking receive loop on its own thread; stopThread
 * only clears the flag, so the loop ends after the current receive returns.
 */
public class DFS13_ControllerSM extends Thread {

	/**
	 * Receive timeouts chosen per state by changeState and handed to the queue receive in loop;
	 * the terminal-ready value applies in TM while a terminal-ready notice is still expected, the
	 * host-disconnect value in TM otherwise.
	 */
	private static final int TIMEOUT_WAIT_FOR_TERMINAL_READY = 60500;
	private static final int TIMEOUT_WAIT_FOR_HOST_DISCONNECT = 5000;
	private static final int TIMEOUT_CLIENT_CONNECT = 5000;
	private static final int MAX_RESEND_ATTEMPTS = 3;
	/**
	 * Initial BM timeout; a reset-timer frame (case 67) can replace it until the next state
	 * change.
	 */
	private static final int TIMEOUT_RESET_TIMER = 58500;
	/**
	 * Shared by all four WAIT_SR* states, including WAIT_SRR.
	 */
	private static final int TIMEOUT_RESPONSE = 58000;
	
	private boolean										running = false;
	/**
	 * Checked and cleared by checkDARepost, which then resends the device attributes.
	 */
	private boolean										afterCollisionRepostDAAfterSR = false;
	/**
	 * Makes handlePowerCycle inject its delayed admin cancel at most once; GUICMD_TRANSACTION
	 * clears it again, while admin commands set it so a later power cycle injects no cancel.
	 */
	private boolean										bCancelTAAfterITURebooted = false;
	
	// LOCAL DATA
	enum States {
		/**
		 * Each WAIT_SR_x state returns to x when the terminal completes the request (frame case
		 * 91); WAIT_SRR ends in BM when the terminal answers the device attributes (case 99).
		 */
		CLOSED, WAIT_FOR_CLIENT, WAIT_SRR, WAIT_SR_TM, WAIT_SR_LM, WAIT_SR_BM, TM, LM, BM
	}

	/**
	 * The accepted GUI command still awaiting its terminal reply; while non-null, handleGuiCommand
	 * rejects new commands with REJECT_BUSY_WITH_REQ, except CLOSE and INTERNAL_RESEND. OPEN and
	 * OPEN_REQUEST are never stored here.
	 */
	private GuiCommand									_currentGuiCommand 			= null;

	// OTHER COMPONENTS
	private DeviceAttributesData						_DAData;
	private NetsMessageQueueMap 						_msgQueueMap;
	private States 										_state;
	/**
	 * Reset on completion, error and close; in the shown code it is only read for a log line.
	 */
	private int											_resendCounter 				= 0;
	/**
	 * Counts how often host data was requeued during a collision; limited to 10, reset by case 91
	 * frames, by sM_HandleError and by GUICMD_CLOSE.
	 */
	private int											_hostResendCounter 			= 0;
	/**
	 * Receive timeout for the loop; set by changeState on every transition and, in BM, overwritten
	 * by a reset-timer frame.
	 */
	private int 										dfs13ControllerTimeout;
	private byte[]										_receiveSendDataFrame;
	private FileAccess									_fileAccess;
	/**
	 * Stays null until sendDeviceAttributesToITU runs; case 99 in WAIT_SRR calls superviseTID on
	 * it.
	 */
	private TamperingProtect							_tamperingProtect;
	/**
	 * Set when host data is forwarded to the terminal, so the case-91 frame that completes it is
	 * not passed on to BAXI; cleared then, or on entering CLOSED or LM.
	 */
	private boolean										_suppressStandardResponseOnHostMsg;
	private int											_PowerCycleCheck;
	private int											_TidSupervision;
	/**
	 * Set by a case-99 frame, or directly on a USB connect; cleared only by GUICMD_CLOSE. It
	 * decides whether collisions repost the frame and whether entering LM starts the
	 * device-attributes exchange.
	 */
	private boolean										_isItuHandShakeDone;
	/**
	 * Recomputed from _DAData.TerminalReady on every entry to CLOSED or LM, and cleared when TM is
	 * entered straight from LM.
	 */
	private boolean 									_waitForTerminalReady;
	private Context 									applicationContext;
	/**
	 * Compared case-insensitively with "usb", "ip" and "ingenico"; equalsIgnoreCase is called on
	 * it, so it must not be null.
	 */
	private String 										currentWrapper;

	@Override
	public void run() {
		loop();
	}

	/**
	 * Only stores collaborators and starts in CLOSED with timeout 0; the constructor itself sends
	 * nothing.
	 */
	public DFS13_ControllerSM(DeviceAttributesData DAData, int PowerCycleCheck, int TidSupervision, NetsMessageQueueMap msgQueueMap, FileAccess fileAccess, Context context, String wrapper) {

		_DAData 		= DAData;
		_msgQueueMap	= msgQueueMap;
		_state 			= States.CLOSED;
		dfs13ControllerTimeout		= 0;
		_receiveSendDataFrame		= new byte[10240];
		_fileAccess					= fileAccess;
		_tamperingProtect			= null; // created when the device attributes are sent to the terminal
		_suppressStandardResponseOnHostMsg = false;
		_PowerCycleCheck			= PowerCycleCheck;
		_TidSupervision				= TidSupervision;
		_isItuHandShakeDone			= false;
		applicationContext          = context;
		currentWrapper              = wrapper;
	}

	private void sendDeviceAttributesToITU() {
		// A fresh TamperingProtect replaces the previous one on every device-attributes send.
		_tamperingProtect = new TamperingProtect(_TidSupervision, _PowerCycleCheck, _fileAccess, applicationContext);

		DFS13Message DAMsg = new DFS13DeviceAttributesMessage(_DAData);
		sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, DAMsg);
	}

	/**
	 * A new enum constant without a case here reaches fatal and yields a null name in logs.
	 */
	private String getStateName(States state) {
		String ret;

		switch (state) {
		case CLOSED:
			ret = "CLOSED";
			break;
		case WAIT_FOR_CLIENT:
			ret = "WAIT_FOR_CLIENT";
			break;
		case WAIT_SR_LM:
			ret = "WAIT_SR_LM";
			break;
		case WAIT_SR_BM:
			ret = "WAIT_SR_BM";
			break;
		case WAIT_SRR:
			ret = "WAIT_SRR";
			break;
		case LM:
			ret = "LM";
			break;
		case BM:
			ret = "BM";
			break;
		case TM:
			ret = "TM";
			break;
		case WAIT_SR_TM:
			ret = "WAIT_SR_TM";
			break;
		default:
			ret = null;
			NetsError.getInstance().fatal("GetStateName unexp state");
		}
		return ret;
	}

	/**
	 * Called for a case-96 frame in BM when _PowerCycleCheck is 1: the reject text is shown and
	 * printed, and the first call after a transaction injects a delayed admin cancel.
	 */
	private void handlePowerCycle() {
		
		// Print on terminal
		DFS13Message DisplayTextMessage = new DFS13DisplayTextMessage(TamperingProtect.getRejectOnPowercycle());
		DFS13Message PrintTextMessage = new DFS13PrintTextMessage(TamperingProtect.getRejectOnPowercycle());
		sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, DisplayTextMessage);
		sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, PrintTextMessage);

		// Cancel TA on terminal, if one is in progress
		InjectAbort injectAbort = new InjectAbort(_msgQueueMap);
		if (!bCancelTAAfterITURebooted) {
			injectAbort.delayedAdminCancel();
			bCancelTAAfterITURebooted = true;
		}
	}

	/**
	 * Shows and prints the locked text, then routes BAXI_LOCKED through sM_HandleError, which
	 * drops the current command and sends the state-dependent reports.
	 */
	private void reportBaxiLocked() {
		// Print on terminal
		DFS13Message DisplayTextMessage = new DFS13DisplayTextMessage(TamperingProtect.getRejectOnLockedBaxi());
		DFS13Message PrintTextMessage = new DFS13PrintTextMessage(TamperingProtect.getRejectOnLockedBaxi());
		sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, DisplayTextMessage);
		sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, PrintTextMessage);
		sM_HandleError(ControlCommand.EnCommand.BAXI_LOCKED);
	}

	/**
	 * Variant that passes the repost flag to the queue; sM_ApplicationLevelCollision uses it to
	 * put a rejected frame back on this controller's own queue.
	 */
	private void sendAndLog(enTraceLevel logLevel, QueueType queueType, Message theMsg, boolean repost) {
		_msgQueueMap.getMessageQueueHandler(queueType).send("SendAndLog()  ::", theMsg, repost);
		String logText;
		if (repost)
			logText = "Repost:" + theMsg.getName();
		else
			logText = "Activating internal resend:" + theMsg.getName() + "resend no:" + Integer.toString(_resendCounter);
		_fileAccess.writeToLog(logLevel, logText);
	}

	private void sendAndLog(enTraceLevel logLevel, QueueType queueType, Message theMsg) {
		_msgQueueMap.getMessageQueueHandler(queueType).send("SendAndLog", theMsg);
		// The message is sent even when null; only the log line is skipped for null messages and
		// for the BAXI_CTRL_MSG_REC queue.
		if (queueType != QueueType.BAXI_CTRL_MSG_REC && theMsg != null) { // no need to log BAXI_CTRL_MSG_REC
			_fileAccess.writeToLog(logLevel, "SendAndLog()            :: <" + theMsg.getName() + "> => queue." + queueType.toString());
		}
	}

	/**
	 * States in which a request is outstanding; sM_ApplicationLevelCollision uses this to decide
	 * between falling back and raising an error.
	 */
	private boolean isWaitForReplyState() {
		switch (_state) {
		case WAIT_FOR_CLIENT:
		case WAIT_SR_LM:
		case WAIT_SR_BM:
		case WAIT_SRR:
		case WAIT_SR_TM:
			return true;
		default:
			return false;
		}
	}

	/**
	 * This method changes state for this state machine and sets the
	 * timeout belonging to the new state.
	 * 
	 * @param newState
	 *            the new state
	 */
	private void changeState(States newState) {
		String strLogText;

		strLogText = "ChangeState()           :: (" + getStateName(_state) + ") -> (" + getStateName(newState) + ")";
		_fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, strLogText);

		// Each target state gets its timeout here, so a transition made without changeState keeps
		// the previous timeout.
		switch (newState) {
		case CLOSED:
		case LM:
			_suppressStandardResponseOnHostMsg = false;
			dfs13ControllerTimeout = 0;
			// Re-reading the attribute on each entry to CLOSED or LM arms the terminal-ready wait
			// again for the next session.
			_waitForTerminalReady = (_DAData.TerminalReady == 1);
			break;
		case TM: 
			// Entering TM straight from LM (host data in LM) drops the wait, so TM uses the short
			// host-disconnect timeout; e.g. LM to TM gives 5000, while BM to TM with the flag
			// still set gives 60500.
			if (_state == States.LM) { 
				_waitForTerminalReady = false;
			}
			if (_waitForTerminalReady) {
				dfs13ControllerTimeout = TIMEOUT_WAIT_FOR_TERMINAL_READY;
			} else {
				dfs13ControllerTimeout = TIMEOUT_WAIT_FOR_HOST_DISCONNECT;
			}
			break;
		case WAIT_FOR_CLIENT:
			// For "usb" the timeout is 50, so the WAIT_FOR_CLIENT timeout fires almost at once and
			// sM_HandleTimeout sends the device attributes and CONNECT; other wrappers wait
			// TIMEOUT_CLIENT_CONNECT unless SOCKET_CLIENT_CONNECTED arrives first.
			if(!currentWrapper.equalsIgnoreCase("usb")) {
				dfs13ControllerTimeout = TIMEOUT_CLIENT_CONNECT;
			} else {
				dfs13ControllerTimeout = 50;
			}
			break;
		case WAIT_SR_LM: 
		case WAIT_SR_BM:
		case WAIT_SRR:
		case WAIT_SR_TM:
			dfs13ControllerTimeout = TIMEOUT_RESPONSE;
			break;
		case BM:
			dfs13ControllerTimeout = TIMEOUT_RESET_TIMER;
			break;
		default:
			NetsError.getInstance().fatal("ChangeState Unexpected state.\n");
			break;
		}
		// _state is updated last, so the log line and the TM check above still see the old state.
		_state = newState;
	}

	/**
	 * Host data that arrives while a terminal reply is pending is put back on this controller's
	 * queue after a pause, so it is retried once the machine leaves WAIT_SR_BM or WAIT_SR_TM; the
	 * eleventh collision reports NO_RESPONSE_FROM_TERMINAL instead.
	 */
	private void  hostMessageCollision(Message theMsg) {
		if (_hostResendCounter < 10) { // Infinite retries not allowed here
			try {
				// The pause blocks the whole loop for 300 ms, so no other message is handled
				// meanwhile.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				_fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, "Thread interrupted in hostMessageCollision in DFS13ControllerSM");
			}
			_hostResendCounter++;
			sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.DFS_13_CONTROLLER, theMsg);
		} else {
			sM_HandleError(ControlCommand.EnCommand.NO_RESPONSE_FROM_TERMINAL);
		}
	}

	/**
	 * Clears the current command and both counters, then reports by state and falls back to LM or
	 * CLOSED; e.g. an error in BM sends ERROR, an unknown local-mode message and, only if still
	 * waiting, TERMINAL_READY, then enters LM.
	 */
	private void sM_HandleError(ControlCommand.EnCommand enumCommand) {
		_currentGuiCommand = null;
		_resendCounter = 0;
		_hostResendCounter = 0;
		_fileAccess.writeToLog(enTraceLevel.LOG_ERR, "SM_HandleError in state " + getStateName(_state));
		_fileAccess.writeToLog(enTraceLevel.LOG_ERR, "Error (enCommand) was : " + enumCommand);

		switch (_state) {
		case CLOSED: //No link to terminal, no host exists, only report on unit queue
		case WAIT_FOR_CLIENT: //No link to terminal, no host exists, only report on unit queue
		case LM:
			generateError(enumCommand);
			break;
		case WAIT_SR_LM: // Link to terminal, we are waiting for start of local mode, no host exists
			generateError(enumCommand);
			changeState(States.LM); 
			break;
		case WAIT_SR_BM:
		case BM:
			generateError(enumCommand);
			generateUnknownLocalMode();
			generateTerminalReady(enumCommand);
			changeState(States.LM); 
			break;
		case WAIT_SRR:
			generateError(enumCommand);
			generateUnknownLocalMode();
			// CLOSED is entered before generateTerminalReady, so the report uses the flag just
			// recomputed from TerminalReady, unlike the BM branch, which uses the old flag.
			changeState(States.CLOSED);
			generateTerminalReady(enumCommand);
			break;
		case TM:
		case WAIT_SR_TM:
			// TM and WAIT_SR_TM send no ERROR message, only the conditional terminal-ready report.
			generateTerminalReady(enumCommand);
			changeState(States.LM); 
			break;
		default:
			NetsError.getInstance().fatal("SM_HandleError unexpected state");
		}
	}

	private void generateError(ControlCommand.EnCommand command) {
		ControlCommand ctrMsg = new ControlCommand(command, Message.UsrMsgType.ERROR);
		sendAndLog(enTraceLevel.LOG_ERR, QueueType.BAXI_CTRL_MSG_REC, ctrMsg);
	}

	private void generateUnknownLocalMode() {
		DFS13Message localModeMessage = new DFS13LocalModeMessage(DFS13LocalModeMessage.EnLMMessageTemplate.SIMPLE_UNKNOWN);
		sendAndLog(enTraceLevel.LOG_ERR, QueueType.BAXI_CTRL_MSG_REC, localModeMessage);
	}

	/**
	 * Sends nothing unless a terminal-ready notice is still expected.
	 */
	private void generateTerminalReady(ControlCommand.EnCommand command) {
		if (_waitForTerminalReady) {
			ControlCommand ctrMsg = new ControlCommand(command, Message.UsrMsgType.TERMINAL_READY);
			sendAndLog(enTraceLevel.LOG_ERR, QueueType.BAXI_CTRL_MSG_REC, ctrMsg);
		}
	}

	/**
	 * Application Level Collision detected with message in parameter
	 * 
	 * @param message
	 *            - the rejected message
	 */
	private void sM_ApplicationLevelCollision(DFS13Message message) {
		// In a wait state the machine drops back to the state the request came from and, once the
		// handshake is done, reposts the frame so it is handled again in that state; outside wait
		// states it is an error, except in CLOSED, where the frame is dropped.
		_fileAccess.writeToLog(enTraceLevel.LOG_ERR, "Protocol collision, received:" + message.getName() + " in state " + getStateName(_state));
		if (isWaitForReplyState()) { 
			switch(_state) {
			case WAIT_SR_LM: 
				changeState(States.LM); 
				break;
			case WAIT_SR_BM:
			case WAIT_SRR: 
				// WAIT_SRR and WAIT_SR_BM return to BM only after a completed handshake; before it
				// they close.
				if (_isItuHandShakeDone) {
					changeState(States.BM); 
				} else {
					changeState(States.CLOSED);
				}
				break;
			case WAIT_SR_TM:
				changeState(States.TM); 
				break;
			default:
				NetsError.getInstance().fatal("SM_ApplicationLevelCollision unexpected state");
				break;
			}
			if (_isItuHandShakeDone) {
				sendAndLog(enTraceLevel.LOG_ERR, QueueType.DFS_13_CONTROLLER, message, true); // Repost message
			} 
		} else {
			if (_state != States.CLOSED) {
				sM_HandleError(ControlCommand.EnCommand.UNEXPECTED_TERMINAL_FRAME);
			}
		}
	}

	/**
	 * handles timeout messages
	 */
	private void sM_HandleTimeout() {
		// Runs when the queue receive reports that the state's timeout expired.
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "SM_HandleTimeout()       :: <>");

		switch (_state) {
		case CLOSED:
		case LM:
			_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "Logged sm_HandleTimeout in Closed or localmode state");
			break;
		// Starts the handshake: device attributes and a CONNECT frame are sent, then the machine
		// waits in WAIT_SRR.
		case WAIT_FOR_CLIENT: 
			sendDeviceAttributesToITU();
			DFS13Message ControllMessage = new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT);
			sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, ControllMessage);
			changeState(States.WAIT_SRR); 
			break;
		case WAIT_SR_LM:
		case WAIT_SR_BM:
		case WAIT_SRR: 
		// BM is included, so no terminal frame within the BM or reset-timer timeout counts as a
		// lost terminal.
		case BM:
		case WAIT_SR_TM:
			sM_HandleError(ControlCommand.EnCommand.NO_RESPONSE_FROM_TERMINAL);
			break;
		case TM:
			// Reads the device attribute itself, not _waitForTerminalReady, so the report is sent
			// even after an LM to TM entry cleared the flag.
			if (_DAData.TerminalReady == 1) {	
				ControlCommand ctrMsg = new ControlCommand(ControlCommand.EnCommand.TERMINAL_READY, Message.UsrMsgType.TERMINAL_READY);
				sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, ctrMsg);
			}
			changeState(States.LM);
			break;
		default:
			NetsError.getInstance().fatal("SM_HandleTimeout unexpected state");
			break;
		}
	}

	/**
	 * handles commands targeted at the controller itself
	 * 
	 * @param cmd
	 *            - the received command
	 */
	private void sM_HandleControlCommand(ControlCommand cmd) {
		ControlCommand ctrMsg;

		switch (cmd.getctrlCmd()) {
		case SEND_LOW_LEVEL_FAIL:
			sM_HandleError(ControlCommand.EnCommand.SEND_LOW_LEVEL_FAIL);
			break;
			
		case HOST_SEND_FAIL: 
		case HOST_NO_RESPONSE:
		case HOST_CONNECT_FAILED:
			// Host-side failures are passed to the terminal as an error frame; BM and TM then wait
			// for its reply, WAIT_SR_BM keeps waiting, and any other state is treated as an error.
			byte[] errorFrame = DFS13SendDataMessage.createErrorCommandFromECRToITUFrame(cmd.getctrlCmd());
			
			DFS13SendDataMessage errorMessage = new DFS13SendDataMessage(errorFrame, errorFrame.length);
			sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, errorMessage);
			
			if (_state == States.BM) {
				changeState(States.WAIT_SR_BM);
			}
			else if (_state == States.TM) {
				changeState(States.WAIT_SR_TM);
			}
			else if (_state == States.WAIT_SR_BM) {
				// as expected !
			}
			else {
				sM_HandleError(cmd.getctrlCmd());
			}
			break;
		case UNKNOWN_TERMINAL_FRAME:
			sM_HandleError(ControlCommand.EnCommand.UNKNOWN_TERMINAL_FRAME);
			break;

		case SOCKET_CLIENT_CONNECTED:
			// For ip or ingenico an unfinished handshake starts at once; for usb the handshake is
			// marked done without sending device attributes. The connection is reported to BAXI in
			// every case.
			if (!_isItuHandShakeDone && (currentWrapper.equalsIgnoreCase("ip")|| currentWrapper.equalsIgnoreCase("ingenico"))) {
				sendDeviceAttributesToITU();
				changeState(States.WAIT_SRR);
			} else if(!_isItuHandShakeDone && currentWrapper.equalsIgnoreCase("usb")) {
				_isItuHandShakeDone = true;
			}
		ctrMsg = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_CONNECTED, Message.UsrMsgType.SOCKET_CLIENT_CONNECTED);
		sendAndLog(enTraceLevel.LOG_TRACE, QueueType.BAXI_CTRL_MSG_REC, ctrMsg);
		break;
		case SOCKET_CLIENT_DISCONNECTED:
			ctrMsg = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_DISCONNECTED, Message.UsrMsgType.SOCKET_CLIENT_DISCONNECTED);
			sendAndLog(enTraceLevel.LOG_TRACE, QueueType.BAXI_CTRL_MSG_REC, ctrMsg);
			break;
			
		case MSGROUTER_CONNECTION_ERROR:
		case MSGROUTER_GENERAL_ERROR:
		case MSGROUTER_MESSAGE_LENGTH_ERROR:
		case MSGROUTER_SENDING_OF_MESSAGE_FAILED:
		case MSGROUTER_SOCKET_ERROR:
		case MSGROUTER_TIMEOUT:
		case SOCKET_CONNECTION_ERROR:
		case SOCKET_RECEIVE_GENERAL_ERROR:
		case SOCKET_MESSAGE_LENGTH_ERROR:
		case SOCKET_SENDING_OF_MESSAGE_FAILED:
		case SOCKET_SOCKET_ERROR:
		case SOCKET_TIMEOUT:
		case USB_DEVICE_NOT_FOUND:
		case USB_SCAN_FAILED:
		case USB_READ_FAILED:
		case USB_WRITE_FAILED:
		case USB_CONNECTION_FAILED:
		case USB_GENERAL_ERROR:
			// All transport errors share the generic state-dependent error handling.
			sM_HandleError(cmd.getctrlCmd());
			break;
			
		default: 
									NetsError.getInstance().fatal("SM_HandleControlCommand unexpected cmd");
									break;
		}
	}

	/**
	 * handles the performing of a command from BAXI
	 */
	private void handlePerformedGuiCommand() {
		// Frees the machine for the next GUI command.
		_currentGuiCommand = null;
		_resendCounter = 0;
	}

	/**
	 * 
	 * @param rxFrame
	 *            SRR frame
	 */
	private void logSRR_TLD(DFS13Message rxFrame) {
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   Terminal ID = " + rxFrame.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID));
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   Site ID     = " + rxFrame.getTLDEntryAsString(TLDParser.TLD_TAG_SITE_ID));

		int myTerminalVersion = 0;
		try {
			// parseInt throws for a missing or non-numeric entry; the catch leaves the version at
			// 0.
			myTerminalVersion = Integer.parseInt(rxFrame.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_VERSION));
		} catch (RuntimeException e) {
			//force myTerminalVersion to 0 if non numeric value found
		}
		String terminalType;
		// Integer division picks the hardware family, e.g. version 3105 gives 31; version 0 gives
		// 0, which falls to "unknown HW".
		switch (myTerminalVersion / 100) {
		case 1:
			terminalType = "i5100";
			break;
		case 5:
			terminalType = "i7910";
			break;
		case 9:
			terminalType = "i9500";
			break;
		case 11:
			terminalType = "Banjo";
			break;
		case 13:
			terminalType = "Banksys Smash";
			break;
		case 15:
			terminalType = "i6400";
			break;
		case 30:
			terminalType = "ICT220E (Ethernet)";
			break;
		case 31:
			terminalType = "ICT220EG (Ethernet+GPRS)";
			break;
		case 32:
			terminalType = "IPP350";
			break;
		case 33:
			terminalType = "IWL220";
			break;
		case 41:
			terminalType = "ICMP122";
			break;
		default:
			terminalType = "unknown HW";
			break;
		}
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   Terminal HW = " + terminalType);
	}

	private void logLocalMode(DFS13Message localMode) {

		// Logging only; fields are read from the frame and nothing changes state.
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   AccUpdate = " + Integer.toString(localMode.getLMAckUpdate()));
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   Issuer = " + Integer.toString(localMode.getLMIssuer()));
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   VerificationMethod = " + Integer.toString(localMode.getLMVerificationMethod()));
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   TotalAmount = " + Integer.toString(localMode.getLMTotalAmount()));
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   TimeStamp = " + localMode.getLMTimeStamp());
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   SessionNumber = " + localMode.getLMSessionNumber());
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   StanAuth = " + localMode.getLMStanAuth());
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "   ResultData = " + localMode.getLMResultData());
	}

	/**
	 * 
	 * @param theMsg
	 *            - the message from the terminal
	 */
	private void sM_HandleTerminalFrame(DFS13Message theMsg) {
		DFS13Message respMsg = null;
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "SM_HandleTerminalFrame():: <" + theMsg.getName() + ">");

		switch (theMsg.getCmd()) {
		// Completes a pending request: each WAIT_SR_x returns to x, the GUI command is released,
		// and the frame reaches BAXI unless it answers forwarded host data. In any other state it
		// only resets the host collision counter.
		case 91:
			if (_state == States.WAIT_SR_BM) {
				changeState(States.BM);
				handlePerformedGuiCommand();
				if (_suppressStandardResponseOnHostMsg) {
					_suppressStandardResponseOnHostMsg = false;
				} else {
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, theMsg);
				}
			} else if (_state == States.WAIT_SR_LM) {
				changeState(States.LM);
				handlePerformedGuiCommand();
				if (_suppressStandardResponseOnHostMsg) {
					_suppressStandardResponseOnHostMsg = false;
				} else {
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, theMsg);
				}
			} else if (_state == States.WAIT_SR_TM) {
				changeState(States.TM);
				handlePerformedGuiCommand();
				if (_suppressStandardResponseOnHostMsg) {
					_suppressStandardResponseOnHostMsg = false;
				} else {
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, theMsg);
				}
			}
			_hostResendCounter = 0;
			break;
		case 98:
			sM_HandleError(ControlCommand.EnCommand.OBSOLETE_TERMINAL_VERSION);
			break;
		case 96:
			// Answers with device attributes built directly, without a new TamperingProtect, then
			// waits in WAIT_SRR.
			if (_state == States.BM) {
				respMsg = new DFS13DeviceAttributesMessage(_DAData);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				changeState(States.WAIT_SRR);
				if (_PowerCycleCheck == 1) {
					handlePowerCycle();
				}

			} else {
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		case -68:
			// Acknowledged to the terminal in every state, before the state check.
			respMsg = new DFS13ResponseMessage(true);
			sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
			if ((_state == States.BM) || (_state == States.LM) || (_state == States.TM)) {
				sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, theMsg);
			} else {
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		case 73:
			// The cast relies on frames of this command being decoded as DFS13SendDataMessage.
			sM_HandleTerminalSendDataFrame((DFS13SendDataMessage) theMsg);
			break;
		case 65:
			if (_state == States.BM) {
				// Cases 65 and 69 are acknowledged in every state; only BM forwards them to BAXI.
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC,theMsg);
			} else {
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		case 69:
			if (_state == States.BM) {
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, theMsg);
			} else {
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		case 66: // print text
			if ((_state == States.BM)) {
				_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "\r\n" + theMsg.getPrintText());
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC,theMsg);
			} else {
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		case 67: // reset timer
			if ((_state == States.BM)) {
				// The frame sets the timeout for the current BM stay; the next changeState
				// replaces it.
				dfs13ControllerTimeout = ((DFS13ResetTimerMessage) theMsg).getResetTime();
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
			} else {
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		case 68: // local mode
			if ((_state == States.BM)) {
				// In BM the command is released; the machine goes to TM while terminal-ready is
				// still expected, else to LM, and if no handshake was done it continues straight
				// to WAIT_SRR.
				handlePerformedGuiCommand();
				logLocalMode(theMsg);
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				if (_waitForTerminalReady) {
					changeState(States.TM);
				} else {
					changeState(States.LM);
					// se non è già fatto, inizio alla procedura di inizializzazione
					if (!_isItuHandShakeDone) {
						sendDeviceAttributesToITU();
						changeState(States.WAIT_SRR);
					}
				}
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.BAXI_CTRL_MSG_REC, theMsg);
			} else if ((_state == States.LM) || (_state == States.TM)) {
				handlePerformedGuiCommand();
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.BAXI_CTRL_MSG_REC, theMsg);
			} else if (_state == States.CLOSED) {
				// changeState(TM) from CLOSED uses the flag computed when CLOSED was entered,
				// which picks the TM timeout.
				changeState(States.TM);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.BAXI_CTRL_MSG_REC, theMsg);
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
			} else {
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		case 99:
			// The flag is set before the state check, so even a colliding frame marks the
			// handshake done and lets the collision repost it.
			_isItuHandShakeDone = true;
			if (_state == States.WAIT_SRR) {
				sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, theMsg);
				handlePerformedGuiCommand();
				// The terminal ID and serial number from the frame are checked against the stored
				// supervision data.
				_tamperingProtect.superviseTID(
						theMsg.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID),
						theMsg.getTLDEntryAsString(TLDParser.TLD_TAG_ITU_SERIAL_NO));
				logSRR_TLD(theMsg);
				changeState(States.BM);
			} else {
				respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sM_ApplicationLevelCollision(theMsg);
			}
			break;
		default:
			sM_HandleError(ControlCommand.EnCommand.UNKNOWN_TERMINAL_FRAME);
			break;
		}
	}

	/**
	 * 
	 * @param sndDTMsg
	 *            - the SendData message from the terminal
	 */
	private void sM_HandleTerminalSendDataFrame(DFS13SendDataMessage sndDTMsg) {
		// WAIT_FOR_CLIENT is accepted here, so send-data frames arriving before the handshake are
		// still processed.
		if ((_state != States.BM) &&
		    (_state != States.LM) && 
		    (_state != States.TM) && 
		    (_state != States.WAIT_FOR_CLIENT)) {
			sM_ApplicationLevelCollision(sndDTMsg);
		} else {
			switch (sndDTMsg.getSendDataCode()) {
			case TLD_TERM_STAT_FROM_ITU_TO_ECR:
			case JSON_RESPONSE_FROM_ITU_TO_ECR:
			case TLD_RESPONSE_FROM_ITU_TO_ECR:
			case JSON_REQUEST_PIN_BYPASS:
			case ENCR_CARD_NUM:
			case ENCR_CARD_NUM_AND_ISSUER_ID:
			case TOPUP_DATA_FROM_ITU_TO_ECR:
			case X_REPORT_DATA_AMOUNTS:
			case Z_REPORT_DATA_AMOUNTS:
			case REC_DATA_AMOUNTS:
			case TURNOVER_DATA_AMOUNTS:
			case REPORTS_DATA_HEADER:
			case INFO_FIELD:
				if ((_state == States.BM) || (_state == States.LM) || (_state == States.TM) || (_state == States.WAIT_FOR_CLIENT)) {
					DFS13Message respMsg = new DFS13ResponseMessage(true);
					sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, sndDTMsg);
				}
				// A reboot reported in BM or TM is raised as an error after the frame has been
				// forwarded, so BAXI gets both the data and the error.
				if (sndDTMsg.getSendDataCode() == DFS13SendDataMessage.SendDataCode.TLD_TERM_STAT_FROM_ITU_TO_ECR) {
					if (((_state == States.BM) || (_state == States.TM)) && (TLDParser.isTerminalReboot(sndDTMsg))) {
						sM_HandleError(ControlCommand.EnCommand.TERMINAL_REBOOT_DETECTED);
					}
				}
				checkDARepost();
				break;
			case TERMINAL_READY:
				if (_state == States.TM) {
					// changeState(LM) runs before the report and re-arms _waitForTerminalReady; an
					// unfinished handshake is then started.
					changeState(States.LM);
					ControlCommand ctrMsg;
					ctrMsg = new ControlCommand(ControlCommand.EnCommand.TERMINAL_READY, Message.UsrMsgType.TERMINAL_READY);
					DFS13Message respMsg = new DFS13ResponseMessage(true);
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.DFS_13_LOW_LEVEL, respMsg);
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, ctrMsg);
					
					if (!_isItuHandShakeDone) {
						sendDeviceAttributesToITU();
						changeState(States.WAIT_SRR);
					}
				} else if ((_state == States.LM) || (_state == States.BM)) {
					ControlCommand ctrMsg;
					ctrMsg = new ControlCommand(ControlCommand.EnCommand.TERMINAL_READY, Message.UsrMsgType.TERMINAL_READY);
					DFS13Message respMsg = new DFS13ResponseMessage(true);
					sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL_MSG_REC, ctrMsg);
				} else {
					DFS13Message respMsg = new DFS13ResponseMessage(true);
					sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
					sM_ApplicationLevelCollision(sndDTMsg);
				}
				break;
			case HOST_DISCONNECT:
				// Ask the host side to disconnect
				ControlCommand ctrMsg = new ControlCommand(ControlCommand.EnCommand.HOST_DISCONNECT_REQ, Message.UsrMsgType.UNKNOWN);
				DFS13Message respMsg = new DFS13ResponseMessage(true);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.HOST, ctrMsg);
				// If TerminalReady was not expected, disable DFS when Client
				// connection is closed
				if ((_state == States.TM) && (!_waitForTerminalReady)) {
					changeState(States.LM);
				}
				break;
			case DATA_FROM_ITU_TO_HOST:
				DataReceived dataRecvdMsg = new DataReceived(Message.Type.DATA);
				dataRecvdMsg.setdata(sndDTMsg.createDataFromITUToHostSendBuffer());
				DFS13Message dfsRespMsg = new DFS13ResponseMessage(true);
				// The acknowledgement goes out before the buffer is checked, so a frame with no
				// usable data is acked and then reported as UNKNOWN_TERMINAL_FRAME.
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, dfsRespMsg);
				if (dataRecvdMsg.getdata() != null) {
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.HOST, dataRecvdMsg);
					// Host traffic started from LM moves to TM, which gets the host-disconnect
					// timeout.
					if (_state == States.LM) {
						changeState(States.TM);
					}
				} else {
					sM_HandleError(ControlCommand.EnCommand.UNKNOWN_TERMINAL_FRAME);
				}
				break;
			default:
				_fileAccess.writeToLog(enTraceLevel.LOG_ERR, "Unkown Senddata " + sndDTMsg.getSendDataCode() + " received");
				break;
			}
		}
	}

	/**
	 * Restarts the device-attributes exchange only when the flag is set, clearing it first so this
	 * happens once.
	 */
	private void checkDARepost() {
		if (afterCollisionRepostDAAfterSR == true) {
			afterCollisionRepostDAAfterSR = false;
			sendDeviceAttributesToITU();
			changeState(States.WAIT_SRR);
		}
	}

	/**
	 * 
	 * @param guiCommand
	 *            - the command to send to the terminal
	 */
	private void handleGuiCommand(GuiCommand guiCommand) {
		
		GuiCommandResp.Status status = null; 
		
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "HandleGuiCommand()      :: <" + guiCommand.getName() + ">");
		// CLOSE is handled regardless of a pending command, resets all counters and the handshake
		// so the next OPEN repeats it, and sends no response from here.
		if (guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_CLOSE) {
			status = GuiCommandResp.Status.ACCEPT;
			changeState(States.CLOSED);
			_currentGuiCommand = null;
			_resendCounter = 0;
			_hostResendCounter = 0;
			_isItuHandShakeDone = false;
		} else if (guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_INTERNAL_RESEND) {
			// Re-runs the stored command; the resulting status is not sent to BAXI.
			if (_currentGuiCommand != null) {
				status = sM_ActOnGuiCommand(_currentGuiCommand);
			}
		} else if (_currentGuiCommand == null) {
			
			// TID supervision fails for this BAXI, only open commands are handled
			if ( (TidSupervision.isTIDSupervisionFileLocked(_fileAccess, applicationContext))
			 && !(guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_OPEN_REQUEST) 
			 && !(guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_OPEN) )
			{
				status = GuiCommandResp.Status.REJECT;
				reportBaxiLocked();
			} else {
				status = sM_ActOnGuiCommand(guiCommand);
				// Only accepted non-open commands are stored, so opening never blocks later
				// commands.
				if ((status == GuiCommandResp.Status.ACCEPT) && !(guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_OPEN_REQUEST) && !(guiCommand.getCmd() == GuiCommand.enCommand.GUICMD_OPEN)) 
				{
					_currentGuiCommand = guiCommand;
				}
			}

			// An injected admin cancel gets no response, and a null status sends none either.
			if (guiCommand.getCmd() != GuiCommand.enCommand.GUICMD_INJECTED_ADMIN_CANCEL) {
				if (status != null) {
					sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL, new GuiCommandResp(status));
				}
			}
		} else {
			status = GuiCommandResp.Status.REJECT_BUSY_WITH_REQ;
			sendAndLog(enTraceLevel.LOG_DEBUG, QueueType.BAXI_CTRL, new GuiCommandResp(status));
		}
	}

	/**
	 * Act on the GUI command
	 * 
	 * @param command
	 *            the command that the baxi wishes the controller to follow
	 * @return the status of the performed command
	 */
	private GuiCommandResp.Status sM_ActOnGuiCommand(GuiCommand command) {
		// Target state for every accepted command except a local-mode SENDDATA, which uses
		// WAIT_SR_LM.
		States	newState = States.WAIT_SR_BM;
		DFS13Message 
				ctrlMsg, 
				respMsg;
		// Initial assumption - reject and problem
		GuiCommandResp.Status status = GuiCommandResp.Status.REJECT;
		
		// Preset busy statuses survive when no case below accepts, e.g. GUICMD_TRANSACTION in TM
		// returns REJECT_BUSY_WITH_ADM.
		if (_state == States.TM || _state == States.WAIT_SR_TM) {
			// Repeated BAXI operation while TM - reject with busy ADM, let BAXI cancel 
			status = GuiCommandResp.Status.REJECT_BUSY_WITH_ADM;
		} else if (_state == States.WAIT_SR_LM || _state == States.WAIT_SR_BM) {
			// Repeated BAXI while waiting for terminal response, reject with busy REQ
			status = GuiCommandResp.Status.REJECT_BUSY_WITH_REQ;
		}

		switch (command.getCmd()) {
		case GUICMD_OPEN_REQUEST:
			// Set the status, DFS13 is assumed to be up and running - let Baxi know
			if (_state == States.CLOSED) {
				status = GuiCommandResp.Status.ACCEPT;
			}
			break;
		
		case GUICMD_OPEN:
			// Order to open DFS13 - let Baxi know
			if (_state == States.CLOSED) {
				changeState(States.WAIT_FOR_CLIENT);
				status = GuiCommandResp.Status.ACCEPT;
			}
			break;
			
		case GUICMD_BIB_ADMINISTRATION:
		case GUICMD_ADMINISTRATION:
		case GUICMD_INJECTED_ADMIN_CANCEL:
			// CLOSED rejects; LM accepts any admin code, BM only the three listed. An accepted
			// command sends CONNECT before the command frame, then waits in WAIT_SR_BM.
			if (_state == States.CLOSED) {
				status = GuiCommandResp.Status.REJECT_CLOSED;
			}
			// in bank mode only these admin codes are allowed
			if (_state == States.LM ||
			    (_state == States.BM && (command.getAdminCode() == 12594 ||
									     command.getAdminCode() == 12603 ||
							             command.getAdminCode() == 12597))) {
				status = GuiCommandResp.Status.ACCEPT;
				ctrlMsg = new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, ctrlMsg);
				if (command.getCmd() == GuiCommand.enCommand.GUICMD_BIB_ADMINISTRATION) {
					respMsg = new DFS13BibAdministration(command);
				} else {
					respMsg = new DFS13AdministrationMessage(command);
				}
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				changeState(newState);
				if (!bCancelTAAfterITURebooted) {
					bCancelTAAfterITURebooted = true;
				}
			}
			break;
			
		case GUICMD_TRANSACTION:
			if (_state == States.CLOSED) {
				status = GuiCommandResp.Status.REJECT_CLOSED;
			}
			if (_state == States.LM || _state == States.BM) {
				status = GuiCommandResp.Status.ACCEPT; 
				ctrlMsg = new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, ctrlMsg);
				respMsg = new DFS13TransferAmountMessage(command);	
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				// A new transaction re-arms the one-time cancel in handlePowerCycle.
				bCancelTAAfterITURebooted = false;
				changeState(newState);
			}
			break;
			
		case GUICMD_BIB_TRANSACTION:
			if (_state == States.CLOSED) {
				status = GuiCommandResp.Status.REJECT_CLOSED;
			}
			// Accepted only in LM, unlike GUICMD_TRANSACTION, which also accepts BM.
			if (_state == States.LM) {
				status = GuiCommandResp.Status.ACCEPT;
				ctrlMsg = new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, ctrlMsg);
				respMsg = new DFS13BibTransaction(command);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				changeState(newState);
			}
			break;
			
		case GUICMD_TRANSFER_CARDDATA:
			if (_state == States.CLOSED) {
				status = GuiCommandResp.Status.REJECT_CLOSED;
			}
			// Accepted only in BM.
			if (_state == States.BM) {
				status = GuiCommandResp.Status.ACCEPT;
				ctrlMsg = new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, ctrlMsg);
				respMsg = new DFS13TransferCardDataMessage(command);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, respMsg);
				changeState(newState);
			}
			break;
			
		case GUICMD_SENDDATA:
			DFS13SendDataMessage sndDataMessage;
			if (_state == States.CLOSED) {
				status = GuiCommandResp.Status.REJECT_CLOSED;
			}

			if (_state == States.LM || _state == States.BM) {
				sndDataMessage = new DFS13SendDataMessage(command);
				status = GuiCommandResp.Status.ACCEPT;
				ctrlMsg = new DFS13LinkLayerControlMessage(DFS13LinkLayerControlMessage.LinkControl.CONNECT);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, ctrlMsg);
				sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, sndDataMessage);
				// In LM, requests the parsers classify as bank-mode wait in WAIT_SR_BM; all others
				// wait in WAIT_SR_LM so the reply returns to LM.
				if (_state == States.LM) {
					if (( sndDataMessage.getSendDataCode() == DFS13SendDataMessage.SendDataCode.REQ_ENCR_CARD_NUM ) ||
						( sndDataMessage.getSendDataCode() == DFS13SendDataMessage.SendDataCode.REQ_ENCR_CARD_NUM_AND_ISSUER_ID ) ||
						( TLDParser.isBankModeSendDataTLDRequest(command) ) ||
						( DFS13JsonParser.isBankModeSendDataJsonRequest(command) ) ) 
					{
						changeState(newState);
					} else { 
						changeState(States.WAIT_SR_LM);
					}
				} else {
					changeState(newState);
				}
			}
			break;
		case GUICMD_INTERNAL_RESEND:
			// No action, so the preset REJECT or busy status is returned.
			break;

		default:
			NetsError.getInstance().fatal("PerformGUICommand, invalid guiCommand value.");
		}
		return status;
	}

	/**
	 * sends parsed host message to the terminal
	 * 
	 * @param received
	 *            - the received message from the host
	 */
	private void sM_HandleHostResponse(DataReceived received) {
		_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "SM_HandleHostResponse() :: <Data>");
		DFS13Message sndDataMessage;

		switch (_state) {
		case CLOSED:
		case LM:
			// Host data in CLOSED or LM is dropped.
			break; // Nothing to act upon
		case WAIT_SR_BM:
		case WAIT_SR_TM:
			hostMessageCollision(received);
			break; 
		case BM:
		case TM:
			// The flag is set and the wait state entered before the frame goes out, so the
			// terminal's completion frame is routed correctly.
			_suppressStandardResponseOnHostMsg = true;
			if (_state == States.TM)
				changeState(States.WAIT_SR_TM);
			else
				changeState(States.WAIT_SR_BM);
			// The frame built from the host payload replaces the buffer, and its own length is
			// used for the message.
			_receiveSendDataFrame = DFS13SendDataMessage.createFromHostToITUSendDataFrame(received.getdata(), received.getdata().length);
			int srcDtInitialLength = _receiveSendDataFrame.length;
			sndDataMessage = new DFS13SendDataMessage(_receiveSendDataFrame, srcDtInitialLength);
			sendAndLog(enTraceLevel.LOG_TRACE, QueueType.DFS_13_LOW_LEVEL, sndDataMessage);
			break;
		default:
			NetsError.getInstance().fatal("Host response in state " + getStateName(_state));
		}
	}

	/**
	 * The loop that acts as the state machine
	 */
	public void loop() {
		running = true;
		while (running) {
			Message theMsg = _msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).receive("Loop()                  ::", dfs13ControllerTimeout);

			// A null result from receive is skipped and the loop waits again.
			if (theMsg != null) {
				switch (theMsg.getMsgType()) {
				case DFS_13_FRAME:
					sM_HandleTerminalFrame((DFS13Message) theMsg);
					break;
				case TIMEOUT:
					sM_HandleTimeout();
					break;
				case GUI_COMMAND:
					handleGuiCommand((GuiCommand) theMsg);
					break;
				case CONTROL_COMMAND:
					sM_HandleControlCommand((ControlCommand) theMsg);
					break;
				case DATA:
					sM_HandleHostResponse((DataReceived) theMsg);
					break;
				case LOG_COMMAND:
					_fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "" + theMsg.getLogText());
					break;
				case GUI_COMMAND_RESP:
					// Responses belong to the BAXI_CTRL queue; one arriving here is only printed.
					BaxiDebug.Print("GUICommandResp on wrong queue in DFS13Controller");
					break;
				default:
					NetsError.getInstance().fatal("Loop()             :: < <unknown message>" + theMsg.getName() + " " + theMsg.getMsgType());
				}
			}
		}
	}

	/**
	 * The loop sees the cleared flag only after its current receive returns.
	 */
	public void stopThread() {
		running = false;
	}
}
