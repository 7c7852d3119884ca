/*
 * Runs one worker thread that takes HostEvent objects from a first-in, first-out queue and owns
 * the TCP socket to a host or terminal. Other threads only post events: callers through configure,
 * requestDisconnect and stop, a SocketReader thread for received bytes, end of stream and read
 * errors, and Timer tasks for receive timeouts and inactivity. The worker connects when a message
 * is sent and rebuilds frames from received chunks using the configured length scheme. It then
 * hands frames and numeric status codes to the ComProtocol listener as OutboundEvents. start must
 * be called before stop or configure, because the worker started there is what drains the queue.
 */
package no.ralvebex.paypoint;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so that start can run it on its own thread; all event handling, socket
 * writes and framing state changes happen on that thread.
 */
final class HostCommunicator implements Runnable {

	/**
	 * connected becomes true only after a socket and its reader are running; connecting covers the
	 * connect retry loop, and isConnected reports either one.
	 */
	private boolean connected;
	private boolean connecting;

	/**
	 * Seconds to wait for a reply after a send; zero means no reply is expected, and send then
	 * disconnects straight after writing.
	 */
	private int responseTimeout;

	/**
	 * Counts the chunks merged into buffer since it was last empty; SSL handshake mode waits until
	 * at least two have arrived.
	 */
	private int receiveCount;
	/**
	 * When set, frames carry a length header: two big-endian bytes, or with lengthBcd four bytes
	 * whose last two hold BCD digits.
	 */
	private boolean lengthIndicated;
	private boolean lengthBcd;
	/**
	 * True while buffer holds an incomplete frame; a receive timeout then delivers the buffer
	 * instead of reporting a timeout status.
	 */
	private boolean partialReceived;

	/**
	 * Kept so each timer can be cancelled before it is rescheduled, leaving at most one pending
	 * task per kind.
	 */
	private TimerTask inactivityTask;
	private TimerTask receiveTimeoutTask;

	/**
	 * Set by abortConnect from another thread. It makes connect give up after its next failure
	 * and, together with prefixEnabled, changes the delivery prefix. connect and disconnect clear
	 * it.
	 */
	private boolean abortRequested;
	private boolean sslHandshake;
	private boolean sslPending;

	/**
	 * Set when the protocol byte passed to configure is 53; it selects the w10000 prefix in
	 * deliverMessage.
	 */
	private boolean prefixEnabled;
	/**
	 * Once set, loadpoint framing stays in force until disconnect clears it.
	 */
	private boolean loadPointDetected;

	/**
	 * Protocol byte held as 0 to 255; the values 0x33 and 0x36 select loadpoint framing and
	 * receive wait times.
	 */
	private int messageType;

	private Socket socket;
	private InetSocketAddress address;

	/**
	 * Reader for the current socket; it is replaced on each connect, which lets the end-of-stream
	 * case in run spot events from older readers.
	 */
	private SocketReader reader;

	private boolean running = false;
	private Thread thread;

	private ComProtocol listener = null;
	/**
	 * Reassembly buffer for received bytes; null when nothing is pending.
	 */
	private byte[] buffer = null;
	/**
	 * Replaced in start because a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * Guarded by its own monitor; enqueue and dequeue are the only code that touches it.
	 */
	private final List<HostEvent> events = new LinkedList<>();

	/**
	 * Constructor
	 */
	public HostCommunicator() {
	}

	/**
	 * Sets listener
	 */
	void setListener(ComProtocol listener) {
		this.listener = listener;
	}

	/**
	 * Starts communication thread
	 */
	int start() {
		int ret = 0;
		// running is set by the new thread inside run, not here, so this check only refuses a
		// start made after the worker is actually running.
		if (running) {
			fail(null, 3, "Host communication thread already started");
		} else {
			connected = false;
			connecting = false;
			lengthIndicated = true;
			lengthBcd = false;
			partialReceived = false;
			prefixEnabled = false;
			abortRequested = false;
			sslHandshake = false;
			sslPending = false;
			messageType = 0;
			loadPointDetected = false;
			// Cancels the timer of any earlier run before building a new one.
			timer.cancel();
			timer = new Timer();
			thread = new Thread(this, "HostCommunication");
			thread.start();
			// Sleeps 1 ms after starting so the new thread can enter run and set running.
			pause(1);
		}
		return ret;
	}

	/**
	 * Stops communication thread
	 */
	void stop() {
		// The exit event queues behind any pending events, which are handled first; the loop then
		// polls up to 100 times at 10 ms, about one second, for the worker to end.
		enqueue(new HostEvent(this, 1));
		int retry = 0;
		while (thread.isAlive() && (retry < 100)) {
			pause(10);
			retry++;
		}
		if (thread.isAlive()) {
			fail(null, 3, "Host communication thread would not close");
		}
	}

	/**
	 * Configures protocol and queues the message for sending
	 */
	void configure(byte communicationProtocol, InetSocketAddress address, int timeout, byte lengthFieldIndicator, byte[] msg) {
		// Masking gives 0 to 255 so later comparisons with 0x33 and 0x36 work; prefixEnabled
		// compares the signed byte with 53.
		messageType = communicationProtocol & 0xff;
		prefixEnabled = (communicationProtocol == 53);
		this.address = address;
		responseTimeout = timeout;
		log(1, "Response timeout: " + responseTimeout);
		log(1, "Length field indicator: " + String.format("0x%02X", lengthFieldIndicator));
		// 'N' delivers whatever arrives, 'Y' expects a two-byte binary length, 'y' a BCD length,
		// and 'H' waits for an SSL handshake. Any other value is logged and treated like 'N', and
		// the message is still queued. sslPending is set only here and cleared only by disconnect,
		// so later messages on the same connection keep forcing waits even under another
		// indicator.
		switch (lengthFieldIndicator) {
			case 'N':
				lengthIndicated = false;
				lengthBcd = false;
				sslHandshake = false;
				break;
			case 'Y':
				lengthIndicated = true;
				lengthBcd = false;
				sslHandshake = false;
				break;
			case 'y':
				lengthIndicated = true;
				lengthBcd = true;
				sslHandshake = false;
				break;
			case 'H':
				lengthIndicated = false;
				lengthBcd = false;
				sslHandshake = true;
				sslPending = true;
				break;
			default:
				lengthIndicated = false;
				lengthBcd = false;
				sslHandshake = false;
				fail(null, 3, "Unknown length field indicator: " + String.format("0x%02X", lengthFieldIndicator));
		}
		// All settings above are written before this enqueue, so the worker reads them when it
		// handles the send.
		enqueue(new HostEvent(this, 3, msg));
	}

	/**
	 * Disconnects the connection
	 */
	void requestDisconnect() {
		enqueue(new HostEvent(this, 4));
	}

	/**
	 * Indicates whether communicator is connected
	 */
	boolean isConnected() {
		return connected || connecting;
	}

	/**
	 * Aborts (re)connects in progress
	 */
	void abortConnect(boolean start) {
		// Only raises the flag; connect and disconnect clear it on the worker thread.
		abortRequested = true;
	}

	public void run() {
		HostEvent evt;
		running = true;
		log(1, "Comhost thread started");
		// Each pass handles one event; event types without a case are dropped.
		while (running) {
			evt = dequeue();
			switch (evt.getType()) {
				case 1:
					log(1, "Exit event comhost");
					// disconnect closes the socket only when the reader will not stop, so the
					// socket is closed here as well before the timer thread is ended.
					disconnect();
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException ex) {
							fail(ex, 4, "Socket close failed");
						}
						socket = null;
					}
					timer.cancel();
					running = false;
					break;
				case 3:
					if (isTerminalMode()) {
						log(1, "Terminal send event comhost");
					} else {
						log(1, "Host send event comhost");
					}
					byte[] data = evt.getData();
					// Cancels the inactivity timer so an idle disconnect cannot fire during this
					// exchange.
					stopTimer(2);
					// On a live connection the configured address and port must match the socket's
					// peer. Otherwise status 145 is reported, the link is dropped and this message
					// is not sent.
					if (connected) {
						InetAddress ia1 = address.getAddress();
						String ia1ad = ia1.getHostAddress();
						InetAddress ia2 = socket.getInetAddress();
						String ia2ad = ia2.getHostAddress();
						if ((ia1ad.compareTo(ia2ad) != 0) || (address.getPort() != socket.getPort())) {
							sendStatus(145, 0);
							fail(null, 3, "Connected to different host: " + ia2ad + " " + socket.getPort() + " " + ia1ad + " " + address.getPort());
							disconnect();
							break;
						}
					}
					// send connects first if needed and returns 0 or an error code (132 for
					// connect, 138 for write), which goes to the listener as a status. For
					// example, a timeout of 30 starts a 30000 ms receive timer.
					int error = send(data);
					if (error == 0) {
						if (responseTimeout != 0) {
							startTimer(1, responseTimeout * 1000);
						}
					} else {
						sendStatus(error, 0);
					}
					break;
				case 2:
					log(1, "Read event comhost");
					handleReceived(evt.getData());
					break;
				case 7:
					log(1, "Timeout event comhost");
					// A timeout with a partial frame delivers what arrived as a message; otherwise
					// status 149 is reported.
					if (partialReceived) {
						partialReceived = false;
						fail(null, 3, "Partly received message");
						if (buffer != null) {
							deliverMessage(buffer);
							buffer = null;
						}
					} else {
						if (isTerminalMode()) {
							fail(null, 3, "Receive timeout terminal");
						} else {
							fail(null, 3, "Receive timeout host");
						}
						sendStatus(149, 0);
					}
					break;
				case 6:
					if (isTerminalMode()) {
						log(1, "No terminal activity, disconnecting");
					} else {
						log(1, "No host activity, disconneting");
					}
					// Inactivity fires 60 s after the last received data; see the end of
					// handleReceived.
					disconnect();
					break;
				case 4:
					log(1, "Disconnect event comhost");
					disconnect();
					break;
				case 9:
					log(1, "Read failed event comhost");
					if (connected) {
						fail(null, 3, "Disconnecting and reporting socket read error to terminal");
						disconnect();
						sendStatus(143, 0);
					} else {
						fail(null, 3, "Ignoring socket read failure, disconnect in progress");
					}
					break;
				case 8:
					log(1, "Connection close event comhost");
					// A reader sets stopRequested before posting this event, and disconnect also
					// sets it. So a current reader with the flag clear means the event came from a
					// reader replaced by a later connect.
					if ((reader != null) && !reader.stopRequested) {
						log(1, "Ignoring end of stream from an earlier connection");
						break;
					}
					// Only a peer close on a live connection is reported: any buffered partial
					// frame is delivered first, then status 141.
					if (connected) {
						disconnect();
						if (isTerminalMode()) {
							fail(null, 2, "Disconnected from terminal");
						} else {
							fail(null, 2, "Disconnected from host");
						}
						if (buffer != null) {
							deliverMessage(buffer);
							buffer = null;
							fail(null, 3, "Connection closed while waiting for more data, sending partly received message");
						}
						sendStatus(141, 0);
					}
					// Also runs after disconnect, because disconnect leaves the socket open when
					// the reader stops in time.
					if (socket != null) {
						try {
							if (!socket.isInputShutdown()) {
								socket.shutdownInput();
							}
						} catch (IOException ex) {
							fail(ex, 4, "Shutdown input stream failed");
						}
						try {
							if (!socket.isClosed()) {
								socket.close();
							}
						} catch (IOException ex) {
							fail(ex, 4, "Socket close failed");
						}
						socket = null;
					}
					break;
			}
		}
		log(1, "Exit host thread");
	}

	/**
	 * Enqueues event
	 */
	private void enqueue(HostEvent evt) {
		// notify is enough because only the worker thread waits on this monitor.
		synchronized (events) {
			events.add(evt);
			events.notify();
		}
	}

	/**
	 * Dequeues event
	 */
	private HostEvent dequeue() {
		synchronized (events) {
			// The condition is rechecked after each wake; an interrupt is logged and waiting
			// resumes.
			while (events.isEmpty()) {
				try {
					log(1, "Host thread waiting for event");
					events.wait();
				} catch (Exception ex) {
					fail(ex, 4, "Host thread timeout error");
				}
			}
			// Takes from the head, so events are handled in arrival order.
			return events.remove(0);
		}
	}

	/**
	 * Starts a timer (1 = receive timeout, 2 = inactivity)
	 */
	private void startTimer(final int type, long millis) {
		try {
			switch (type) {
				case 1: {
					stopTimer(type);
					// The task only enqueues an event, so all timeout handling runs on the worker
					// thread.
					receiveTimeoutTask = new TimerTask() {
						public void run() {
							enqueue(new HostEvent(this, 7));
						}
					};
					timer.schedule(receiveTimeoutTask, millis);
					break;
				}
				case 2: {
					stopTimer(type);
					inactivityTask = new TimerTask() {
						public void run() {
							enqueue(new HostEvent(this, 6));
						}
					};
					timer.schedule(inactivityTask, millis);
					break;
				}
				default: {
					fail(null, 4, "ComHost unknown timer type: " + type);
				}
			}
		} catch (Exception ex) {
			// schedule throws IllegalStateException once the timer has been cancelled, as after
			// the exit event; this is only logged.
			fail(ex, 4, "ComHost error starting timer " + type);
		}
	}

	/**
	 * Stops a timer (1 = receive timeout, 2 = inactivity)
	 */
	private void stopTimer(int type) {
		switch (type) {
			case 2:
				if (inactivityTask != null) {
					inactivityTask.cancel();
				}
				break;
			case 1:
				if (receiveTimeoutTask != null) {
					receiveTimeoutTask.cancel();
				}
				break;
			default:
				fail(null, 4, "ComHost unknown timer type: " + type);
		}
		// purge drops cancelled tasks from the timer queue, so repeated restarts do not pile them
		// up.
		timer.purge();
	}

	/*
	 * Sends data frame
	 */
	private int send(byte[] data) {
  	// A connect error returns before any write is tried.
  	int ret = connect();
  	if (ret == 0) {
			if (isTerminalMode()) {
				log(2, "Connected to terminal");
			} else {
				log(2, "Connected to host");
			}
    	try {
 	       OutputStream out = socket.getOutputStream();
 	       out.write(data, 0, data.length);
 	       out.flush();
 	   } catch (Exception ex) {
 	       fail(ex, 4, "Send socket failed");
 	       // A failed write drops the connection and reports 138.
 	       disconnect();
 	       return 138;
 	   }
 	   if (isTerminalMode()) {
			log(2, "Sent message to terminal");
		} else {
			log(2, "Sent message to host");
		}
 	   // With no response expected, the connection is closed right after sending.
 	   if (responseTimeout == 0) {
 	   		log(1, "Sent response on defrag or close session");
 	   		disconnect();
 	   }
 	}
 	// 0 on success, or 132 from connect.
 	return ret;
	}

	/**
	 * Connects socket
	 */
	private int connect() {
		int ret = 0;
		if (!connected) {
			log(1, "Connecting to " + address);
			boolean error = true;
			connecting = true;
			int count = 0;
			// Makes at most two attempts, each with a 5000 ms connect timeout and 10 ms between
			// them, and each on a new Socket. A second failure, or any failure after abortConnect,
			// returns 132.
			while (error) {
				try {
					socket = new Socket();
					socket.connect(address, 5000);
					error = false;
				} catch (Exception ex) {
					count++;
					if ((count > 1) || (abortRequested)) {
						fail(ex, 4, "Connect failed");
						connecting = false;
						abortRequested = false;
						return 132;
					} else {
						fail(ex, 2, "Connect retry");
						pause(10);
					}
				}
			}
			reader = new SocketReader(socket);
			reader.start();
			connected = true;
			connecting = false;
			partialReceived = false;
			abortRequested = false;
		}
		return ret;
	}

	/*
	 * Parses and takes action on received data
	 */
	private void handleReceived(byte[] data) {
		boolean receiveCompleted;
		int msgLength;

		// Any data cancels the receive timeout; it is restarted below if a frame is still
		// incomplete.
		stopTimer(1);
		if (isTerminalMode()) {
			log(1, "Received message from terminal (R)(" + data.length + ")");
		} else {
			log(1, "Received message from host (R)(" + data.length + ")");
		}

		// Chunks are appended to unfinished data; receiveCount restarts at 1 when the buffer was
		// empty.
		if (buffer == null) {
			buffer = data;
			receiveCount = 1;
		} else {
			buffer = concat(buffer, data);
			receiveCount++;
		}
		receiveCompleted = false;
		// Each pass cuts one frame off the front. Setting msgLength to buffer.length + 1 is how a
		// branch forces a wait, because the buffer can then never be long enough.
		while ((buffer != null) && !receiveCompleted) {
			msgLength = buffer.length;

			//if length field indication is off assume complete
			//message but force longer wait if it is to be extended
			//trough SSL, 2 times if SSL handshake is not completed
			boolean loadpoint = false;
			// Handshake mode waits until a second chunk arrives, then takes the whole buffer.
			// sslPending alone always waits, so its data is delivered by the receive timeout in
			// run.
			if (sslHandshake) {
				if (receiveCount < 2) {
					msgLength = buffer.length + 1;
					fail(null, 1, "Forcing wait for SSL connection handshake");
				}
			} else if (sslPending) {
				msgLength = buffer.length + 1;
				fail(null, 1, "Forcing wait for SSL connection");
			} else {

				msgLength = buffer.length;

				// Loadpoint
				if (!isTerminalMode()) {
					// Outside terminal mode, loadpoint framing applies to type 0x36, to any
					// connection already detected, or to type 0x33 when the buffer holds 1 to 9
					// bytes.
					loadpoint = (messageType == 0x36) ||
							loadPointDetected ||
							(messageType == 0x33 && buffer.length > 0 && buffer.length < 10);
				} else {
					loadpoint = false;
				}

				if (loadpoint) {
					if(!loadPointDetected) {
						loadPointDetected = true;
						fail(null, 1, "LoadPoint connection detected");
					}
					if (buffer.length > 4) {
						// Finds the first 0x02 byte anywhere in the buffer.
						int pos = indexOfStx(buffer, 0, (byte) 2);
						if (pos != -1) {
							// Waits if the 0x02 is the last byte, or if it is followed by 'W'
							// without two more bytes after it.
							if ((pos + 1 >= buffer.length) || ((buffer[pos + 1] == 'W') && (pos + 3 >= buffer.length))) {
								msgLength = buffer.length + 1;
								fail(null, 3, "Forcing wait for more data from Loadpoint");
							} else if (buffer[pos + 1] == 'W') {
								fail(null, 1, "W packet received");
								// Length is the 16-bit big-endian value after 'W' plus 10, counted
								// from the buffer start; for example, 02 'W' 00 20 gives 32 + 10 =
								// 42.
								msgLength = ((buffer[pos + 3] & 0xff) | ((buffer[pos + 2] & 0xff) << 8)) + 10;
							} else {
								msgLength = buffer.length;
							}
						} else {
							msgLength = buffer.length;
							fail(null, 1, "Forcing no wait for more data from Loadpoint");
						}
					} else if ((buffer.length == 1) && (buffer[0] == 4)) {
						msgLength = buffer.length;
						fail(null, 1, "Forcing no wait for more data from Loadpoint");
					} else {
							msgLength = buffer.length + 1;
							fail(null, 3, "Forcing wait for more data from Loadpoint");
					}
				} else if (lengthIndicated) {

					//either two byte binary indicated, and
					//message consists of length indicated
					//number of bytes + the two length indicator bytes
					if (lengthBcd) {
						if (buffer.length >= 4) {
							int bhi = buffer[2];
							int blo = buffer[3];
							// Bytes 2 and 3 hold four BCD digits; for example, 0x01 0x23 gives 123
							// + 4 = 127 bytes including the header.
							msgLength = 1000 * ((bhi >> 4) & 0xf) + 100 * ((bhi) & 0xf) + 10 * ((blo >> 4) & 0xf) + ((blo) & 0xf) + 4;
						} else {
							msgLength = buffer.length + 1;
						}
					} else if (buffer.length >= 2) {
						// Two-byte big-endian length plus the header itself; for example, 0x00
						// 0x64 gives 100 + 2 = 102.
						msgLength = ((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff);
						msgLength += 2;
					}
				}
			}
			log(2, "Calculated message length: " + msgLength);

			//at this point we know our msgLength, or assume a complete message
			if (buffer.length >= msgLength) {
				//entire message buffer is received
				if (lengthIndicated) {
					fail(null, 2, "Received complete message");
				} else {
					fail(null, 2, "Received message");
				}
				partialReceived = false;
				// Bytes beyond the frame stay in buffer, and the next pass parses them as the next
				// frame.
				byte[] msg = Arrays.copyOfRange(buffer, 0, msgLength);
				if (buffer.length > msgLength) {
					buffer = Arrays.copyOfRange(buffer, msgLength, buffer.length);
					fail(null, 2, "Setting received data remainder: " + buffer.length);
				} else {
					buffer = null;
				}
				deliverMessage(msg);
				// Keeps the loop going for any remainder; it ends once buffer is null.
				receiveCompleted = false;
				msg = null;
			} else {
				//wait for remaining data
				//buffer holds received data
				fail(null, 2, "Waiting for split message");
				partialReceived = true;
				int delay;
				// Wait before a timeout: 1000 ms in terminal mode, 750 ms for type 0x33 with
				// sslPending or 1500 ms without, 5000 ms for type 0x36, and 500 ms otherwise.
				if (isTerminalMode()) {
					delay = 1000;
				} else {
					if (messageType == 0x33) {
						if (sslPending) {
							delay = 750;
						} else {
							delay = 1500;
						}
					} else {
						if (messageType == 0x36) {
							delay = 5000;
						} else {
							delay = 500;
						}
					}
				}
				startTimer(1, delay);
				log(1, "Waiting for more data: " + delay);
				receiveCompleted = true;
			}
		}
		// Every receipt restarts the 60 s inactivity timer.
		startTimer(2, 60000);
	}


	/*
	 * Disconnects from server
	 */
	private int disconnect() {
		// Resets the per-connection state, including the framing flags set by configure. Returns
		// 137 if shutting down output or closing the socket fails, otherwise 0.
		stopTimer(1);
		stopTimer(2);
		partialReceived = false;
		connected = false;
		connecting = false;
		prefixEnabled = false;
		abortRequested = false;
		sslHandshake = false;
		sslPending = false;
		messageType = 0;
		loadPointDetected = false;
		if ((socket != null) && (!socket.isClosed())) {
			// Asks the reader to stop, then shuts down output so the peer sees the close; the
			// socket itself is closed later by the end-of-stream or exit handling.
			if (reader != null) {
				reader.requestStop();
			}
			try {
				if (!socket.isOutputShutdown()) {
					socket.shutdownOutput();
				}
			} catch (IOException ex) {
				fail(ex, 4, "Shutdown output stream failed");
				return 137;
			}
			if (reader != null) {
				// Waits up to 50 polls of 10 ms for the reader. If it is still blocked, closing
				// the socket makes its read fail, and a second wait of up to 500 ms follows.
				int retry = 0;
				while (reader.isAlive() && (retry < 50)) {
					pause(10);
					retry++;
				}
				if (reader.isAlive()) {
					fail(null, 3, "Reader thread would not terminate, closing socket");
					try {
						if (!socket.isClosed()) {
							socket.close();
						}
						socket = null;
					} catch (IOException ex) {
						fail(ex, 4, "Socket close failed");
						return 137;
					}
					retry = 0;
					while (reader.isAlive() && (retry < 50)) {
						pause(10);
						retry++;
					}
					if (reader.isAlive()) {
						fail(null, 4, "Reader thread would not terminate");
					}
				}
			}
		}
		return 0;
	}

	/*
	 * Sends frame to listener, prefixed with "w10000" or "r"
	 */
	private void deliverMessage(byte[] data) {
		byte[] msg;
		if (listener != null) {
			// Frames get the prefix 'r', or 'w10000' when prefixEnabled is set and an abort is
			// pending; with no listener the frame is dropped.
			if (prefixEnabled && abortRequested) {
				msg = concat(new byte[]{'w', '1', '0', '0', '0', '0'}, data);
			} else {
				msg = concat(new byte[]{'r'}, data);
			}
			listener.addEvent(new OutboundEvent(this, 4, msg));
		}
	}

	/*
	 * Sends status message to listener
	 */
	private void sendStatus(int status, int sequence) {
		ComProtocol prot = listener;
		if (prot != null) {
			// The status becomes 'u', its high byte, its low byte and two zero bytes; for example,
			// 141 gives 'u', 0x00, 0x8D, 0, 0.
			byte[] msg = {'u', (byte) (status >> 8 & 0xff), (byte) (status & 0xff), 0, 0};
			prot.addEvent(new OutboundEvent(this, 5, msg));
		}
	}

	/**
	 * Indicates whether in terminal mode
	 */
	private boolean isTerminalMode() {
		// Reads listener once; terminal mode means its protocol is 3.
		ComProtocol prot = listener;
		return (prot != null) && (prot.getProtocol() == 3);
	}

	/*
	 * Pauses current Thread.
	 */
	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
		}
	}

	/*
	 * Concatenates two arrays.
	 */
	private static byte[] concat(byte[] oldArray, byte[] newArray) {
		byte[] ret = new byte[oldArray.length + newArray.length];
		System.arraycopy(oldArray, 0, ret, 0, oldArray.length);
		System.arraycopy(newArray, 0, ret, oldArray.length, newArray.length);
		return ret;
	}

	/**
	 * Finds STX position
	 */
	private static int indexOfStx(byte[] data, int pos, byte cmd) {
		// Returns the index of the first 0x02 byte in the whole array, or -1 when there is none or
		// data is null.
		if ((data != null) && (data.length >= 0)) {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 2) {
					return i;
				}
			}
		}
		return -1;
	}

	/*
	 * Adds error event to log
	 */
	private void fail(Throwable th, int level, Object msg) {
		// Log calls are dropped while no listener is set.
		if (listener != null) {
			listener.log(level, msg, th);
		}
	}

	/*
	 * Adds event to log
	 */
	private void log(int level, Object msg) {
		if (listener != null) {
			listener.log(level, msg, null);
		}
	}

	/**
	 * Handles socket input stream
	 */
	private final class SocketReader extends Thread {

		/**
		 * The enclosing instance, used to post events back to its queue.
		 */
		private HostCommunicator owner;
		private Socket socket;
		/**
		 * Set by requestStop from the worker, or by this thread on end of stream. It is checked
		 * only between reads, so a blocked read ends only when data arrives, the stream ends or
		 * the socket closes.
		 */
		private boolean stopRequested;

		/**
		 * Constructor
		 */
		public SocketReader(Socket socket) {
			owner = HostCommunicator.this;
			this.socket = socket;
			stopRequested = false;
		}

		/**
		 * Requests thread to stop
		 */
		final void requestStop() {
			stopRequested = true;
		}

		/**
		 * Looks for data in stream and enqueues event
		 */
		public final void run() {
			// Reused for every read of up to 9000 bytes; each event gets its own exact-length
			// copy.
			byte[] buffer = new byte[9000];
			byte[] data;
			int read;
			while (!stopRequested) {
				try {
					read = socket.getInputStream().read(buffer, 0, 9000);
					if (read == -1) {
						// Stops this loop before posting event 8, which run uses to tell the
						// current reader from old ones.
						stopRequested = true;
						owner.enqueue(new HostEvent(this, 8));
					} else {
						data = Arrays.copyOfRange(buffer, 0, read);
						owner.enqueue(new HostEvent(this, 2, data));
					}
				} catch (Exception ex) {
					// After a failure the loop keeps reading until a stop is requested.
					owner.fail(ex, 3, "Socket read failed");
					owner.enqueue(new HostEvent(this, 9));
				}
			}
		}

	}

}
