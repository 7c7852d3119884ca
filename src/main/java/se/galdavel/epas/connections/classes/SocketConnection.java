/*
 * Keeps a TCP link to a terminal whose messages are framed by a 4-byte big-endian length prefix.
 * connect opens the socket under mSocketLock, optionally creates a keep-alive timer, and starts a
 * receive thread that reads frames and queues each body on the message processor, reporting link
 * up and down to the application scheduler. send writes framed messages, onTimer writes
 * zero-length keep-alive frames on an idle link, and forceCloseSocket and disconnect tear the link
 * down. Closing the socket is what stops the receive thread, since its blocking read then fails.
 */
package se.galdavel.epas.connections.classes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import se.galdavel.epas.connections.interfaces.IConnection;
import se.galdavel.epas.connections.interfaces.IEpasClientReceiver;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.utils.EpasMessageProcessor;
import se.galdavel.epas.utils.ILimitedTimeConditionCallback;
import se.galdavel.epas.utils.ITimerCallback;
import se.galdavel.epas.utils.LimitedTimeCondition;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.ThreadTimer;
import se.galdavel.epas.utils.Utils;
import se.galdavel.epas.utils.export.IPEndPoint;

class SocketConnection implements IConnection, ITimerCallback, ILimitedTimeConditionCallback {
	private IPEndPoint mTerminalDetails = null;
	private boolean mUseKeepAlive = false;
	private Socket mSocket = null;
	private DataOutputStream mOutputStream;
	private DataInputStream mInputStream;
	private Thread mReceiveThread = null;
	private ThreadTimer mKeepAliveTimer = null;
	private ApplicationSettings mSettings;
	
	private Lock mSocketLock = new ReentrantLock(true);
	
	private EpasMessageProcessor mEpasMessageProcessor;
	
	/**
	 * Upper bound on frame body size in both directions; stays 80000 if the setting cannot be read
	 * as an int.
	 */
	private int mMaxAcceptableMessageLength = 80000;
	private boolean mLinkUp = false;
	private int mConnectTimeoutMs;
	private long mKeepAliveTimeout;
	private long mKeepAliveDueTimeout;
 
	private boolean mConnected;

	private EpasClientHandler mAppScheduler = null;
	
	/**
	 * An optional first extra argument overrides the default 5000 ms connect timeout; it must be
	 * an Integer or the cast throws.
	 */
	public SocketConnection(ApiDefinitions.TerminalNetworkConnection tnc, ApplicationSettings settings, IEpasClientReceiver cb, EpasClientHandler appScheduler, Object... parms) {
		int timeout = 5000;
		if(parms != null && parms.length > 0) { timeout = (int) parms[0]; }
		mTerminalDetails = tnc.TerminalConnectionDetails;
		mUseKeepAlive = tnc.UseKeepAlive;
		mConnectTimeoutMs = timeout;
		mEpasMessageProcessor = new EpasMessageProcessor(cb);
		mSettings = settings;
		
		try {
			mMaxAcceptableMessageLength = (int) settings.getParameter(ApiDefinitions.AppParamIds.MAX_ACCEPTABLE_MESSAGE_LENGTH);
		} catch (Exception ex) {
			Logger.Error(ex.toString());
		}
		
		mAppScheduler = appScheduler;
		mConnected = false;
	}

	@Override
	public boolean connect() {
		if (!mConnected) {
			// Clears any earlier socket and receive thread before a new socket is opened.
			forceCloseSocket();
			mEpasMessageProcessor.start();
			try {
				mSocketLock.lock();
				mKeepAliveTimeout = (long) mSettings.getParameter(ApiDefinitions.AppParamIds.TIMER_INTERVAL_FOR_TERMINAL_KEEPALIVE_TIMER);
				mKeepAliveDueTimeout = (long) mSettings.getParameter(ApiDefinitions.AppParamIds.DUE_TIME_FOR_TERMINAL_KEEPALIVE_TIMER);

				mSocket = new Socket();
				mSocket.connect(new InetSocketAddress(mTerminalDetails.getIpAddress(), mTerminalDetails.getPort()), mConnectTimeoutMs);
				mOutputStream = new DataOutputStream(mSocket.getOutputStream());
				mInputStream  = new DataInputStream(mSocket.getInputStream());
				mConnected = true;

				// After the socket connects, waits up to the connect timeout for checkCondition to
				// hold; if it does not, the socket is closed and connect returns false.
				LimitedTimeCondition lcondition = new LimitedTimeCondition(mConnectTimeoutMs, TimeUnit.MILLISECONDS, this);
				if(lcondition.waitForConditionToBeMet()) {
					if(mSocket.isConnected()) {
						if (mUseKeepAlive) {
							// Only created when keep-alive is enabled; send and onTimer then
							// reschedule it with the same due time and interval.
							mKeepAliveTimer = new ThreadTimer(this, mKeepAliveDueTimeout,  mKeepAliveTimeout, null);
						}
					} else {
						mSocket.close();
						mConnected = false;
					}
				} else {
					mSocket.close();
					mConnected = false;
				}
				lcondition.close();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
				mConnected = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mSocketLock.unlock();
			}

			if (mConnected) {
				// Receive messages on a separate thread
				mReceiveThread = new Thread(SocketConnection.this::receiveThread);
				mReceiveThread.start();
			}
		}

		return mConnected;
	}

	private void receiveThread()
	{
		boolean receiveContinue = true;
		// The socket is captured once so that a reader of an old connection, after a reconnect,
		// closes only its own socket and leaves mConnected of the new one alone.
		Socket socket = mSocket;
		while (receiveContinue && mConnected)
		{
			boolean closePort = false;
			try
			{
				// Read 4-bytes to find out how long the packet is...
				byte[] packetLengthBuffer = getDataFromSocket(4);
				if (packetLengthBuffer != null)
				{
					// Big-endian decode: bytes 00 00 01 2C give 1*256 + 44 = 300. A first byte of
					// 0x80 or more overflows the int into a negative length.
					int packetLength = Byte.toUnsignedInt(packetLengthBuffer[3]) +
							Byte.toUnsignedInt(packetLengthBuffer[2]) * 256 +
							Byte.toUnsignedInt(packetLengthBuffer[1]) * 65536 +
							Byte.toUnsignedInt(packetLengthBuffer[0]) * 16777216;
					
					if (packetLength != 0) {
						// An oversized packet is logged and its body skipped, so the framing stays
						// in step; a negative length cannot be skipped and closes the connection.
						if (packetLength > 0 && packetLength <= mMaxAcceptableMessageLength) {
							// Read the packet itself...
							byte[] packet = getDataFromSocket(packetLength);
							if (packet == null) {
								receiveContinue = false;
								closePort = true;
							} else {
								// Link up is reported once, on the first non-empty frame, not at
								// connect time.
								if (!mLinkUp) {
									mLinkUp = true;
									mAppScheduler.wrapAction(Utils.ActionType.LINK_STATUS, true);
								}
								
								if (!mEpasMessageProcessor.enqueue(packet))
								{
									Logger.Error("Unable to enqueue element for EpasMessageProcessor.");
								}
							}
						} else {
							Logger.Debug("Invalid long packet length - " + packetLength);
							// A skip shorter than the length means the stream ended, so the
							// connection is closed.
							if (packetLength < 0 || mInputStream.skipBytes(packetLength) < packetLength) {
								receiveContinue = false;
								closePort = true;
							}
						}
					}
					// if packetLength == 0  then it is a keepAlive response packet
				}
				else
				{
					receiveContinue = false;
					closePort = true;
				}
			}
			catch (Exception ex)
			{
				Logger.Debug("Socket exception: " + ex.toString());
				receiveContinue = false;
				closePort = true;
			}
			
			if (closePort) {
				mSocketLock.lock();
				try {
					if (mSocket == socket) {
						mConnected = false;
					}
					socket.close();
				} catch (Exception e) {
				} finally {
					mSocketLock.unlock();
				}
				// Link down is reported only when link up had been reported before.
				if (mLinkUp)
				{
					mLinkUp = false;
					mAppScheduler.wrapAction(Utils.ActionType.LINK_STATUS, false);
				}
			}
		}
	}

	/**
	 * Reads exactly the requested number of bytes, looping over partial reads; returns null on end
	 * of stream or a read error, and callers treat null as a closed connection.
	 */
	private byte[] getDataFromSocket(int requestedLengthFromSocket)
	{
		byte[] localDataBuffer = new byte[requestedLengthFromSocket];
		
		int remainingLength = requestedLengthFromSocket;
		int offset = 0;
		while (remainingLength > 0)
		{
			int receivedBytes=0;
			boolean socketError = false;
			
			try
			{
				receivedBytes = mInputStream.read(localDataBuffer, offset, remainingLength);
			} catch (Exception e)
			{
				socketError = true;
			}
		
			if (socketError)
			{
				remainingLength=0;
				localDataBuffer = null;
			}
			else
			{
				if (receivedBytes > 0) {
					remainingLength-=receivedBytes;
					offset+=receivedBytes;
				} else {
					localDataBuffer = null;
				}
			}
		}
		
		return localDataBuffer;
	}

	private void forceCloseSocket() {
		mSocketLock.lock();
		// Closing first makes a blocked read in the receive thread fail, so the thread can exit
		// before the interrupt.
		if (mSocket != null) { try { mSocket.close(); } catch (Exception e) { } }  // Ignore error here
		try {
			if (mReceiveThread != null && mReceiveThread.isAlive()) {
				Thread.sleep(100); // wait 1/10 sec. before interrupting the thread.
				mReceiveThread.interrupt();
			}
		}
		catch (Exception e) {
		}  // Ignore error here
		finally
		{
			// Fields are reset even if closing or interrupting failed, leaving the object ready
			// for a new connect.
			mReceiveThread = null;
			mSocket = null;
			mConnected = false;
			mSocketLock.unlock();
		}
	}

	@Override
	public void disconnect() {
		try {
			forceCloseSocket();
			mEpasMessageProcessor.stop();
			// The keep-alive timer exists only when keep-alive is enabled, so it is stopped only
			// in that case.
			if (mUseKeepAlive) {
				mKeepAliveTimer.stop();
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public boolean send(byte[] message) {
		boolean success = false;
		if (message == null) {
			Logger.Debug("Null parameter passed to Send method");
		} else {
			byte[] sendDataBuffer = null;
			int sendPacketLength = message.length;
			if (sendPacketLength > mMaxAcceptableMessageLength) {
				Logger.Debug("Send: Message to be sent is too big");
			} else {
				// For a 300-byte message the header is 00 00 01 2C, matching what receiveThread
				// decodes.
				sendDataBuffer = new byte[4 + sendPacketLength];
				System.arraycopy(message, 0, sendDataBuffer,4, sendPacketLength);
				sendDataBuffer[0] = (byte)((sendPacketLength & 0xFF000000) >> 24);
				sendDataBuffer[1] = (byte)((sendPacketLength & 0x00FF0000) >> 16);
				sendDataBuffer[2] = (byte)((sendPacketLength & 0x0000FF00) >> 8);
				sendDataBuffer[3] = (byte)(sendPacketLength & 0x000000FF);

				// Send the length-prefixed packet down the socket to the EPAS...
				try {
					mOutputStream.write(sendDataBuffer, 0, sendDataBuffer.length);
					if (mKeepAliveTimer != null) {
						// Every successful write pushes the next keep-alive back, so keep-alive
						// frames only go out after the link has been idle.
						mKeepAliveTimer.change(mKeepAliveDueTimeout, mKeepAliveTimeout);
					}
					success = true;
				} catch (Exception e) {
					success = false;
				}
			}
		}
		return success;
	}

	@Override
	public void onTimer(Object state) {
		byte[] sendDataBuffer = null;

		try {
			// Holds mSocketLock so a keep-alive does not overlap connect or forceCloseSocket.
			mSocketLock.lock();
			if (mSocket != null && mSocket.isConnected()) {

				boolean keepAliveSuccess = false;
				// A zero-length frame is the keep-alive; receiveThread ignores incoming zero
				// lengths the same way.
				sendDataBuffer = new byte[4];
				sendDataBuffer[0] = 0;
				sendDataBuffer[1] = 0;
				sendDataBuffer[2] = 0;
				sendDataBuffer[3] = 0;
				try {
					InetAddress addr = InetAddress.getByName(mTerminalDetails.getIpAddress());
					// The frame is written only if the terminal answers a reachability check
					// within 2000 ms.
					if (addr.isReachable(2000)) {
						mOutputStream.write(sendDataBuffer);
						keepAliveSuccess = true;
					}
				} catch (Exception e) {
					keepAliveSuccess = false;
				}

				if (keepAliveSuccess) {
					mKeepAliveTimer.change(mKeepAliveDueTimeout, mKeepAliveTimeout);
				} else {
					// Something has gone wrong. Terminal not reachable
					mSocket.close();
					mKeepAliveTimer.stop();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			mSocketLock.unlock();
		}
	}

	@Override
	public boolean checkCondition() {
		boolean conditionMet = false;

		if(mSocket != null) {
			conditionMet = mSocket.isConnected();
		}

		return conditionMet;
	}

}
