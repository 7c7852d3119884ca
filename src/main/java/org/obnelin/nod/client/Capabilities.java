package org.obnelin.nod.client;

public class Capabilities {
	/**
	 * This is a bit string where character N is '1' when the capability at position N is present;
	 * it may be null.
	 */
	private final String providedCapabilities;

	public Capabilities(String providedCapabilities) {
		this.providedCapabilities = providedCapabilities;
	}

	public Capabilities(Capability...capabilities) {
		this(capabilitiesToString(capabilities));
	}

	private static String capabilitiesToString(Capability...capabilities) {
		// The string starts as "0" and grows with '0' padding up to the highest position
		// requested; duplicate capabilities just set the same '1' again.
		StringBuilder sb = new StringBuilder("0");
		for (Capability capability : capabilities) {
			if (sb.length() < capability.getPosition()) {
				for (int i=sb.length(); i<capability.getPosition(); i++) {
					sb.append("0");
				}
			}
			// Positions are 1-based, so position 3 replaces index 2, e.g. C1 with C3 gives "101".
			sb.replace(capability.getPosition() - 1, capability.getPosition(), "1");
		}
		return sb.toString();
	}

	/**
	 * Checks if the provided capabilities contain the required capabilities
	 *
	 * @param requiredCapabilities the capabilities needed
	 * @return true if all the provided capabilities contain the required capabilities, otherwise false
	 */
	public boolean hasRequiredCapabilities(Capability...requiredCapabilities) {
		return hasRequiredCapabilities(providedCapabilities, requiredCapabilities);
	}

	/**
	 * Checks if the provided capabilities contain the required capabilities
	 *
	 * @param providedCapabilities the capabilities the device supports as a string
	 * @param requiredCapabilities the capabilities needed
	 * @return true if all the provided capabilities contain the required capabilities, otherwise false
	 */
	public static boolean hasRequiredCapabilities(String providedCapabilities, Capability...requiredCapabilities) {
		// A null string fails every check. With no required capabilities, any non-null string
		// passes.
		boolean result = providedCapabilities != null;

		for (Capability capability : requiredCapabilities) {
			// Once a required capability is missing, the result stays false for the rest of the
			// loop.
			if (result && capability.isCapable(providedCapabilities)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return providedCapabilities;
	}
}
