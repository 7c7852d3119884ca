package no.ralvebex.paypoint;

import java.nio.charset.Charset;

/**
 * A FrameEncoder writes outgoing frames into the buffer it was created with.
 */
final class FrameEncoder {
	
	/**
	 * ISO-8859-1 maps each character to one byte, so the zero fields are exactly three and four
	 * bytes long.
	 */
	private static Charset charset = Charset.forName("ISO-8859-1");
	private static final byte[] ZEROS_4 = "0000".getBytes(charset);
	private static final byte[] ZEROS_3 = "000".getBytes(charset);
	
	private int offset = 0;
	private byte[] buffer;

	/**
	 * Constructor class for writing frames into <code>buffer</code>.
	 * @param buffer the buffer to modify
	 */
	public FrameEncoder(final byte[] buffer) {
		this.buffer = buffer;
	}

	/**
	 * Encodes a frame and stores it at the start of the buffer of the FrameEncoder: the character 'I', the two
	 * bytes of <code>length</code>, the character '2', seven '0' characters and then the parameters.
	 * @param length the value stored in the two length bytes, high byte first
	 * @param params the parameters buffer as supplied
	 * @param paramsOffset the start values for where to get the parameters
	 * @param paramsLength the number of bytes to get from params
	 * @return the number of bytes written into the frame
	 */
	public final int encodeFrame(final int length, final byte[] params, final int paramsOffset, final int paramsLength) {
		// Writing starts at index 0 every time; earlier frames in the buffer are overwritten.
		int lengthWritten = 0;

		/* Frame start */
		buffer[lengthWritten++] = (byte) 'I';

		/* Length, high byte first */
		buffer[lengthWritten++] = (byte) (length >> 8);
		buffer[lengthWritten++] = (byte) length;

		/* Fixed character '2' */
		buffer[lengthWritten++] = (byte) '2';
		offset = lengthWritten;

		/* Copy 4*'0' */
		System.arraycopy(ZEROS_4, 0, buffer, offset, ZEROS_4.length);
		offset += ZEROS_4.length;

		/* Copy 3*'0' */
		System.arraycopy(ZEROS_3, 0, buffer, offset, ZEROS_3.length);
		offset += ZEROS_3.length;

		/* Parameters */
		System.arraycopy(params, paramsOffset, buffer, offset, paramsLength);
		// The result is 11 header bytes plus paramsLength.
		return offset += paramsLength;
	}
}
