/*
 * Runs the link-layer thread between the DFS13 controller and a TCP terminal connection. Its loop
 * waits on the low-level queue, using timeOut as the wait, and dispatches each message. Raw
 * terminal data is parsed and forwarded to the controller queue. Outgoing frames are queued in
 * messageToSendList and written through terminalIO, connect and disconnect requests go to
 * terminalIO, and link errors become ControlCommands for the controller. A state machine (IDLE,
 * SEND_MESSAGE, CLOSING) decides when the head of the send list goes out and sets the wait; once
 * CLOSING is entered, messages are read and dropped until stopThread clears running.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.TerminalIO;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.GuiCommandResp;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DFS13LinkLayerTcpSM extends DFS13LinkLayerSM
{

	/**
	 * Wait passed to receive while in SEND_MESSAGE; IDLE and CLOSING pass 0.
	 */
	private final int APPLICATION_TIMEOUT = 650000;

	private NetsMessageQueueMap msgQueueMap;

	private TerminalIO terminalIO;

	/**
	 * Pending outgoing frames; index 0 is the one being written, and only sM_SendFinished removes
	 * it.
	 */
	private List<Message> messageToSendList;

	private FileAccess fileAccess;

	/**
	 * Cleared by stopThread; the loop checks it before each receive.
	 */
	private boolean running = false;

	private enum LinkStates
	{
		CLOSING, IDLE, SEND_MESSAGE
	};

	private LinkStates linkState;

	private int timeOut;

	// Constructor
	public DFS13LinkLayerTcpSM(NetsMessageQueueMap msgQueueMap, TerminalIO terminalIO, FileAccess fileAccess)
	{
		this.msgQueueMap = msgQueueMap;
		this.fileAccess = fileAccess;
		this.terminalIO = terminalIO;
		timeOut = 0;

		messageToSendList = new ArrayList<Message>();

		linkState = LinkStates.IDLE;
	}

	// function for debug
	public static String hexDump(byte[] buffer, boolean fromITU2Term)
	{

		if (buffer == null)
			return "<null>";

		int nBuffer = buffer.length;
		// Each 16-byte row becomes a 78-character line: "Tx:" or "Rx:", a four-digit hex offset in
		// columns 4 to 7, the hex bytes from column 11 with an extra space after the ninth, and
		// the characters from column 60. Every row is preceded by "\r\n", so 20 bytes give two
		// lines.
		int nRows = (nBuffer + 15) / 16;
		StringBuilder stringBuilder = new StringBuilder(nRows * 78); // 78 =
																		// length
																		// per
																		// line
		char[] line = new char[78];
		for (int i = 0; i < 77; i++)
		{
			line[i] = ' ';
		}
		boolean isF1PFO = false;
		// For frames whose byte 2 is 0x49, every row from offset 48 onward shows replacement
		// characters instead of its bytes.
		if (buffer.length > 3 && buffer[2] == 0x49)
			isF1PFO = true;

		for (int i = 0; i < nBuffer; i += 16)
		{
			// Tx for sent data, Rx for received data
			if (fromITU2Term)
				line[0] = 'T';
			else
				line[0] = 'R';
			line[1] = 'x';
			line[2] = ':';
			// Address
			line[4] = hexChar(i >> 12);
			// hexChar keeps only the low nibble, so offset 0x1A0 prints as the digits 0, 1, A, 0.
			line[5] = hexChar(i >> 8);
			line[6] = hexChar(i >> 4);
			line[7] = hexChar(i >> 0);
			// Hex dump
			int index = 11;
			int chrIndex = 60;
			for (int j = 0; j < 16; j++)
			{
				int iAddress = i + j;
				if (iAddress >= nBuffer)
				{
					line[index] = line[index + 1] = line[chrIndex] = ' ';
				}
				else
				{
					boolean overflow = false;
					if (isF1PFO && i >= 47)
					{
						line[index] = line[index + 1] = line[chrIndex] = (char) 0xFFFD;
						overflow = true;
					}
					if (!overflow)
					{
						int b = buffer[iAddress];
						line[index] = hexChar(b >> 4);
						line[index + 1] = hexChar(b);
						// The byte is signed, so values 0x80 and above are negative and are also
						// shown as the replacement character.
						line[chrIndex] = (b < 32) ? (char) 0xFFFD : (char) b;
					}
				}
				// Bytes 0 to 8 start at columns 11, 14, ..., 35, and the step of 4 then puts byte
				// 9 at column 39.
				index += (j == 8) ? 4 : 3;
				chrIndex++;
			}
			stringBuilder.append("\r\n");
			stringBuilder.append(line);
		}
		return stringBuilder.toString();
	}

	private void sM_HandleLinkLayerError(DFS13LinkLayerErrorMessage msg)
	{

		ControlCommand cmd;

		// Each known reason maps to its own ControlCommand; any other reason is reported as a
		// general receive error.
		switch (msg.errorReason)
		{
		case TIMEOUT:
			cmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_TIMEOUT, Message.UsrMsgType.ERROR);
			break;
		case SOCKET:
			cmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_SOCKET_ERROR, Message.UsrMsgType.ERROR);
			break;
		case MESSAGE_LENGTH:
			cmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_MESSAGE_LENGTH_ERROR, Message.UsrMsgType.ERROR);
			break;
		default:
			cmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_RECEIVE_GENERAL_ERROR, Message.UsrMsgType.ERROR);
			break;
		}

		msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
				.send("DFS13_LinkLayerTcpSM.ReportErrorToController", cmd);

		// Returning to IDLE also sends the head of the send list if a frame is waiting.
		if (linkState != LinkStates.IDLE)
		{
			changeState(LinkStates.IDLE);
		}
	}

	private void changeState(LinkStates newLinkState)
	{
		// CLOSING is final: once it is entered, further state changes are ignored.
		if (linkState == LinkStates.CLOSING)
			return;

		// Re-entering the current state is treated as fatal.
		if (linkState.compareTo(newLinkState) == 0)
			NetsError.getInstance().fatal("Changing to same state");
		linkState = newLinkState;

		switch (linkState)
		{
		case IDLE:
			timeOut = 0;

			// Entering IDLE sends the list head without removing it and moves straight on to
			// SEND_MESSAGE with the application timeout.
			if (!messageToSendList.isEmpty())
			{
				sendFromList();
				changeState(LinkStates.SEND_MESSAGE);
			}

			break;
		case SEND_MESSAGE:
			timeOut = APPLICATION_TIMEOUT;
			break;
		case CLOSING:
			timeOut = 0;
			break;
		default:
			NetsError.getInstance().fatal("ChangeState Unexpected state. \n");
			break;
		}
	}

	private void sendFromList()
	{
		byte[] data = null;

		// The list must not be empty, otherwise next throws NoSuchElementException.
		Iterator<Message> iter = messageToSendList.iterator();

		Message msg = iter.next();
		// Only DFS13Message entries can be sent; any other type fails the cast.
		data =((DFS13Message)msg).getByteArray();

		String s = hexDump(data,true);
		fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, s);

		terminalIO.sendMessage(data, data.length);
	}

	private void sM_HandleTimeout(byte[] oData_IN)
	{

		switch (linkState)
		{
		// A timeout is expected only while waiting in SEND_MESSAGE; in any other state it is
		// fatal.
		case SEND_MESSAGE:
			changeState(LinkStates.IDLE);
			break;
		default:
			NetsError.getInstance().fatal("sm_HandleTimeOut Unexpected state. \n");
			break;
		}
	}

	private void sM_HandleSendOnPortRequest(DFS13Message dfs13Msg)
	{
		messageToSendList.add(dfs13Msg);

		// A frame that arrives while in SEND_MESSAGE waits in the list until the state goes back
		// to IDLE.
		if (linkState == LinkStates.IDLE)
		{
			sendFromList();
			changeState(LinkStates.SEND_MESSAGE);
			// We assume the mesage will be send
			sM_SendFinished();
		}
	}

	private void sM_SendFinished()
	{
		// In the IDLE path this runs right after the write. The frame leaves the list and the
		// state returns to IDLE in the same call, and if more frames are waiting the next one is
		// sent and the state moves on to SEND_MESSAGE.
		messageToSendList.remove(0);

		changeState(LinkStates.IDLE);
	}

	private void sM_HandleLinkLayerControlMessage(DFS13LinkLayerControlMessage linkControlMsg_IN)
	{

		switch (linkControlMsg_IN.linkControl)
		{
		case CONNECT:

			boolean OK = terminalIO.connect();
			// A failed connect is reported to the controller as a connection error and the state
			// is left unchanged.
			if (!OK)
			{
				ControlCommand cmd = new ControlCommand(ControlCommand.EnCommand.SOCKET_CONNECTION_ERROR, Message.UsrMsgType.ERROR);
				msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
						.send("DFS13_LinkLayerTcpSM.ReportErrorToController", cmd);
			}
			break;
		case DISCONNECT:
			terminalIO.disconnect();
			break;
		default:
			NetsError.getInstance().fatal("sm_HandleLinkLayerControlMessage Unexpected linkControl");
			break;
		}
	}

	private void sendFrameFromTerminalToController(byte[] thebuffer2, int buffsize)
	{
		Message returnMsg = null;
		returnMsg = DFS13Message.createMessageFromITU(Message.Type.DFS_13_FRAME, thebuffer2, buffsize);
		// A format error is only logged; the frame is still forwarded to the controller.
		if (!returnMsg.isFormatOK())
			fileAccess.writeToLog(enTraceLevel.LOG_ERR, "ITU message format error");
		String s = hexDump(thebuffer2, false);
		fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, s);
		msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
				.send("DFS13_LinkLayerSM.SendFrameTerminalToController", returnMsg);
	}

	/**
	 * The actual method tha runs the thread
	 */
	@Override
	public void run()
	{
		doMainLinkLayerLoop();
	}

	@Override
	public void doMainLinkLayerLoop()
	{
		final int BUFSIZE = 10*1024; // =10Kb
		Message msg = null;
		byte[] thebuffer = new byte[BUFSIZE];
		running = true;

		try
		{
			while (running)
			{

				msg = msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL)
						.receive("DFS13_LinkLayerSM.DoMainLinkLayerLoop", timeOut);

				// In CLOSING every message is taken off the queue and dropped, and a null result
				// is skipped; the loop ends only when running is cleared.
				if (linkState == LinkStates.CLOSING || msg == null)
					continue;

				// Handle message
				Message.Type type = msg.getMsgType();
				switch (type)
				{
				case DATA:
					DataReceived data = (DataReceived) msg;
					sendFrameFromTerminalToController(data.getdata(), data.getdata().length);
					break;
				case LINK_LAYER_CONTROL:
					sM_HandleLinkLayerControlMessage((DFS13LinkLayerControlMessage) msg);
					break;
				case LINK_LAYER_ERROR:
					sM_HandleLinkLayerError((DFS13LinkLayerErrorMessage) msg);
					break;
				case DFS_13_FRAME:
					sM_HandleSendOnPortRequest((DFS13Message) msg);
					break;
				case TIMEOUT:
					sM_HandleTimeout(thebuffer);
					break;
				case GUI_COMMAND:
					GuiCommand mCommand = (GuiCommand) msg;
					GuiCommand.enCommand command = mCommand.getCmd();

					if (command != GuiCommand.enCommand.GUICMD_CLOSE)
					{
						NetsError.getInstance().fatal("Only guicommand supported in DFS13LinkLayer is the CLOSE command");
						break;
					}

					// CLOSING is entered before the reply, so no later message is handled once the
					// controller has its ACCEPT.
					changeState(LinkStates.CLOSING);

					Thread.sleep(20);

					msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER)
							.send("DFS13LinkLayerSM.DoMainLinkLayerLoop", new GuiCommandResp(GuiCommandResp.Status.ACCEPT));
					break;
				default:
					NetsError.getInstance().fatal("Unexpected msg in DoMainLinkLayerLoop");
				}
			}
			// end of while-loop

		}
		catch (Exception e)
		{
			// An exception, such as an interrupt during the sleep, ends the thread; it is fatal
			// unless the link was already closing, and only logged if it was.
			if (linkState != LinkStates.CLOSING)
			{
				NetsError.getInstance().fatal("DFS13LinkLayerTcpSM closing prematurely\n" + e.getMessage());
			}
			else
			{
				fileAccess.writeToLog(enTraceLevel.LOG_ERR, "DFS13LinkLayerTcpSM interrupted\n" + e.getMessage());
			}
		}

	}

	@Override
	public void stopThread()
	{
		running = false;
	}

	private static char hexChar(int i)
	{
		// Higher bits are dropped first, so 11 and 27 both give 'B', and 3 gives '3'.
		i &= 0x0F;
		return (char) ((i < 10) ? (i + '0') : ('A' + i - 10));
	}

}
