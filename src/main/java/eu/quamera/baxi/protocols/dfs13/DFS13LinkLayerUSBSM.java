package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.TerminalIO;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand.EnCommand;
import eu.quamera.baxi.threadIO.DataReceived;
import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.GuiCommandResp;
import eu.quamera.baxi.threadIO.NotImplementedException;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.Message.UsrMsgType;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/*
 *
 * @details Link layer state machine for DFS13 communication with a terminal
 * over the Universal Serial Bus (USB).
 *
 */
public class DFS13LinkLayerUSBSM  extends DFS13LinkLayerSM {

    private boolean running = false;

    private NetsMessageQueueMap _msgQueueMap;

	/// Tells whether a message being received from the terminal is complete
	private enum RecMessageStatus
	{
		NOT_COMPLETE ("NOT_COMPLETE"),
		COMPLETE     ("COMPLETE")
		;

	    private String value;

	    RecMessageStatus(String value) {
	        this.value = value;
	    }

	    @Override
	    public String toString() {
	        return value;
	    }
	};

	static class CtrlChars
	{
		static final byte ACK = 6;
		static final byte STX = 2;
		static final byte ETX = 3;
		static final byte EOT = 4;
		static final byte NAK = 21;
		static final byte DLE = 16;
	};

	/// Timeout values used while waiting for the terminal
	static final int SOFIE_TIMEOUT_T_1_VALUE = 2000;
	static final int SOFIE_TIMEOUT_T_2_VALUE = 2000;
	static final int SOFIE_TIMEOUT_T_3_VALUE = 3500;
	static final int SOFIE_TIMEOUT_T_4_VALUE = 4000;

	/// The timeout value currently in use
	private int _timeout;

	private enum LinkStates
	{
		CLOSING                        ("CLOSING"),
		IDLE                           ("IDLE"),
		RECEIVE_WAIT_FOR_STX           ("RECEIVE_WAIT_FOR_STX"),
		RECEIVE_MESSAGE_STARTED        ("RECEIVE_MESSAGE_STARTED"),
		RECEIVE_MESSAGE_CHECKSUM       ("RECEIVE_MESSAGE_CHECKSUM"),
		RECEIVE_MESSAGE_WAIT_FOR_EOT   ("RECEIVE_MESSAGE_WAIT_FOR_EOT"),
		SEND_MESSAGE                   ("SEND_MESSAGE");
		;

	    private String state;

	    LinkStates(String state) {
	    	this.state = state;
	    }

	    @Override
	    public String toString() {
	        return state;
	    }
	};

	/// The current state of the link layer
	private LinkStates _linkState;
	private RecMessageStatus _recMessageStatus = RecMessageStatus.NOT_COMPLETE;
	private byte _previousByte;

	private ArrayList<Message> _messagesToSendList;

	/// the index we are currently examinig when erceiving a message
	private int _resultFrameIndex;

	// the LRC of the message we are currently receiving.
	private byte _lrc;

	/// Count how many times we have tried to deliver a message to the terminal
	private int _retryCounter;

	private FileAccess _fileAccess;

	public DFS13LinkLayerUSBSM(NetsMessageQueueMap msgQueueMap, TerminalIO termIO, FileAccess fileAccess)
	{

		_terminalIO = termIO;
		_msgQueueMap = msgQueueMap;

		_messagesToSendList = new ArrayList<Message>();

		// when we open a connection, we do not know the state of the terminal.
		// However, _linkState is initialised to IDLE.
		_linkState = LinkStates.IDLE;

		/// No timeouted used when in the idle state
		_timeout = 0;

		_fileAccess = fileAccess;
	};

	@Override
    public void run() {
		doMainLinkLayerLoop();
	}


    static public String hexDump(byte[] data, boolean isTransmitData)
    {

    	if ( null == data )
    	{
    		return "<null>";
    	}

        int l = data.length;

    	// This is what we will eventually return
    	StringBuilder sb = new StringBuilder();

        // Index 77 is never filled with a space, so it keeps the char value 0.
        char line[] = new char[78];

        for ( int i = 0; i<77; i++ )
        {
        	line[i] = ' ';
        }

        int offset = 0;
        int i;

     	boolean filterBinaryData = false;

     	// only log the command for binary data
        if ( data.length > 3 && 'I' == data[2] )
        {
        	filterBinaryData = true;
        }


        while ( offset<l )
        {
        	if ( isTransmitData )
        	{
        		line[0] = 'T';
        	}
        	else
        	{
        		line[0] = 'R';
        	}

        	line[1] = 'x';
            line[2] = ':';

            // The offset is shown as four hex digits; hexChar masks each shift to its low nibble,
            // so offsets from 0x10000 on wrap.
            line[4] = hexChar( offset>>12 );
            line[5] = hexChar( offset>>8 );
            line[6] = hexChar( offset>>4 );
            line[7] = hexChar( offset>>0 );

            int b = 11;
            int c = 60;

            for ( int col = 0; col<16; col++ )
            {
                i = offset+col;
                if ( i>=l )
                {
                	line[b+0] = ' ';
                    line[b+1] = ' ';
                    line[c] = ' ';
                }
                else if ( filterBinaryData && offset >= 47 )
                {
                    line[b+0] = '.';
                    line[b+1] = '.';
                    line[c] ='.';
                }
                else
                {
                    int i2 = (int)data[i]&0xff;
                    line[b+0] = hexChar(i2>>4);
                    line[b+1] = hexChar(i2>>0);

                    // Control characters are shown as '.' in the text column; bytes at 0x80 and
                    // above are printed as their Latin-1 characters.
                    if( i2<32 )
                    	i2 = '.';

                    line[c] = (char)i2;
                }

                // extra gap after the ninth byte
                b += ( col==8 ) ? 4 : 3;
                c++;
            }

            offset += 16;

            sb.append('\n');
            sb.append(line);
        }

        return sb.toString();
    }

    private static char hexChar(int i)
    {
        i&=0xf;
        if ( i>=0 && i<=9 )
            i += '0';
        else
        {
            i += 'A' - 10;
        }
        return (char)i;
    }


	private void sendControlCommand(byte c)
	{
		byte[] ret = new byte[1];

		ret[0] = c;

		_fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, hexDump(ret,true));

		_terminalIO.sendMessage(ret, 1);
	}

	private void reportErrorToController() {
		// During shutdown no failure is sent to the controller.
		if (_linkState != LinkStates.CLOSING) {
			ControlCommand requestControl = new ControlCommand(EnCommand.SEND_LOW_LEVEL_FAIL, UsrMsgType.ERROR);
			_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13_LinkLayerSM.ReportErrorToController", requestControl);

		} else {
			// Program is closing  - No need to report error
		}

	}

	private void sendFrameFromTerminalToController(byte[] terminalFrame) {

		// _resultFrameIndex is passed as the number of valid bytes in the frame buffer, which is
		// cleared only at the next STX.
		Message msg = DFS13Message.createMessageFromITU(Message.Type.DFS_13_FRAME, terminalFrame, _resultFrameIndex);
		if (!msg.isFormatOK()) {
			_fileAccess.writeToLog(enTraceLevel.LOG_ERR, "ITU message format error");
		}
		_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13_LinkLayerSM.SendFrameFromTerminalToController", msg);
	}

	/**
	 * Copies the terminal frame into frame[0], starting at index 2, doubling every DLE byte
	 * @param terminalFrame the bytes to copy
	 * @param frame holds the target buffer in frame[0]
	 */
	private void insertDLE_EscapeChars(byte[] terminalFrame, byte[][] frame)
	{

		// Output starts after the two DLE STX bytes; ibuf grows by one for each doubled DLE, so
		// frame[0] must hold 2 + length + the number of DLEs.
		int ibuf = 2;//pos. in buffer
		int iterminalFrame = 0;

	  	for ( ; iterminalFrame<terminalFrame.length; iterminalFrame++ )
	  	{
	    	byte b = terminalFrame[iterminalFrame];
	    	if ( 0x10 == b )
	      	{
	    		frame[0][iterminalFrame+ibuf] = b;
	        	ibuf++;
	         	frame[0][iterminalFrame+ibuf] = 0x10;
	      	}
	    	else
	       	{
	        	frame[0][iterminalFrame+ibuf] = b;
	      	}
	   	}
	}

	private byte calculateLRC(byte[] message) {

    	byte lrc = 0;
    	// Starts after DLE STX and stops before the final byte; when a DLE pair is found, the
    	// second DLE is skipped so the escaped byte counts once. For example, the payload 41 10
    	// with DLE ETX gives 41 ^ 10 ^ 10 ^ 03 = 42.
    	for (int i=2; i<message.length-1; i++) {
    		if (message[i] == CtrlChars.DLE && message[i+1] == CtrlChars.DLE) {
    			// Skip second DLE
    			i++;
    		}
    		lrc ^= message[i];
    	}

    	return lrc;
	}

    private byte[] buildLinkLayerFrame(byte[] toFixPart) {


    	byte lrc = 0;
    	int nofDleBytes = 0;

    	/*
    	 * First check number of added DLE bytes in order to allow us
    	 * to allocate a buffer large enough to hold the constructed
    	 * ITU frame.
    	 */
    	for (int i=0; i<toFixPart.length; i++) {
    		if (toFixPart[i] == CtrlChars.DLE)
    			nofDleBytes += 1;
    	}

    	// Payload + DLE STX + DLE ETX + LRC + added DLE bytes
    	int totLength = toFixPart.length + 2 + 2 + 1 + nofDleBytes;
    	// The ITU frame buffer
    	byte[] ituFrame = new byte[totLength];
    	int projectedTerminalFrameIndex = 2; // "\x10\x02"

    	// Copy the frame while adding DLE after any occurrence of DLE
    	for (int ituFrameIndex = 0; ituFrameIndex < toFixPart.length; ituFrameIndex++) {

    		byte b = toFixPart[ituFrameIndex];
    		if (b == CtrlChars.DLE) {
    			// projectedTerminalFrameIndex is the running offset of the output from the input:
    			// 2 for the leading DLE STX, plus one for each DLE already doubled.
    			ituFrame[ituFrameIndex+projectedTerminalFrameIndex] = b;
    			projectedTerminalFrameIndex++;
    			ituFrame[ituFrameIndex+projectedTerminalFrameIndex] = b;

        	} else {
    			ituFrame[ituFrameIndex+projectedTerminalFrameIndex] = b;
    		}

    	}

		ituFrame[0] = 0x10;
		ituFrame[1] = 0x02;

		ituFrame[totLength-3] = 0x10;
		ituFrame[totLength-2] = 0x03;

    	// The LRC covers the stuffed payload with each DLE pair counted once, plus the trailing
    	// DLE ETX, matching what the receiver accumulates in _lrc.
    	for (int i=2; i<ituFrame.length-1; i++) {
    		if (ituFrame[i] == CtrlChars.DLE && ituFrame[i+1] == CtrlChars.DLE) {
    			// Skip second DLE
    			i++;
    		}
    		lrc ^= ituFrame[i];
    	}

    	ituFrame[ituFrame.length - 1] = lrc;

    	return ituFrame;
    }

	private void sendFromList() {
		Iterator<Message> it = _messagesToSendList.iterator();
		// The result of hasNext is ignored; callers only invoke this method when the list is
		// non-empty, and the head element stays in the list until sM_SendFinished removes it.
		it.hasNext();
		DFS13Message msg = (DFS13Message)it.next();

		try
		{
			byte[] dataBytes = buildLinkLayerFrame(msg.getByteArray());
			_fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, hexDump(dataBytes, true));
			_terminalIO.sendMessage(dataBytes, dataBytes.length);
		} catch (NotImplementedException nie) {
			NetsError.getInstance().fatal("Error in link layer. " + msg.toString());
		}
	}

	private void changeState(LinkStates newState)
	{

		// Once closing, the link layer stays in the closing state.
		if(_linkState == LinkStates.CLOSING) {
			return;
		}

		// Every caller must change to a different state; a same-state request is treated as fatal,
		// which is why the error handlers check for IDLE before switching to it.
		if ( _linkState == newState)
        	NetsError.getInstance().fatal("changing state to same state");

	    _linkState = newState;
        switch( _linkState )
        {
        case SEND_MESSAGE:
    		_retryCounter = 0;
          	_timeout = SOFIE_TIMEOUT_T_2_VALUE;
        	break;
        case IDLE:
        	_timeout = 0;

    		// Entering IDLE drains the send queue one message at a time: each completed or
    		// abandoned send returns here and starts the next queued message, if any.
    		if (_messagesToSendList.size() > 0) {
    			sendFromList();
    			// Recursing into changeState with SEND_MESSAGE is safe because _linkState is
    			// already IDLE, so the same-state check does not fire; the frame is sent before
    			// the state change, which then resets _retryCounter and arms the T2 timeout.
    			changeState(LinkStates.SEND_MESSAGE);
    		}

        	break;
        case RECEIVE_WAIT_FOR_STX:
          	_timeout = SOFIE_TIMEOUT_T_1_VALUE;
          	break;
        case RECEIVE_MESSAGE_STARTED:
        	_timeout = SOFIE_TIMEOUT_T_1_VALUE;
            break;
        case RECEIVE_MESSAGE_CHECKSUM:
        	_timeout = SOFIE_TIMEOUT_T_2_VALUE;
            break;
        case RECEIVE_MESSAGE_WAIT_FOR_EOT:
        	_timeout = SOFIE_TIMEOUT_T_4_VALUE;
            break;
        case CLOSING:
        	_retryCounter = 0;
        	_timeout = 0;
        	break;
        default:
          NetsError.getInstance().fatal("ChangeState Unexpected state.\n");
          break;
        }
    }

	private boolean receive_HandleDataReceivedSoFar(byte b, byte previousByte, byte[] terminalFrame)
	{
		boolean eom = false;

	    //On DLE ignore
	    if ( CtrlChars.DLE != b || CtrlChars.DLE == previousByte )
	    {
	    	if ( CtrlChars.ETX == b && CtrlChars.DLE == previousByte)
	      	{
	        	// The LRC includes the closing DLE ETX, while the opening DLE STX is excluded
	        	// because the LRC is reset to zero when STX is seen.
	        	_lrc ^= CtrlChars.ETX;
	        	_lrc ^= CtrlChars.DLE;
	    		eom = true;
	    	}
	    	else if (CtrlChars.DLE == b  && CtrlChars.DLE == previousByte)
	    	{
	    		// The bounds check comes before the write, so an overlong frame is dropped and the
	    		// state returns to IDLE instead of writing past the 10240-byte buffer.
	    		if (_resultFrameIndex >= terminalFrame.length)
	    		{
	    			discardOverlongFrame();
	    			// Returning false keeps the caller from moving to the checksum state; the
	    			// state has already been set to IDLE.
	    			return false;
	    		}
	    		terminalFrame[_resultFrameIndex] = CtrlChars.DLE;
	    		_resultFrameIndex++;
	            _lrc         ^= b;
	    	}
	    	else if (CtrlChars.STX == b  && CtrlChars.DLE == previousByte)
	    	{
	    		// clear the content in case there is data left from
	    		// previous transfer
	    		Arrays.fill(terminalFrame, (byte)(0));
	    		_resultFrameIndex = 0;
	    		_lrc = 0;
	    	}
	    	else
	    	{
	    		if (_resultFrameIndex >= terminalFrame.length)
	    		{
	    			discardOverlongFrame();
	    			return false;
	    		}
	    		terminalFrame[_resultFrameIndex] = b;
	    		_resultFrameIndex++;
	            _lrc         ^= b;
	    	}
	    }
	    else
	    {
	        // DLE received ignore this one
	    }
	    return eom;
	}

	private void discardOverlongFrame()
	{
		_fileAccess.writeToLog(enTraceLevel.LOG_ERR, "ITU frame exceeds receive buffer, frame discarded");
		changeState( LinkStates.IDLE );
	}

	private boolean receive_HandleChecksum(byte b)
	{
		boolean wasExpectedCheckSum = false;

		if ( _lrc == b)
		{
			wasExpectedCheckSum = true;
			sendControlCommand(CtrlChars.ACK);
		}
		else
		{
			sendControlCommand(CtrlChars.NAK);
		}

		return wasExpectedCheckSum;
	}

	private boolean receive_HandleEot(byte b)
	{
		return ( CtrlChars.DLE != b); //End-of-transmission-block
	}

	//!Handles one byte received from the port according to the current link state
	private RecMessageStatus sM_HandleIncomingByte(byte b, byte previousByte, byte[] terminalFrame)
	{

		RecMessageStatus returnStatus = RecMessageStatus.NOT_COMPLETE;

		switch ( this._linkState )
		{

			case IDLE:
			{
				// While in the initial receive state, we require \x10 as the first
				// character on the received buffer.
		        if ( CtrlChars.DLE == b )
		        {
		      		changeState( LinkStates.RECEIVE_WAIT_FOR_STX );
		        }
		        break;
			}
			case RECEIVE_WAIT_FOR_STX:
			{
		        //Check if message starting with \x10 is followed by \x02
		        if ( CtrlChars.STX == b)
		        {
		        	// clear the content in case there is data left from
		        	// previous transfer
		        	Arrays.fill(terminalFrame, (byte)(0));
		        	_resultFrameIndex = 0;
		        	_lrc = 0;

		    	    changeState( LinkStates.RECEIVE_MESSAGE_STARTED );

		        }
		        else
		        {
		        	//Not a message start
		      	    //Return to IDLE
		            changeState( LinkStates.IDLE );
		        }
		        break;
		    }
		    case RECEIVE_MESSAGE_STARTED:
		    {
			    if ( receive_HandleDataReceivedSoFar(b, previousByte, terminalFrame) )
			    {
		      	    // A full message received, verify the checksum next
		            changeState( LinkStates.RECEIVE_MESSAGE_CHECKSUM );
		      	}
		      	else
		      	{
		      	    // Buffer will grow until a full message is received
		      	}
		      	break;
		    }
		    case RECEIVE_MESSAGE_CHECKSUM:
		    {
		        if ( receive_HandleChecksum(b) )
		        {
		      	    changeState( LinkStates.RECEIVE_MESSAGE_WAIT_FOR_EOT );
		      	}
		      	else
		      	{
		    	    // Discard the received message as the checksum was incorrect
		      	    // Return to IDLE
		            changeState( LinkStates.IDLE );
		      	}
		      	break;
		    }
		    case RECEIVE_MESSAGE_WAIT_FOR_EOT:
		    {
		    	if ( receive_HandleEot(b) )
		        {
		        	// End of transmission, the message is complete
		        	returnStatus = RecMessageStatus.COMPLETE;
		            changeState( LinkStates.IDLE );
		        }
		        else
		        {
		        	// DLE received, wait for the start of a new message
		            changeState( LinkStates.RECEIVE_WAIT_FOR_STX );
		        }
		        break;
		    }
		    case SEND_MESSAGE:
		    {
		        // *************************************************************************
		    	// Expecting ACK or NAK as response
		    	// *************************************************************************
		    	if ( CtrlChars.ACK == b)
		    	{
		    		// Answer with EOT and finish the send
		    	  	sendControlCommand(CtrlChars.EOT);
		    	    sM_SendFinished();
		    	}
		    	else if ( CtrlChars.NAK == b )
		    	{
		    		// Resend if not timed out
		    		sM_SendRetry();
		    	}
		    	else
		    	{
		    	  	// Unexpected response, finish the send and acknowledge
		    	  	sM_SendFinished();
			  	    sendControlCommand(CtrlChars.ACK);
		    	}
		    	break;
		    }
		    default:
		    {
		      	NetsError.getInstance().fatal("HandleIncomingComResult unexp state");
		    }
	  	}
		return returnStatus;
	};

	//send retry function for send message state
	private void sM_SendRetry()
	{
		// The first send plus four resends gives at most five attempts; after that the controller
		// is told of the failure and the message is dropped.
		if ( _retryCounter < 4 )
		{
			sendFromList();
            _retryCounter ++;
		}
		else
		{
			// We are telling Controller SM
			reportErrorToController();
			sM_SendFinished();
		}
	};

	//send finish function for send message state
	private void sM_SendFinished()
	{
		_messagesToSendList.remove(0);

		changeState(LinkStates.IDLE);
	}

	//send onport
	private void sM_HandleSendOnPortRequest(DFS13Message msg) {
		_messagesToSendList.add(msg);
		// We may change state to send if we are not currently receiving or sending
		if (_linkState == LinkStates.IDLE) {
				sendFromList();
				changeState(LinkStates.SEND_MESSAGE);
		}
	};

	//handle timeout
	private void sM_HandleTimeout(byte[] terminalFrame) {
		switch ( this._linkState )
		{

			case RECEIVE_WAIT_FOR_STX:
			case RECEIVE_MESSAGE_STARTED:
			case RECEIVE_MESSAGE_CHECKSUM:
			{
		        //Return to IDLE
	            changeState( LinkStates.IDLE );
				break;
			}
			case RECEIVE_MESSAGE_WAIT_FOR_EOT:
		    {
		        // Checksum was accepted, deliver the frame without waiting for EOT
		        sendFrameFromTerminalToController(terminalFrame);
		        changeState( LinkStates.IDLE );
		        break;
		    }
		    case SEND_MESSAGE:
		    {
		        //Terminal must have timed out, resend
		        sM_SendRetry();
		        break;
		    }
		    default:
		    {
		      	NetsError.getInstance().fatal("SM_HandleTimeout unexp state");
		    }
	  	}

	};

  	// Parse the received data once and build a frame from data if possible
	private void consumeReceivedBytesFromPort(byte[] bytesReceivedFromPortForParsing, byte[] terminalFrame) {
		RecMessageStatus recMsgStatus = RecMessageStatus.NOT_COMPLETE;

		_fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, hexDump(bytesReceivedFromPortForParsing, false));
  		for (int i=0; i<bytesReceivedFromPortForParsing.length; i++) {

  			byte b = bytesReceivedFromPortForParsing[i];
	        recMsgStatus = sM_HandleIncomingByte(b, _previousByte, terminalFrame);

	        // Always set the previousByte before conveying events and returning
	        if ((CtrlChars.DLE == b) && (CtrlChars.DLE == _previousByte)) {
	            // A doubled DLE has been consumed as one data byte, so the previous byte is set to
	            // a value that is not DLE; otherwise a third DLE would be paired with the second
	            // one. For example 10 10 10 03 yields one data DLE followed by the DLE ETX end
	            // marker.
	            _previousByte = (byte) 0x99;
	        } else {
	            _previousByte = b;
	        }

			if ( recMsgStatus == RecMessageStatus.COMPLETE ) {
		      	sendFrameFromTerminalToController(terminalFrame);
			}
  		}
	}

	@Override
	public void stopThread(){
		running = false;
	}

	/// Main loop reading from the low level queue and then acting accordingly
	@Override
	public void doMainLinkLayerLoop() {


		byte[] terminalFrame = new byte[1024*10];


		Message msgFromSocketQueue = null;

		running = true;
		while (running) {
			try {


				// A timeout of 0 is used in IDLE and CLOSING; in the other states the T1, T2 or T4
				// value is passed to the queue receive.
				msgFromSocketQueue = _msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_LOW_LEVEL).receive("DFS13_LinkLayerSM.DoMainLinkLayerLoop", _timeout);
				if (msgFromSocketQueue == null) {
					// nothing received
				}
				else {

					switch (msgFromSocketQueue.getMsgType()) {
						case GUI_COMMAND: {
							GuiCommand requestCmd = (GuiCommand) msgFromSocketQueue;
							// The state is set to CLOSING first, so reportErrorToController stays
							// silent and no queued send is retried during shutdown.
							if (requestCmd.getCmd() == GuiCommand.enCommand.GUICMD_CLOSE) {
								changeState(DFS13LinkLayerUSBSM.LinkStates.CLOSING);

								// Short pause before confirming the close
								Thread.sleep(20);

								GuiCommandResp command = new GuiCommandResp(GuiCommandResp.Status.ACCEPT);
								_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13LinkLayerSM.DoMainLinkLayerLoop", command);

							}
							else {
									NetsError.getInstance().fatal("Only guicommand supported in DFS13LinkLayer is the CLOSE command");
								}
							break;
						}
						case DATA:
							DataReceived usbData = (DataReceived)msgFromSocketQueue;
							byte[] recData = usbData.getdata();
							consumeReceivedBytesFromPort(recData, terminalFrame);
							break;

						case DFS_13_FRAME:
							sM_HandleSendOnPortRequest((DFS13Message) msgFromSocketQueue);
							break;

						case LINK_LAYER_ERROR:
							DFS13LinkLayerUSBErrorMessage usbMsg = (DFS13LinkLayerUSBErrorMessage)msgFromSocketQueue;
							sM_HandleLinkLayerError(usbMsg);
							break;

						case LINK_LAYER_CONTROL:
							break;

						case TIMEOUT:
							sM_HandleTimeout(terminalFrame);
							break;
						default:
							NetsError.getInstance().fatal("Unexpected msg in DoMainLinkLayerLoop");
							break;
						}
				}
			}
			catch (Exception e) {
				// Quit loop
				break;
			}
		}
	}

	private void sM_HandleLinkLayerError(DFS13LinkLayerUSBErrorMessage msg)
	{
		Message errMsg = null;

		switch ( msg.errorReason ) {
			case SCAN: {
				errMsg = new ControlCommand(EnCommand.USB_SCAN_FAILED, UsrMsgType.ERROR);
				break;
			}
			case CONNECTION: {
				errMsg = new ControlCommand(EnCommand.USB_CONNECTION_FAILED, UsrMsgType.ERROR);
				break;
			}
			case DEVICE_NOT_FOUND: {
				errMsg = new ControlCommand(EnCommand.USB_DEVICE_NOT_FOUND, UsrMsgType.ERROR);
				break;
			}
			case WRITE: {
				// Some message was not sent. Drop the messages in the send queue
				errMsg = new ControlCommand(EnCommand.USB_WRITE_FAILED, UsrMsgType.ERROR);
				// After a write failure all pending messages are dropped, so entering IDLE does
				// not start another send.
				_messagesToSendList.clear();

				if (_linkState != LinkStates.IDLE) {
					changeState(LinkStates.IDLE);
				}
				break;
			}
			case READ: {
				// Some sent message was not received.
				errMsg = new ControlCommand(EnCommand.USB_READ_FAILED, UsrMsgType.ERROR);

				_messagesToSendList.clear();

				if (_linkState != LinkStates.IDLE) {
					changeState(LinkStates.IDLE);
				}
				break;
			}
			default: {
				errMsg = new ControlCommand(EnCommand.USB_GENERAL_ERROR, UsrMsgType.ERROR);
				break;
			}
		}

		_msgQueueMap.getMessageQueueHandler(QueueType.DFS_13_CONTROLLER).send("DFS13_LinkLayerTcpSM.ReportErrorToController", errMsg);
		// This check is needed because changeState treats a switch to the same state as fatal; it
		// also returns an in-progress receive or send to IDLE for every error reason.
		if (_linkState != LinkStates.IDLE) {
			changeState( LinkStates.IDLE );
		}
	}
}

//EOF
