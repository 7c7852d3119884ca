/*
 * Base class for messages passed between threads. It carries a transport Type set at construction
 * and a user-level UsrMsgType that starts as UNKNOWN, while every payload getter throws.
 * Subclasses such as LogCommand override only the getters for their own payload, so callers must
 * check the type before calling a getter.
 */
package eu.quamera.baxi.threadIO.message;

import eu.quamera.baxi.threadIO.NotImplementedException;

@SuppressWarnings("SameParameterValue")
public class Message {

    /**
     * Set through setUserMessageType after construction; nothing in this class ties its value to
     * Type.
     */
    public enum UsrMsgType {
        
        UNKNOWN,
        PRINT_TEXT,
        DISPLAY_TEXT,
        LOCAL_MODE,
        SEND_DATA,
        SRR_TLD,
        SRR,
        STANDARD_RESPONSE,
        TERMINAL_READY,
        ERROR,
        LAST_FINANCIAL_RESULT,
        SOCKET_CLIENT_CONNECTED,
        SOCKET_CLIENT_DISCONNECTED,
        BARCODE_READER_TEXT,
        CLOSE
    }

    /**
     * Transport category given to the constructor; LogCommand, for example, always passes
     * LOG_COMMAND.
     */
    public enum Type {
        TIMEOUT,
        DATA,
        DFS_13_FRAME, /**Frame (sequence of bytes) serialized to DFS13 Frame class object*/
        GUI_COMMAND,
        GUI_COMMAND_RESP,
        CONTROL_COMMAND,
        LOG_COMMAND,
        LINK_LAYER_CONTROL,
        LINK_LAYER_ERROR,
        CLOSE
    }

    public Message(Type type) {
        _msgType = type;
    }

    /**
     * Protected so subclasses may assign it directly instead of going through the setter.
     */
    protected    UsrMsgType _usrMsgType = UsrMsgType.UNKNOWN;



    public UsrMsgType getUserMessageType() {
        return _usrMsgType;
    }

    public void setUserMessageType(UsrMsgType usrMsgType) {
        _usrMsgType = usrMsgType;
    }

    public Type getMsgType() {
        return _msgType;
    }

    /**
     * Because the type can be changed here, getMsgType reflects the last call to this setter, not
     * necessarily the constructor argument.
     */
    public void setMsgType(Type msgType) {
        _msgType = msgType;
    }

	private Type _msgType;

    /**
     * The payload getters fall into two groups: these throw UnsupportedOperationException, while
     * later ones throw NotImplementedException, so a caller catching one kind will not catch the
     * other.
     */
    public String getReceivedData() {
        throw new UnsupportedOperationException();
    }

    public String getPrintText() { throw new UnsupportedOperationException(); }

    public String getDisplayText() { throw new UnsupportedOperationException(); }

    public int getDisplayTextSourceID() {
        throw new UnsupportedOperationException();
    }

    public int getDisplayTextID() {
        throw new UnsupportedOperationException();
    }

    public int getLMResult() {
        throw new UnsupportedOperationException();
    }

    public int getLMAckUpdate() {
        throw new UnsupportedOperationException();
    }

    public int getLMIssuer() {
        throw new UnsupportedOperationException();
    }

    public String getLMResultData() {
        throw new UnsupportedOperationException();
    }

    public String getLMTruncatedPan() {
        throw new UnsupportedOperationException();
    }

    public String getLMTimeStamp() {
        throw new UnsupportedOperationException();
    }

    public int getLMVerificationMethod() {
        throw new UnsupportedOperationException();
    }

    public String getLMSessionNumber() {
        throw new UnsupportedOperationException();
    }

    public String getLMStanAuth() {
        throw new UnsupportedOperationException();
    }

    public String getLMSequenceNumber() {
        throw new UnsupportedOperationException();
    }

    /**
     * NotImplementedException must be unchecked, since these methods declare no throws clause; it
     * is a different type from the UnsupportedOperationException thrown above.
     */
    public int getLMTotalAmount() {
        throw new NotImplementedException();
    }

    public int     getLMRejectionSource() {
        throw new NotImplementedException();
    };


    public String getLMRejectionReason() {
        throw new UnsupportedOperationException();
    }


    public int     getLMTipAmount() {
        throw new NotImplementedException();
    };

    public int     getLMSurchargeAmount() {
        throw new NotImplementedException();
    };


    public String  getLM_TerminalID() { throw new NotImplementedException(); };

    public String  getLM_AcquirerMerchantID() { throw new NotImplementedException(); };

    public String  getLM_CardIssuerName() { throw new NotImplementedException(); };

    public String  getLM_ResponseCode() { throw new NotImplementedException(); };


    public String  getLM_TCC() { throw new NotImplementedException(); };

    public String  getLM_AID() { throw new NotImplementedException(); };


    public String  getLM_TVR() { throw new NotImplementedException(); };

    public String  getLM_TSI() { throw new NotImplementedException(); };


    public String  getLM_ATC() { throw new NotImplementedException(); };

    public String  getLM_AED() { throw new NotImplementedException(); };


    public String  getLM_IAC() { throw new NotImplementedException(); };

    public String  getLM_OrganisationNumber() { throw new NotImplementedException(); };

    public String  getLM_BankAgent() { throw new NotImplementedException(); };
    
    public String  getLM_EncryptedPAN() { throw new NotImplementedException(); };
    public String  getLM_AccountType() { throw new NotImplementedException(); };
    public String  getLM_OptionalData() { throw new NotImplementedException(); };

    
    public String  getLM_XZCounter() { throw new NotImplementedException(); };

    public String  getLM_TransactionType() { throw new NotImplementedException(); };

    





    /**
     * Byte-level terminal data; like the text getters, it throws unless a subclass overrides it.
     */
    public byte[] getTerminalDeviceData () {
        throw new NotImplementedException();
    }

    /**
     * Takes the bytes as a parameter rather than reading message state, yet still throws here.
     */
    public String getTLDEntryAsString(byte[] bytes) {
        throw new NotImplementedException();
    }


    public String getStdRspCodeString() {
        throw new NotImplementedException();
    }




    public String getLogText() {
        throw new NotImplementedException();
    }


    public String getBarcodeReaderText() {
        throw new NotImplementedException();
    }



    /**
     * Fallback name for messages whose subclass does not override it; LogCommand returns
     * LOG_COMMAND instead.
     */
    public String getName() {
        return "virtual Message";
    }



    /**
     * Accepts every message by default; a subclass can override this to report a malformed
     * payload.
     */
    public boolean isFormatOK() {
        return true;
    }

}
