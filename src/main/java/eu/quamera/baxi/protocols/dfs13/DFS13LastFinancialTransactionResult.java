/*
 * Parses the terminal's last financial result frame (command 69) into a semicolon-separated token
 * list and exposes each field through typed getters. Bytes 1 and 2 of the raw frame give the
 * overall result and the ack value. Characters 3 and 4 give the issuer, and the rest of token 0
 * gives the truncated PAN. Every later field is looked up by position through getElement, which
 * turns a missing token into an empty string. The numeric getters turn an empty or unparsable
 * field into 0, or -1 for the verification method.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

import java.nio.charset.Charset;

public class DFS13LastFinancialTransactionResult extends DFS13Message
{
    private String _dataString;
    private String[] _tokens;
    /**
     * Template that getLMResult checks first; the constructor sets it to NOT_USED.
     */
    private DFS13LocalModeMessage.EnLMMessageTemplate lmt;

    public DFS13LastFinancialTransactionResult(byte[] data, int length)
    {
        super(Message.Type.DFS_13_FRAME);
        lmt = DFS13LocalModeMessage.EnLMMessageTemplate.NOT_USED;
        _dataLength = length;
        _data = new byte[length];
        System.arraycopy(data, 0, _data, 0, length);
        // The ISO-8859-1 round trip keeps characters up to 0xFF and replaces any higher one with
        // '?'.
        _dataString = new String( new String(Conversions.byteArr2CharArr(_data, _dataLength)).getBytes(Charset.forName("ISO-8859-1")), Charset.forName("ISO-8859-1") );
        // With no ';' at all, _tokens stays null and every positional getter returns an empty
        // string or 0. The limit keeps at most 50 tokens, with the 50th holding the rest of the
        // text, semicolons included, and it keeps trailing empty fields.
        if (_dataString.indexOf(';') != -1)
        	_tokens = _dataString.split(";",50); // Limit = 50 tokens
        _usrMsgType = Message.UsrMsgType.LAST_FINANCIAL_RESULT;
        _cmd = 69;
    }

    /**
     * Checks are made in priority order. Template SIMPLE_UNKNOWN gives 99, verification method 3
     * gives 3, byte 1 not equal to a space or byte 2 equal to '!' gives 2, byte 2 equal to '0'
     * or a space gives 1, and anything else gives 0. Bytes 1 and 2 must exist.
     */
    @Override
    public int getLMResult()
    {
        int result = 0;


        if (DFS13LocalModeMessage.EnLMMessageTemplate.SIMPLE_UNKNOWN == lmt)
        {
            result = 99;
        }
        
        else if (3 == getLMVerificationMethod())
        {
            result = 3;
        }
        
        else if ( (_data[1] != 0x20) || (_data[2] == 0x21) )
        {
                result = 2;
        }
        
        else if ((_data[2] == 0x30) || (_data[2] == 0x20))
        {
            result = 1;
        }
        
        return result;
    }

    @Override
    public String getLMResultData()
    {
        return _dataString;
    }

    @Override
    public int getLMAckUpdate()
    {
        // The mask gives the unsigned byte value, so a byte of 0xFF reads as 255 instead of -1.
        return (_data[2] & 0xFF);
    }

    @Override
    public int getLMIssuer()
    {
        int value = 0;
        // Characters 3 and 4 hold a two-digit issuer number, so a frame starting "E  07;" gives 7.
        // A ';' in either place, a shorter string or non-digits give 0.
        if (_dataString != null && _dataString.length()>=5 &&
        							_dataString.charAt(3)!=';' && _dataString.charAt(4)!=';')
        {
	        try
	        {
	            String strNbr = _dataString.substring(3, 5);
	            value = Integer.parseInt( strNbr );
	        }
	        catch (RuntimeException e)
	        {
	            BaxiDebug.Print(e.getStackTrace().toString());
	        }
        }
        return value;
    }

    
    
    
    @Override
    public String getLMTruncatedPan()
    {
    	if (_tokens==null)
    		return "";
    	
    	String val = "";
    	
        // Token 0 carries the header and issuer in its first five characters and the PAN after
        // them; a token of five characters or fewer gives an empty string.
        if( _tokens[0].length()>5 )
            val = _tokens[0].substring(5);
        return val;    	
    }

    @Override
    public String getLMTimeStamp()
    {
        return getElement(1); 
    }

    @Override
    public int getLMVerificationMethod()
    {
        // Integer.valueOf throws NumberFormatException on an empty or non-numeric field, which
        // leaves the result at -1.
        int method=-1;
        
        try {
        	method = Integer.valueOf(getElement(2));
		} catch (NumberFormatException e) {
		}  	
        	
        return method;
    }

    @Override
    public String getLMSessionNumber()
    {
        return getElement(3);
    }

    @Override
    public String getLMStanAuth()
    {
        return getElement(4);
    }

    @Override
    public String getLMSequenceNumber()
    {
        return getElement(5);
    }

    @Override
    public int getLMTotalAmount()
    {
        int val = 0;
        // An empty field skips parsing; a non-numeric one is logged and also gives 0.
        if (getElement(6).length()>0)
        {
            try
            {
                val = Integer.parseInt(getElement(6));
            }
            catch (RuntimeException e)
            {
            	BaxiDebug.Print(e.getStackTrace().toString());
            }
        }
        
        return val;
    }

    @Override
    public int getLMRejectionSource()
    {
        int val = 0;
        if (getElement(7).length()>0)
        {
            try
            {
                val = Integer.parseInt(getElement(7));
            }
            catch (RuntimeException e)
            {
            	BaxiDebug.Print(e.getStackTrace().toString());
             }
        	
        }
        return val;
    }

    @Override
    public String getLMRejectionReason()
    {
        return getElement(8); 
    }

    @Override
    public int getLMTipAmount()
    {
    	int val = 0;
        if (getElement(9).length()>0)
        {
            try
            {
                val = Integer.parseInt(getElement(9));
            }
            catch (RuntimeException e)
	        {
	        	BaxiDebug.Print(e.getStackTrace().toString());
	        }
        }
       return val;
        
    }

    @Override
    public int getLMSurchargeAmount()
    {
    	int val = 0;
        if (getElement(10).length()>0)
        {
            try
            {
                val = Integer.parseInt(getElement(10));
            }
            catch (RuntimeException e)
	        {
	        	BaxiDebug.Print(e.getStackTrace().toString());
	        }
        }
        return val; 
    }

    @Override
    public String getLM_TerminalID()
    {
        return getElement(11);
    }

    @Override
    public String getLM_AcquirerMerchantID()
    {
        return getElement(12);
    }

    @Override
    public String getLM_CardIssuerName()
    {
        return getElement(13);
    }

    @Override
    public String getLM_ResponseCode()
    {
        return getElement(14);
    }

    @Override
    public String getLM_TCC()
    {
        return getElement(15);
    }

    @Override
    public String getLM_AID()
    {
        return getElement(16);
    }

    @Override
    public String getLM_TVR()
    {
        return getElement(17);
    }

    @Override
    public String getLM_TSI()
    {
		return getElement(18); 
    }

    @Override
    public String getLM_ATC()
    {
		return getElement(19); 
   }

    @Override
    public String getLM_AED()
    {
		return getElement(20); 
    }

    @Override
    public String getLM_IAC()
    {
		return getElement(21); 
    }

    @Override
    public String getLM_OrganisationNumber()
    {
		return getElement(22); 
    }

    @Override
    public String getLM_BankAgent()
    {
		return getElement(23); 
    }

    @Override
    public String getLM_EncryptedPAN()
    {
		return getElement(24); 
    }

    @Override
    public String getLM_AccountType()
    {
		return getElement(25); 
     }

    @Override
    public String getLM_OptionalData()
    {
		return getElement(26); 
    }

    @Override
    public String getLM_TransactionType()
    {
		// The transaction type is read from index 28.
		return getElement(28); 
    }

    /**
     * Positions are fixed, so index n is the (n+1)th field. An index past the end, or no tokens at
     * all, gives "" rather than an exception.
     */
    private String getElement(int index)
    {
    	if (_tokens==null)
    		return "";
    	if (index < _tokens.length)
    		return _tokens[index];
    	return "";
    }
}
