/*
 * Holds a display text frame (command 65) in both directions. The byte-array constructor copies an
 * incoming frame and skips a four-byte header. When header byte 3 is '1' it splits the rest into
 * source ID, text ID and text, and isFormatOK reports whether that parse worked. The string
 * constructor builds an outgoing frame whose header asks for plain text without IDs.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

public class DFS13DisplayTextMessage extends DFS13Message
{
    /**
     * True only when the text was parsed in the layout that header byte 3 asks for.
     */
    private boolean _succsess;
    private String _text;
    private int _sourceID = 0;
    private int _textID = 0;
    private boolean _bTextID;

    private static final int HEADER_LENGTH = 4; 
    
    public DFS13DisplayTextMessage(byte [] data, int length)
    {
        super(Message.Type.DFS_13_FRAME);
        // Starts as failed with empty text; a frame of four characters or fewer keeps these
        // values.
        _succsess = false;
        _text = "";
        _dataLength = length;
        _data = new byte[length];
        System.arraycopy(data, 0, _data, 0, length);
        _usrMsgType = Message.UsrMsgType.DISPLAY_TEXT;
        _cmd = 65;
        
        // The frame must hold at least four bytes, because this index is read before any length
        // check.
        _bTextID = (_data[3] == '1');
        convertFromISOR646(_data, _dataLength);

        // The bytes are turned into characters, encoded with the platform default charset and
        // decoded as UTF-8 before the header is cut off.
        String msg = new String( new String(Conversions.byteArr2CharArr(_data, _dataLength)).getBytes(), Charset.forName("UTF-8") );
        // Header plus at least one text character needed
        if (msg.length() > HEADER_LENGTH)
        {
            String text = msg.substring(HEADER_LENGTH);
            _sourceID = 0;
            _textID = 0;
            
            // Text given as "sourceID;textID;text"
            if (_bTextID)
            {
                // Example: "12;5;Hello" gives source 12, text ID 5 and text "Hello". Text that
                // itself contains ';' is cut there, so "1;2;a;b" keeps only "a".
                String strArray[] = text.split(";");
                if (strArray.length >= 3)
                	_succsess = true;
                if (_succsess)
                {
                	try
                	{
                		// NumberFormatException is a RuntimeException, so a non-numeric ID clears
                		// the flag and every later step falls through to the failure branch.
                		_sourceID = Integer.parseInt(strArray[0]);
                	}
                	catch(RuntimeException e)
                	{
                		_succsess=false;
                	}
                }
                else
                	_succsess = false;
                
                if (_succsess)
                {
	                try
	                {
	                	_textID = Integer.parseInt(strArray[1]);
	                }
	                catch(RuntimeException e)
	                {
	                	_succsess=false;
	                }
                }
                else
                	_succsess = false;
                
                if (_succsess)
                {
                	_text = strArray[2];
                }
                else
                {
                	// On any failure the whole remainder, IDs included, is exposed as the text.
                	_text = text;
                	_succsess = false;
                }
            }
            else
            {
                // Plain text without IDs
                _text = text;
                _succsess = true; // In this case _sourceID and _textID doesnt have any meaning
            }
        }
    }

    public DFS13DisplayTextMessage(String aText)
    {
        super(Message.Type.DFS_13_FRAME);
        // One byte per character of aText is reserved after the header.
        _dataLength = aText.length() + HEADER_LENGTH;
        _data = new byte[_dataLength];
        _data[0] = 65;
        _data[1] = '0'; // Means =0x30
        _data[2] = '0'; // Means =0x30
        // Header byte 3 is '0', so a receiver parsing this frame with the constructor above takes
        // the text as plain, without IDs.
        _data[3] = '0'; // Means =0x30 
        String msg = new String( aText.getBytes(), Charset.forName("UTF-8") );
        char[] arr = msg.toCharArray();
        System.arraycopy(Conversions.charArr2ByteArr(arr, aText.length()),
                         0, _data, HEADER_LENGTH, aText.length());
        _usrMsgType = Message.UsrMsgType.DISPLAY_TEXT;
        _cmd = 65;
        // _text is not set by this constructor, so getDisplayText returns null for a frame built
        // here.
        _succsess = true; // In this case _sourceID and _textID doesnt have any meaning
    }
    
    @Override
    public String getDisplayText()
    {
        return _text;
    }
    @Override
    public int getDisplayTextSourceID()
    {
    	return _sourceID;
    }
    @Override
    public int getDisplayTextID()
    {
    	return _textID;
    }
    @Override
    public boolean isFormatOK()
    {
        return _succsess;
    }

}
