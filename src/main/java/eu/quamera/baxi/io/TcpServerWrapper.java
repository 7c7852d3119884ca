/*
 * Runs a TCP server for terminal connections, keeps one client session at a time, and frames
 * outgoing data with a two-byte length. The constructor binds the port, and open starts an
 * Accepter thread that loops in listen. Each accepted socket goes through makeNewConnection. There
 * a connection from another address is closed while a session is active, and one from the same
 * address replaces the old session and gets a new TcpServerSocketListener thread. The session
 * lives in the static state field, which is shared by the accept thread, the listener thread and
 * callers of sendMessage and close. makeNewConnection and socketClose change it under this
 * object's lock.
 */
package eu.quamera.baxi.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/*
 * Listens for new IP connections from terminals.
 */
public class TcpServerWrapper {

	private boolean connecting = false;
	/**
	 * This is the largest payload sendMessage accepts. With the two-byte length added, a frame is
	 * at most 10237 bytes.
	 */
	private static final int MAXIMUM_MESSAGE_SIZE = 10235;	
	private static final int MESSAGE_LENGTH_SIZE = 2;
	private Thread listenerThread = null;
	/**
	 * These fields are static, so all instances of the class share one server socket and one
	 * session.
	 */
	private static volatile ServerSocket serverSocket;
	private TcpServerIOListener serverListener;
	private static volatile StateObject state;	
	private int linkControlTimeout;

	private final int TIMEOUT_SOCKET = 60000-500;

	public TcpServerWrapper(int linkControlTimeout, int Port, TcpServerIOListener serverListener) {	

		this.serverListener = serverListener;
		this.linkControlTimeout = linkControlTimeout;

		try {
			// Binds to all local interfaces on the given port. On failure the error is reported
			// and no socket is assigned.
			serverSocket = new ServerSocket(Port);
		}
		catch(UnknownHostException e) {
			sendErrorToLinkLayer(TcpErrorReason.SocketListenError, "Could not listen to the socketlistener ip host");
		}
		catch(IOException e) {
			sendErrorToLinkLayer(TcpErrorReason.SocketListenError, "IOError when setting up the socketlistener ip address: " + e.getMessage());
		}		
	}

	/**
	 * Holds one client session: the socket, its output stream, the listener thread, and whether
	 * the session counts as connected.
	 */
	private class StateObject {

		public Socket workSocket = null;
		public boolean connected;
		public DataOutputStream out;
		public Thread clientThread;

		public StateObject()
		{	
			connected = false;	
			out = null;
			clientThread = null;
		}	    
	}    

	private void listen() {

		try {
			// accept blocks until a client connects. Closing serverSocket in close makes accept
			// throw a SocketException, which ends the loop as a normal shutdown.
			while(serverSocket != null) {
				Socket socket = serverSocket.accept();				
				makeNewConnection(socket);
			}

			// Reached only if serverSocket became null, and it sends that case down the same
			// shutdown path as a closed socket.
			throw new SocketException();
		}
		catch(SocketException e) {
			sendLogToLinkLayer("TcpServerWrapper(), Closing listening thread with message" + e.getMessage());
		}
		catch (IOException e) {
			sendErrorToLinkLayer(TcpErrorReason.Receive, "Listening to new connections failed with message: " + e.getMessage());
			socketClose();
		}
		catch (InterruptedException e) {
			sendLogToLinkLayer("Listening thread interrupted with message: " + e.getMessage());
		} 
		finally {
			// Whatever the exit, an active session is closed and the server socket is released, so
			// the port is freed.
			if(state != null && state.connected) {
				socketClose();				
			}
			try {
				if(serverSocket != null && !serverSocket.isClosed()) {
					if(!serverSocket.isClosed()) {
						serverSocket.close();
					}
				}	
			}
			catch (IOException e) {
				sendErrorToLinkLayer(TcpErrorReason.Close, "Could not close ServerSocket due to:" + e.getMessage());
			}		
		}
	}	


	public int getLinkControlTimeout() {
		return linkControlTimeout;
	}

	public synchronized void sendErrorToLinkLayer(TcpErrorReason error, String reason) {
		// Every error except MessageLength is also reported as a client disconnect, before the
		// error itself is passed on.
		if (error != TcpErrorReason.MessageLength) {
			serverListener.sendNotificationToLinkLayer(TcpNotificationType.SOCKET_CLIENT_DISCONNECTED);			
		}
		serverListener.sendErrorToLinkLayer(error, reason);
	}

	public synchronized void sendToLinkLayer(byte[] aDatagram) {
		serverListener.sendToLinkLayer(aDatagram);
	}

	public synchronized void sendLogToLinkLayer(String aString) {
		serverListener.sendLog(aString);
	}

	private void makeNewConnection(Socket aSocket) throws IOException,InterruptedException {
		Thread oldThread = null;
		synchronized (this) {
			// With a session active, a connection from another address is closed and ignored, and
			// one from the same address replaces the old session.
			if(state != null && state.connected) {
				//Only if ip addresses are the same a transaction will continue.
				InetAddress mOldAddress = state.workSocket.getInetAddress() ;
				InetAddress mNewAddress = aSocket.getInetAddress();
				if (!mOldAddress.toString().equals(mNewAddress.toString())) {
					aSocket.close();
					return;
				}

				//Try to interrupt this listener
				oldThread = state.clientThread;
				oldThread.interrupt();
				state.clientThread = null;	
				// a blocked socket read ignores the interrupt: closing the socket ends it
				socketClose();
			}
		}
		//Wait up to one second for the thread to finish
		if (oldThread != null) {
			// The join waits outside the lock. The old listener calls the synchronized socketClose
			// when it ends, and would block if the lock were held here.
			oldThread.join(1000);
		}
		synchronized (this) {
			// A fresh state object is created here, because socketClose has set state to null.
			state = new StateObject();
			state.workSocket = aSocket;
			state.connected = true;

			state.out = new DataOutputStream(aSocket.getOutputStream());
			state.out.flush();

			// Listen to this TCP port with that listener.
			state.clientThread = new Thread(new TcpServerSocketListener(aSocket, this));
			state.clientThread.start();
			connecting = false;

			serverSocket.setSoTimeout(0);
		}
		// reported once the output stream is set up: the controller answers with a frame at once
		serverListener.sendNotificationToLinkLayer(TcpNotificationType.SOCKET_CLIENT_CONNECTED);
	}

	public boolean connect() {

		// Reports whether a client session is connected. While no session exists, it reports
		// whether open has started listening.
		if(state != null) {
			return state.connected;
		}

		return this.connecting;
	}

	public boolean disconnect() {
		socketClose();
		return true;
	}

	public boolean isOpen() {

		if(state == null || state.workSocket == null || state.workSocket.isClosed()) {
			return false;
		}

		return true;
	}

	/**
	 * This can run more than once for a session, from the listener thread and from senders.
	 * Setting state to null at the end makes later calls do nothing, and the disconnect notice is
	 * sent only when a socket was present.
	 */
	synchronized void  socketClose() {

		try {
			if (state != null) {
				state.connected = false;
				if (state.out != null) {
					state.out.close();
					state.out = null;
				}
				if (state.workSocket != null) {
					if(!state.workSocket.isClosed()) {
						state.workSocket.close();
					}
					serverListener.sendNotificationToLinkLayer(TcpNotificationType.SOCKET_CLIENT_DISCONNECTED);
					state.workSocket = null;
				} 
				state = null;
			}
		}
		catch(IOException e) {
			sendErrorToLinkLayer(TcpErrorReason.Close, "Not able to close the ip socket since: " + e.getMessage());
		}
		return;
	}

	public boolean open(int baudRate, int comPort, String ipAddress) {

		// open creates the accept thread if none exists, then starts it. close sets it back to
		// null.
		if (listenerThread == null) {
			listenerThread  = new Thread(new Accepter());           
		}

		listenerThread.start();
		connecting = true;

		return true;
	}

	public boolean close(boolean blocking)
	{
		if (listenerThread != null) {
			try {
				// The order matters. The client listener is stopped and joined first. Then the
				// server socket is closed, so accept throws and listen ends, and only then is the
				// accept thread joined.
				if(state != null && state.clientThread != null) {
					state.clientThread.interrupt();
					// a blocked socket read ignores the interrupt: closing the socket ends it
					state.workSocket.close();
					state.clientThread.join();
				}

				if(serverSocket != null && ! serverSocket.isClosed()) {
					serverSocket.close();
				}

				listenerThread.interrupt();
				listenerThread.join();
			}
			catch(InterruptedException e) {
				sendErrorToLinkLayer(TcpErrorReason.Close, "Closing of listening thread interrupted");					
			}
			catch(IOException e) {
				sendErrorToLinkLayer(TcpErrorReason.Close, "Closing of listening went bad due to: " + e.getMessage());
			}
			catch(NullPointerException e) {
				sendErrorToLinkLayer(TcpErrorReason.Close, "Closing of listening thread went bad and thread might be closed due to unknown issue.");
			}
			listenerThread = null;
		}

		return true;
	}

	public boolean sendMessage(byte[] data, int commandLength) {

		// Only the array size is checked against the maximum. The header and the copy use
		// commandLength, the number of bytes actually framed.
		if(data.length > MAXIMUM_MESSAGE_SIZE) {
			sendErrorToLinkLayer(TcpErrorReason.MessageLength, "The JSON message's length is: " + commandLength + " and it exceeds the maximum message length.");
			return false;
		}

		byte[] sendData = new byte[MESSAGE_LENGTH_SIZE + MAXIMUM_MESSAGE_SIZE];

		// For example, a commandLength of 300 gives header bytes 0x01 and 0x2C, followed by the
		// payload from offset 2.
		sendData[0] = (byte)(commandLength >> 8);
		sendData[1] = (byte)(commandLength & 0x00FF );

		System.arraycopy(data, 0, sendData, MESSAGE_LENGTH_SIZE, commandLength);

		// The static state is read once into a local, so a concurrent socketClose that sets it to
		// null cannot cause a NullPointerException between the checks.
		StateObject current = state;
		DataOutputStream out = (current != null) ? current.out : null;
		if(current != null && out != null && current.connected) {

			try {
				// Only the header plus the payload is written, not the whole buffer.
				out.write(sendData, 0, commandLength + MESSAGE_LENGTH_SIZE);
				out.flush();
			}
			catch(IOException e) {
				sendErrorToLinkLayer(TcpErrorReason.Send, "IOError when sending a message with message: " + e.getMessage());
				// A failed write ends the session, so later sends return false at once.
				socketClose();
				return false;
			} 	    		
		}
		else {

			return false;
		}

		return true;
	}

	public void dispose() {

	}

	/**
	 * Runs listen on the accept thread that open starts.
	 */
	private class Accepter implements Runnable {
		public void run(){
			listen();	        	       
		}
	}
}
