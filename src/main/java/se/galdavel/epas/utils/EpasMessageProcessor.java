package se.galdavel.epas.utils;

import se.galdavel.epas.connections.interfaces.IEpasClientReceiver;

/**
 * Passes received packets to the receiver on its own thread, so the socket reader never waits on
 * message handling.
 */
public class EpasMessageProcessor extends QueueProcessor<byte[]> {
	private final IEpasClientReceiver mReceiver;

	public EpasMessageProcessor(IEpasClientReceiver receiver) {
		mReceiver = receiver;
	}

	public void start() {
		// The worker wakes at least every 2000 ms to notice stop(); it runs in no particular
		// thread group.
		startThreaded("EPAS message processor", null, 2000, Thread.NORM_PRIORITY);
	}

	/**
	 * Packets still queued are dropped, not handled.
	 */
	public void stop() {
		stopThreaded();
	}

	@Override
	protected void handle(byte[] packet) {
		mReceiver.handleInboundEpas(packet);
	}

	@Override
	protected void log(String message) {
		Logger.Error("Message processor error: " + message);
	}
}
