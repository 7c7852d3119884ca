/*
 * Reads length-prefixed frames from one accepted client socket on its own thread and hands each
 * body to the TcpServerWrapper. Each frame is a two-byte big-endian length followed by that many
 * bytes. startListening alternates between reading a header and reading a body, using the
 * wrapper's link control timeout as the socket read timeout. A failed read, a timeout, a closed
 * socket or a thread interrupt ends the loop. The wrapper's session is then closed and the input
 * stream released. headerValue carries the length from readHeader to readBody.
 */
package eu.quamera.baxi.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpServerSocketListener implements Runnable {

	private Socket clientSocket;
	private TcpServerWrapper serverIO;
	private enum ReadState {readHeader, readBody};
	/**
	 * Holds the length from the last header, which readBody uses to size the body array.
	 */
	private short headerValue = 0;

	public TcpServerSocketListener(Socket clientSocket, TcpServerWrapper serverIO) {
		this.clientSocket = clientSocket;
		this.serverIO = serverIO;
	}

	public void startListening() {
		if(clientSocket != null) {
			boolean missedLinkControlMessage = false;
			ReadState internalReadState = ReadState.readHeader;

			DataInputStream inBuffer = null;
			try {
				inBuffer = new DataInputStream(clientSocket.getInputStream());
				// If no byte arrives within this many milliseconds, it counts as a missed link
				// control message and ends the session.
				this.clientSocket.setSoTimeout(serverIO.getLinkControlTimeout());

				while(!missedLinkControlMessage) {

					if(!clientSocket.isClosed()) {	
						switch(internalReadState) {
						case readHeader: {
							if (readHeader(inBuffer)) {
								if (headerValue > 0) {
									internalReadState = ReadState.readBody;
								} else {
									// A zero length header is answered with an empty message.
									byte[] NACK = new byte[1];
									// A length of 0 makes sendMessage write only the two zero
									// header bytes back to the client.
									serverIO.sendMessage(NACK, 0);
									internalReadState = ReadState.readHeader;
								}
							}
							else {
								missedLinkControlMessage = true;
							}
							}
							break;
						case readBody: {
							if (readBody(inBuffer)) {
								internalReadState = ReadState.readHeader;
							}
							else {
								missedLinkControlMessage = true;
							}
							}
							break;
						default:
							serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Not reading header or body");
							missedLinkControlMessage = true;
							break;

						}	       
					}
					else {
						serverIO.sendErrorToLinkLayer(TcpErrorReason.Send, "Socket Closed in middle of Communication");
						missedLinkControlMessage = true;
					}
					// Interrupt status is checked only between reads. A read blocked in the socket
					// is ended by the wrapper closing the socket instead.
					if (Thread.interrupted()) {
						//We should stop this thread!
						missedLinkControlMessage = true;
					}
				}
			}
			catch(IOException ioException) {
				serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not read inputstream from terminal due to: " + ioException.getMessage());
			}
			// Runs after every exit from the loop, whether by error or interrupt, and closes the
			// wrapper's client session.
			serverIO.socketClose();	
			if(inBuffer != null) {
				try {
					inBuffer.close();
				}
				catch(IOException ioException) {
					serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not close inputstream from terminal due to: " + ioException.getMessage());
				}
			}	
		}
	}

	private boolean readHeader(DataInputStream inBuffer) {
		try {
			short value = 0;
			// At end of stream read returns -1, and the cast to short keeps it as -1.
			short readValue = (short)inBuffer.read();	

			if  (readValue == -1) {
				serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not read from socket");
				return false;
			}

			// For example, bytes 0x01 then 0x2C give (1 << 8) | 0x2C = 300.
			value = (short)(readValue << 8);

			readValue = (short)inBuffer.read();

			if  (readValue == -1) {
				serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "Could not read from socket");
				return false;
			}

			// The mask keeps only the low eight bits of the second byte.
			value |= (readValue & 0x00FF);        
			headerValue = value;

			return true;
		}
		catch (SocketTimeoutException socketTimeoutException) {
			serverIO.sendErrorToLinkLayer(TcpErrorReason.Timeout, "SocketTimeout in readHeader due to: " + socketTimeoutException.getMessage());
			return false;
		}
		catch (IOException ioException) {
			serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "IOException in readHeader due to:" + ioException.getMessage());
			return false;
		}	     
	}

	private boolean readBody(DataInputStream inBuffer) {
		try {
			byte[] messageBody = new byte [headerValue];
			int byteCount = 0;	       
			// readFully blocks until the whole body has arrived, or until a timeout or end of
			// stream raises an exception, so a frame is never delivered in part.
			inBuffer.readFully(messageBody);
			byteCount = messageBody.length;

			if (byteCount > 0) 
				serverIO.sendToLinkLayer(messageBody);    

			return true;
		}
		catch (SocketTimeoutException socketTimeoutException) {
			serverIO.sendErrorToLinkLayer(TcpErrorReason.Timeout, "SocketTimeout in readBody due to: " + socketTimeoutException.getMessage());
			return false;
		}
		catch (IOException ioException) {
			serverIO.sendErrorToLinkLayer(TcpErrorReason.Receive, "IOException in readBody due to:" + ioException.getMessage());
			return false;
		}
	}

	@Override
	public void run() {
		startListening();

	}	
}
