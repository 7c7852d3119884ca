/*
 * Models the DFS standard response frame. Received frames keep their raw bytes, and
 * getStdRspCodeString reads back their two code characters. For sending, getByteArray ignores
 * _data and always yields four bytes: "[00]" when bRespOk is true, "[03]" otherwise.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

public class DFS13ResponseMessage extends DFS13Message {
	@Override
	public byte[] getByteArray() { 
		byte[] tmp = new byte[4];
		tmp[0] = (byte)'[';
		tmp[1] = (byte)'0';
		if(bRespOk == true)
			tmp[2] = (byte)'0';
		else
			tmp[2] = (byte)'3';
		tmp[3] = (byte)']';
		
		return tmp; 
	}
	
	public DFS13ResponseMessage(byte[] msg, int len) 
	{
		super(eu.quamera.baxi.threadIO.message.Message.Type.DFS_13_FRAME);

		_dataLength = len;
		_data = new byte[_dataLength];
		_usrMsgType = Message.UsrMsgType.STANDARD_RESPONSE;
		_cmd = (byte) '[';
		System.arraycopy(msg, 0, _data, 0, _dataLength);
	}
	
	/**
	 * Set only by the boolean constructor; frames built from received bytes keep false, so
	 * getByteArray on them yields "[03]".
	 */
	private boolean bRespOk;
	
	public DFS13ResponseMessage(boolean respOk) 
	{
		super(eu.quamera.baxi.threadIO.message.Message.Type.DFS_13_FRAME);
		_usrMsgType = Message.UsrMsgType.STANDARD_RESPONSE;
		_cmd = (byte) '[';
		bRespOk = respOk;
	}
	
	@Override
	public String getStdRspCodeString() 
	{
		byte strbuf[] = new byte[2];
		// Only a four-byte frame carries a code: for "[03]", bytes 1 and 2 give "03", and any
		// other length gives null.
		if (_data.length ==4) 
		{
			System.arraycopy(_data, 1, strbuf, 0, 2);
			String tempString = new String(Conversions.byteArr2CharArr(strbuf, 2));
			return new String(tempString.getBytes(), Charset.forName("ISO-8859-1"));
		}
		return null;
	}
}
