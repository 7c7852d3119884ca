package se.galdavel.epas.connections.interfaces;

public interface IEpasClientReceiver {
	/**
	 * EpasMessageProcessor calls this from its single worker thread, one packet at a time.
	 */
	void handleInboundEpas(byte[] data);
}
