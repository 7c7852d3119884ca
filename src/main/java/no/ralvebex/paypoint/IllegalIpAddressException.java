/*
 * Checked exception for a rejected IP address, with the address appended to its message.
 */
package no.ralvebex.paypoint;

public class IllegalIpAddressException extends Exception {
	public IllegalIpAddressException(String ipAddress) {
		super("Not legal IP address: " + ipAddress);
	}
}
