package no.ralvebex.paypoint;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link ResponseParser} is capable of splitting response strings into their
 * logical parts.
 */
final class ResponseParser {
	
	private static final byte[] SEMICOLON = new byte[] { (byte) 0x3b };
	private static final byte[] DOUBLE_SPACE = new byte[] { (byte) 0x20, (byte) 0x20 };
	private static final byte[] SPACE_QUOTE = new byte[] { (byte) 0x20, (byte) 0x22 };
	
	/**
	 * Parse the bytes given by <code>response</code> into their logical parts using <code>charset</code>.
	 * @param response the bytes to parse
	 * @param charset the charset to use
	 * @return a list of the extracted String's
	 */
	public final List<String> parse(final byte[] response, final Charset charset) {
		final List<String> parsedResponse = new ArrayList<String>();
		final ListCollector listCollector = new ListCollector(parsedResponse, charset);
		int currentStartPos = 0;

		boolean isApip = false;

		// Only the first two bytes decide the header size; a response shorter than two bytes
		// matches neither pattern.
		if (matchesAt(response, 0, DOUBLE_SPACE)
				|| matchesAt(response, 0, SPACE_QUOTE)) {
			// Responses starting like this carry a four byte header
			isApip = true;
		}

		// Responses shorter than two bytes yield an empty list.
		if (response.length >= 2) {
			String responseHeader;
			String errorLevel;
			String errorCode;

			// A response that starts like a four byte header but has only two or three bytes falls
			// back to the two byte header.
			if (isApip && response.length >= 4) {
				// Four byte header
				responseHeader = new String(response, currentStartPos, 4);

				// Extract error level and code
				errorLevel = responseHeader.substring(1, 2);
				errorCode = responseHeader.substring(2, 4);
			} else {
				// Two byte header
				responseHeader = new String(response, currentStartPos, 2);

				// Extract error level
				errorLevel = responseHeader.substring(1, 2);
				errorCode = "";
			}

			// Put the status and error level on the list
			parsedResponse.add(responseHeader.substring(0, 1));
			parsedResponse.add(errorLevel);

			if (responseHeader.length() == 4) {
				parsedResponse.add(errorCode);
			}

			currentStartPos += (responseHeader.length());

			// Everything after the header must end with a semicolon, otherwise splitInto throws
			// IllegalArgumentException; for example "0;AB" parses, "0;AB" without the final ';'
			// does not.
			if ((response.length - currentStartPos) > 0) {
				// We have data
				splitInto(response, currentStartPos, response.length
						- currentStartPos, SEMICOLON, listCollector);
			}
		}

		return parsedResponse;
	}
	
	/**
	 * Splits the byte array <code>buffer</code> into parts starting at byte <code>offset</code>, for <code>count</code> bytes.
	 * Each part that is not equal to <code>delimiter</code> is passed to the supplied <code>callback</code> interface.
	 * @param buffer array byte array to be split
	 * @param offset offset to start parsing
	 * @param length number of bytes after offset to parse
	 * @param delimiter delimiter to indicate end of part
	 * @param callback callback handler that is passed every part except the delimiter part  
	 * @throws IllegalArgumentException if the last part is not followed by the delimiter
	 */
	private static void splitInto(final byte[] buffer, int offset,
			final int length, final byte[] delimiter,
			final SegmentHandler callback) {
		// Every part, including the last, must be terminated by the delimiter; an empty part
		// between two delimiters is passed on as an empty segment.
		final int end = offset + length;

		while (offset < end) {
			int i, partLen, j;

			// find start of the delimiter in the buffer
			for (i = offset; i < end - delimiter.length + 1; i++) {
				boolean found = true;

				for (j = 0; j < delimiter.length; j++)
					if (buffer[i + j] != delimiter[j]) {
						found = false;
						break;
					}
				if (found)
					break;
			}

			// no delimiter before the end of the data
			if (i >= end - delimiter.length + 1) {
				i = -1;
			}

			if (i != -1) {
				partLen = i - offset;
			} else {
				throw new IllegalArgumentException("Invalid data");
			}

			callback.onSegment(buffer, offset, partLen);

			offset = i + delimiter.length;
		}
	}
	
	/**
	 * Checks if the content of <code>data</code>, starting at <code>offset</code>, matches the content of <code>pattern</code>. 
	 * @param data data to match
	 * @param offset offset to start matching
	 * @param pattern pattern to match
	 * @return boolean value whether or not the data matches the pattern
	 */
	private static boolean matchesAt(final byte[] data, final int offset, final byte[] pattern) {
		// A pattern that would run past the end of data is reported as no match instead of reading
		// out of range.
		if (data.length < offset + pattern.length) {
			return false;
		}

		for (int i = 0; i < pattern.length; i++) {
			if (data[i + offset] != pattern[i]) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * SegmentHandler is a interface for handlers that will process (segment)
	 * data, e.g. convert to {@link String} or parse.
	 */
	private static interface SegmentHandler {
		/**
		 * Will be called when one data segment is ready to be processed.
		 *
		 * @param segment byte array with data.
		 * @param offset offset in segment where correct data starts.
		 * @param length length of data.
		 */
		public abstract void onSegment(final byte[] segment, final int offset, final int length);
	}
	
	/**
	 * This {@link SegmentHandler} will collect the data segments in a {@link List} to be used externally.
	 */
	private final class ListCollector implements SegmentHandler {
		private final Charset charset;
		private final List<String> list;
		
		ListCollector(final List<String> list, final Charset charset) {
			this.charset = charset;
			this.list = list;
		}
		
		@Override
		public final void onSegment(final byte[] segment, final int offset, final int length) {
			// Copies the segment before decoding, so the string never depends on later changes to
			// the response array.
			list.add(new String(Arrays.copyOfRange(segment, offset, offset + length), charset));
		}
	}
}
