package se.galdavel.epas.utils.export;

public class BufferTools {

	/**
	 * "0A1B" gives {0x0A, 0x1B}; a trailing odd digit is ignored.
	 */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Characters that are not hex digits make parseInt throw NumberFormatException.
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
