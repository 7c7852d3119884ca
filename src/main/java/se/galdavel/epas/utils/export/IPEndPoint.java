package se.galdavel.epas.utils.export;

public class IPEndPoint {
	private final String mIpAddress;
	private final int mPort;

	public IPEndPoint(String ipAddress, int port) {
		mIpAddress = ipAddress;
		mPort = port;
	}

	public String getIpAddress() { return mIpAddress; }

	public int getPort() { return mPort; }

	@Override
	public String toString() {
		// Gives "address:port", the host form TerminalSettings expects.
		return mIpAddress + ":" + mPort;
	}
}
