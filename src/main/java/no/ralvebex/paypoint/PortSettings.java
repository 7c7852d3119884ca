package no.ralvebex.paypoint;

/**
 * The settings for a port.
 * The settings are set when a {@link PortSettings} object is created and can not be changed.
 * If a change is needed, use a new {@link PortSettings} object. 
 */
final class PortSettings {
	
	private String type;
	private int baudRate;
	
	/**
	 * @param type the type name of the device.
	 * @param baudRate the baudrate, may be any valid value.
	 */
	public PortSettings(final String type, final int baudRate) {
		this.type = type;
		this.baudRate = baudRate;
	}
	
	/**
	 * Returns the type of these settings.
	 * The value USB selects the com port assigned to the USB device; any other value is used as the port name.
	 *
	 * @return The type of these settings
	 */
	public final String getType() {
		return type;
	}
	
	/**
	 * Returns the baudrate of these settings.
	 * Any valid value can be applied to the {@link gnu.io.SerialPort#setSerialPortParams(int, int, int, int)} implementation.
	 *
	 * @return The baudrate
	 */
	public final int getBaudRate() {
		return baudRate;
	}
}
