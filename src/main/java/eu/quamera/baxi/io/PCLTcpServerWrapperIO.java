/*
 * Connects a PCLTcpServerWrapper to the TerminalIO interface and routes the wrapper's callbacks
 * into the message queues. Calls such as open, connect, sendMessage and close are forwarded to the
 * wrapper, and most return false when no wrapper exists. In the other direction the wrapper calls
 * back through PCLTcpServerIOListener. Received datagrams and link errors go to the
 * DFS_13_LOW_LEVEL queue, and client connect and disconnect notices go to the DFS_13_CONTROLLER
 * queue. The connectionStatus flag is the only state the notification calls share, and it keeps a
 * repeated notice from reaching the controller twice.
 */
package eu.quamera.baxi.io;

import android.content.Context;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13LinkLayerErrorMessage;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

public class PCLTcpServerWrapperIO extends TerminalIO implements PCLTcpServerIOListener{
	
	private NetsMessageQueueMap msgQMap;
	private PCLTcpServerWrapper pclTcpWrapper; 
	private FileAccess fileAccess;
	/**
	 * Records whether the controller was last told that a client connected. It starts false, so
	 * the first connect notice passes through.
	 */
	private boolean connectionStatus = false;
	
	public PCLTcpServerWrapperIO(NetsMessageQueueMap mapQ, int Port, FileAccess fileAccess, Context round) {
		
		msgQMap = mapQ;
		this.fileAccess = fileAccess;
		// Passes this object as the listener, so the wrapper's callbacks arrive in the methods
		// below.
		pclTcpWrapper = new PCLTcpServerWrapper(Port, this, round);

	}
	
	public void dispose() {

		if(pclTcpWrapper != null) {
			pclTcpWrapper.dispose();
		}

	}
	
	public boolean connect() {
		
		if(pclTcpWrapper != null) {
			return pclTcpWrapper.connect();
	    }
	
		return false;
	}
	
	public boolean disconnect() {

		if(pclTcpWrapper != null) {
			return pclTcpWrapper.disconnect();
    	}
		
		return false;
	}
	
	public boolean open(int baudRate, int comPort, String ipAddress) {
  
		if(pclTcpWrapper != null) {
			return pclTcpWrapper.open(baudRate, comPort, ipAddress);
		}

		return false;
	}
	
	public boolean isOpen() {
	
		return pclTcpWrapper.isOpen();
	}
	
	public boolean close(boolean blocking) {
		
		if(pclTcpWrapper != null) {
			return pclTcpWrapper.close(blocking);
		}
		return false;
	}
	
	public boolean sendMessage(byte data[], int length) {

		if(pclTcpWrapper != null) {
			return pclTcpWrapper.sendMessage(data, length);
		}
		return false;
	}

	@Override
	public void sendErrorToLinkLayer(PCLTcpErrorReason errorReason, String text) {
		DFS13LinkLayerErrorMessage builtDFS13LinkError = null;
		
		// Send, Receive and SocketListenError are only logged. Close also prints the text. Only
		// Timeout, MessageLength and Init build a link-layer error message, and the default branch
		// reports any other reason as fatal.
		switch(errorReason) {
		case Send:		
		case Receive:			
		case SocketListenError:
			break;
		default:
			NetsError.getInstance().fatal("TcpServerIO: Could not send error to link layer. Error unknown.");
			break;
		case Close:
			BaxiDebug.Print(text);		
			break;
		case Timeout:
			builtDFS13LinkError = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.TIMEOUT);
			break;
		case MessageLength:
			builtDFS13LinkError = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.MESSAGE_LENGTH);
			break;	
		case Init:
			builtDFS13LinkError = new DFS13LinkLayerErrorMessage(DFS13LinkLayerErrorMessage.ErrorReason.INIT);
			break;
		}	

		// Every reason, known or not, is written to the log at error level before anything is
		// queued.
		fileAccess.writeToLog(enTraceLevel.LOG_ERR, text);		
		
		
		// Null here means the reason has no link-layer counterpart, so nothing is queued.
		if (builtDFS13LinkError != null) {		
			msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendErrorToLinkLayer", builtDFS13LinkError);
		}		
	}

	@Override
	public void sendNotificationToLinkLayer(PCLTcpNotificationType notification) {
		
		ControlCommand command;
			
		switch(notification) {
		case SOCKET_CLIENT_CONNECTED:
			// Only a change of state is forwarded. A connect notice while already connected is
			// dropped, and so is a disconnect notice while already disconnected, so the controller
			// only ever sees alternating events.
			if(!connectionStatus) {
				command = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_CONNECTED, Message.UsrMsgType.SOCKET_CLIENT_CONNECTED);
				msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("TerminalIO(TcpServerIO).ListenForClients", command);
				connectionStatus = true;
			}
			break;
		case SOCKET_CLIENT_DISCONNECTED:
			if(connectionStatus) {
				command = new ControlCommand(ControlCommand.EnCommand.SOCKET_CLIENT_DISCONNECTED, Message.UsrMsgType.SOCKET_CLIENT_DISCONNECTED);
				msgQMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("TerminalIO(TcpServerIO).ListenForClients", command);	
				connectionStatus = false;
			}
			break;
			default:
				NetsError.getInstance().fatal("TcpServerIO: Could not send Notification to link layer. Notification unknown.");
			break;
		}
	}

	@Override
	public void sendToLinkLayer(byte[] aDatagram) {
		// Wraps the received frame body in a DATA message and posts it to the low-level DFS13
		// queue.
		DataReceived DFS13LinkDataMessage = new DataReceived(Message.Type.DATA);
	    DFS13LinkDataMessage.setdata(aDatagram);
	    msgQMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).send("TerminalIO (TcpServerIO).sendToLinkLayer", DFS13LinkDataMessage);
	}

	@Override
	public void sendLog(String Text) {
		// Log text from the wrapper is written at LOG_ALWAYS, unlike errors, which are written at
		// LOG_ERR.
		fileAccess.writeToLog(enTraceLevel.LOG_ALWAYS, Text);
	}
}
