/*
 * Provides a client-side TCP connection to one fixed host and port, with blocking sends and timed
 * receives. The address is resolved once in the constructor. connect closes any earlier socket,
 * opens a new one and wraps its streams, and receive, pollReceive and send then use those streams,
 * so connect must succeed before they are called. Receive timeouts are set on the socket per call.
 * IO errors are printed and reported to the caller as zero bytes rather than thrown.
 */
package eu.quamera.baxi.io;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.NetsError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SocketIO {
	
	private InetAddress _ipAddress;
	private int _port;
	private Socket _sockClient;
	private Thread pollReader;
	private DataInputStream  socketReader;
	private DataOutputStream socketWriter;

	public SocketIO(int port, String ipAddress) {

		// An unknown host is reported as fatal, and the address is left null.
		_ipAddress = getIPAddress(ipAddress);
		_port = port;
		_sockClient = null;
	}

	private InetAddress getIPAddress(String ipAddress) {

		InetAddress ipAddr = null;;

		try {
			ipAddr = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {

			NetsError.getInstance().fatal("Could not parse IP address:" + e.toString());

		}

		return ipAddr;
	}

	public boolean isConnected() {

		// A socket that reports connected and not closed is probed with a zero-length write, and
		// an IOException from that probe counts as disconnected.
		if (_sockClient != null && _sockClient.isConnected() == true && _sockClient.isClosed() == false ) {

			try {
				byte aByte[] = new byte[1];
				_sockClient.getOutputStream().write(aByte, 0, 0);
			} catch (IOException e) {
				BaxiDebug.Print("Disconnected: error code !" + e.toString());
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean connect() {

		// Drops any earlier socket first, so reconnecting does not leave the old one open.
		socketClose();

		try {
			_sockClient = new Socket(_ipAddress, _port);
			socketReader = new DataInputStream(_sockClient.getInputStream());
			socketWriter = new DataOutputStream(_sockClient.getOutputStream()); 
		} catch (IOException e) {
			BaxiDebug.Print("Socket create failed:" + e.toString());
			return false;
		}

		return true;
	}

	public void socketClose() {

		if (_sockClient != null) {
			try {
				_sockClient.close();
				_sockClient = null;
			} catch (IOException e) {
				BaxiDebug.Print("Socket close failed:" + e.toString());

			}
		}
	}

	private static final int WAIT_ON_SOCKET_CONNECT_IN_SECONDS = 10;
	private static final int WAIT_ON_SOCKET_RECEIVE_IN_MS = 100;

	public int receive(byte[] inputBuffer, int timeoutInMilliSeconds ) {

		int nRec = 0;

		try {
			if (_sockClient.isConnected() == true) {
				_sockClient.setSoTimeout(timeoutInMilliSeconds);
				// At end of stream read returns -1, and that value is passed to the caller
				// unchanged. A timeout or any other IO error yields 0 instead.
				nRec = socketReader.read(inputBuffer);
			} 

		} catch (SocketTimeoutException e) {
			nRec = 0;
			BaxiDebug.Print("Receive SocketTimeoutException:" + e.toString());
		} catch (IOException e) {
			nRec = 0;
			BaxiDebug.Print("Receive IOException:" + e.toString());
		} 

		try {
			// Resets the timeout to 0, which means no timeout, so the per-call limit does not
			// carry over into later reads.
			_sockClient.setSoTimeout(0);
		} catch (IOException e) {
			BaxiDebug.Print("setSoTimeout error:" + e.toString());
		} 

		return nRec;			
	}

	public int pollReceive(byte[] inputBuffer2, int inputBuffer2Length, int timeoutInMilliSeconds ) {

		int nRec = 0;
		// For example, a 1000 ms timeout gives 1000 / 100 = 10 reads of up to 100 ms each. A
		// timeout below 100 ms gives zero retries, so the method returns 0 without reading.
		int receiveRetrys = timeoutInMilliSeconds / WAIT_ON_SOCKET_RECEIVE_IN_MS;

		try {
			_sockClient.setSoTimeout(WAIT_ON_SOCKET_RECEIVE_IN_MS);
		} catch (SocketException e) {
			BaxiDebug.Print("setSoTimeout error:" + e.toString());
		}

		// The loop ends as soon as any bytes arrive. Each 100 ms timeout raises
		// SocketTimeoutException, which is caught as an IOException and printed before the next
		// retry.
		for(int i =0; nRec == 0 && i < receiveRetrys ; i++) { 
			try {
				nRec += socketReader.read(inputBuffer2, nRec, inputBuffer2Length);
				if(nRec > 0) {
					// After a first successful read, one more read tries to fill the rest of the
					// buffer.
					nRec += socketReader.read(inputBuffer2, nRec, inputBuffer2Length - nRec);
				}


			} catch(IOException e) {
				BaxiDebug.Print("socketReader IOException" + e.toString());

			}

		}

		return nRec;
	}

	public int send (byte[] outputBuffer, int timeoutInMilliSeconds ) {

		int nSent = 0;

		try {
			if (_sockClient.isConnected() == true) {
				// Returns the full buffer length on success and 0 on any IO or runtime error, with
				// no partial count.
				socketWriter.write(outputBuffer);
				nSent = outputBuffer.length;
			}
		} 
		catch (IOException e) {
			BaxiDebug.Print("Send IOException:" + e.toString());	
		}
		catch (RuntimeException e) {
			BaxiDebug.Print("Send Exception:" + e.toString());
		}
		return nSent;
	}    
}
