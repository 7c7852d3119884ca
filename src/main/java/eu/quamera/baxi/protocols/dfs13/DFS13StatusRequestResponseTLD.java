/*
 * Holds a status-request response that carries TLD data, tagged SRR_TLD with command byte 99; both
 * accessors skip _data[0] and work on the remaining bytes.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

class DFS13StatusRequestResponseTLD extends DFS13Message {

	public DFS13StatusRequestResponseTLD(byte[] byteArray, int len)
	{
		super(Message.Type.DFS_13_FRAME);
		_dataLength = len;
		_data = new byte[_dataLength];
		_usrMsgType = Message.UsrMsgType.SRR_TLD;
		_cmd = 99;
		System.arraycopy(byteArray, 0, _data, 0, len);
	}
	
	@Override
	public synchronized String getTLDEntryAsString(byte[] tag)
	{
		String retVal = null;
		// Needs _dataLength of at least 1, or the array size is negative. When TLDParser.getTLDTag
		// returns null, so does this method; otherwise the value goes through the same ISO-8859-1
		// round trip as getReceivedData.
		byte[] byteVal = new byte[_dataLength-1];
		System.arraycopy(_data, 1, byteVal, 0, byteVal.length);
		
		byteVal = TLDParser.getTLDTag(tag, byteVal);
		
		if (byteVal != null)
			retVal = new String(new String(Conversions.byteArr2CharArr(byteVal, byteVal.length)).getBytes(Charset.forName("ISO-8859-1")), Charset.forName("ISO-8859-1"));
		
		return retVal;

		
	}
	
	@Override
	public byte[] getTerminalDeviceData()
	{
		byte[] b = new byte[_dataLength-1];
		System.arraycopy(_data, 1, b, 0, b.length);
		return b;
	}
}
