/*
 * Holds a DFS print-text frame, either copied from received bytes or built from a string behind a
 * four-byte header of 'B', two spaces and '*'. getPrintText passes the stored buffer itself, not a
 * copy, to convertFromISOR646, then decodes it and drops the header, so building and reading rely
 * on the same PRINT_HEADER_LENGTH.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

/**
 * This class is used for print text messages in the DFS interface. 
 * @see DFS13Message
 * **/
public class DFS13PrintTextMessage extends DFS13Message {
	private static final int PRINT_HEADER_LENGTH = 4;

	public DFS13PrintTextMessage(byte[] msg, int len) {
		super(eu.quamera.baxi.threadIO.message.Message.Type.DFS_13_FRAME);
		_dataLength = len;
		_data = new byte[_dataLength];
		_usrMsgType = Message.UsrMsgType.PRINT_TEXT;
		_cmd = (byte) 'B';
		System.arraycopy(msg, 0, _data, 0, _dataLength);
	}

	/**
	 * Creates print text message.
	 * 
	 * @param printText
	 *            The text to print.
	 */
	public DFS13PrintTextMessage(String printText) {
		super(eu.quamera.baxi.threadIO.message.Message.Type.DFS_13_FRAME);
		// Sized at one byte per char of printText: for "Hi" the frame is 4 + 2 = 6 bytes, and the
		// copy below fills bytes 4 and 5.
		_dataLength = PRINT_HEADER_LENGTH + printText.length();
		_data = new byte[_dataLength];
		_data[0] = (byte) 'B'; // command
		_data[1] = (byte) ' ';
		_data[2] = (byte) ' ';
		_data[3] = (byte) '*';
		byte[] tmpBuf = Conversions.charArr2ByteArr(new String(printText.getBytes(), Charset.forName("UTF-8")).toCharArray(),printText.length());
		System.arraycopy(tmpBuf,0, _data, PRINT_HEADER_LENGTH, printText.length());
		_usrMsgType = Message.UsrMsgType.PRINT_TEXT;
		_cmd = (byte) 'B';
	}

	@Override
	public String getPrintText() {
		convertFromISOR646(_data, this._dataLength);
		String tempString = new String(Conversions.byteArr2CharArr(_data, _dataLength));
		String fullString = new String(tempString.getBytes(), Charset.forName("UTF-8"));
		// The decoded string must hold at least four characters, or substring throws.
		return fullString.substring(PRINT_HEADER_LENGTH);
	}
}
