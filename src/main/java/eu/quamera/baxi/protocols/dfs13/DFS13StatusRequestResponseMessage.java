/*
 * Holds a copy of the first len bytes of a status-request response, tagged SRR with command byte
 * 98.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;

class DFS13StatusRequestResponseMessage extends DFS13Message {

	public DFS13StatusRequestResponseMessage(byte[] byteArray, int len)
	{
		super(Message.Type.DFS_13_FRAME);
		_dataLength = len;
		_data = new byte[_dataLength];
		_usrMsgType = Message.UsrMsgType.SRR;
		_cmd = 98;
		System.arraycopy(byteArray, 0, _data, 0, len);
	}
}
