package se.galdavel.epas.connections.interfaces;

/**
 * Raw byte transport to the terminal, handed over through IEpasClientSender.setTerminalConnection.
 */
public interface IConnection {
	boolean connect();
	void disconnect();
	boolean send(byte[] message);
}
