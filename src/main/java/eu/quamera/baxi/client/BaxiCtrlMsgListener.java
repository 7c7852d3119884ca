/*
 * Runs a background thread that drains the BaxiCtrl receive queue and turns each queued message
 * into a call on BaxiCtrl or an event on BaxiCtrlEventDispatcher. The loop fetches a message,
 * waits one second on a bad message, and otherwise switches on its user message type. Error
 * control commands become numeric error codes. SEND_DATA payloads are converted to JSON or TLD and
 * may trigger the pending print JSON flow. The volatile running flag, set by msgLoop and cleared
 * by stopThread, is the only state shared with other threads.
 */
package eu.quamera.baxi.client;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import eu.quamera.baxi.log.BaxiDebug;
import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.NetsError;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.protocols.dfs13.ControlCommand;
import eu.quamera.baxi.protocols.dfs13.DFS13JsonParser;
import eu.quamera.baxi.protocols.dfs13.DFS13SendDataMessage;
import eu.quamera.baxi.protocols.dfs13.TLDDataObject;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueHandler;
import eu.quamera.baxi.threadIO.message.NetsMessageQueueMap;
import eu.quamera.baxi.threadIO.message.QueueType;

import java.io.StringReader;

/**
 * Each message is handled on this thread, so a slow dispatcher listener delays every message
 * queued behind it.
 */
public class BaxiCtrlMsgListener extends Thread
{
    /**
     * Destination of every log line written by the loop.
     */
    protected FileAccess fileAccess;
    protected BaxiCtrlEventDispatcher eventDispatcher;
    protected BaxiCtrl baxi;
    protected NetsMessageQueueMap msgQueueMap;
    /**
     * Volatile so a stopThread call from another thread is seen by the loop's next check.
     */
    protected volatile boolean running = false;
    
    /**
     * Only stores the collaborators; nothing is read from the queue until the thread is started.
     */
    public BaxiCtrlMsgListener(FileAccess fileAccess, NetsMessageQueueMap msgQueueMap, BaxiCtrlEventDispatcher eventDispatcher, BaxiCtrl baxi)
    {
        this.fileAccess = fileAccess;
        this.eventDispatcher = eventDispatcher;
        this.baxi = baxi;
        this.msgQueueMap = msgQueueMap;
    }

    /**
     * Blocks for the thread's whole life, returning only once running is false at the top of a
     * loop pass.
     */
    @Override
    public void run()
    {
        msgLoop();
    }

    /** 
     * Main message loop
     * Checks the main receive queue for incoming messages and dispatches them 
     */
    protected void msgLoop()
    {
        // Set here rather than in the constructor, so a stopThread call made before the thread
        // reaches this line is overwritten and the loop still runs.
        running = true;

        while (running)
        {
            boolean error = false;
            int errnum = 0;
            // The handler is looked up again on every pass instead of being cached.
            NetsMessageQueueHandler qHandler = msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL_MSG_REC);
            Message message = qHandler.receive("BaxiCtrl.DoMainBaxiCtrlMessageReceiverLoop", 0);
            
            // A null message or a null user message type cannot be switched on, so both count as
            // an error pass.
            if (message == null)
            {
                fileAccess.writeToLog(enTraceLevel.LOG_ERR, "BaxiCtrl.msgLoop message == null");
                error = true;
            }
            else if(message.getUserMessageType() == null)
            {
                fileAccess.writeToLog(enTraceLevel.LOG_ERR, "BaxiCtrl.msgLoop message.getUserMessageType() == null");
                error = true;
            }
            
            // The one second pause keeps a queue that keeps returning bad messages from spinning
            // the loop at full speed.
            if (error)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException anErr2)
                {
                    // The interrupt is only reported; the following continue still runs, so the
                    // loop goes on while running is true.
                    NetsError.getInstance().fatal("BaxiCtrl: msgloop interrupted");
                }
                continue;
            }
            
            switch (message.getUserMessageType())
            {
            // Only logs; running is left unchanged, so the loop keeps reading after a CLOSE.
            case CLOSE:
            	fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Closing Baxi");
            break;

            case ERROR:
                // ERROR messages of any other message type are dropped without a call to
                // ctrlError.
                if(message.getMsgType() == Message.Type.CONTROL_COMMAND) {
                    ControlCommand ctrlCmd = (ControlCommand) message;
                    // Default code, reported for UNKNOWN_TERMINAL_FRAME and for any matched case
                    // that leaves it unchanged; for example a SOCKET_TIMEOUT command replaces it
                    // with 2112.
                    errnum = 7015;
                    
                    switch(ctrlCmd.getctrlCmd())
                    {
                        case NO_RESPONSE_FROM_TERMINAL:
                            errnum = 7009;
                        break;
                        case BAXI_LOCKED:
                            errnum = 6006;
                        break;
                        case MSGROUTER_CONNECTION_ERROR:
                            errnum = 2106;
                        break;
                        case MSGROUTER_GENERAL_ERROR:
                            errnum = 2101;
                        break;
                        case MSGROUTER_MESSAGE_LENGTH_ERROR:
                            errnum = 2104;
                        break;
                        case MSGROUTER_SENDING_OF_MESSAGE_FAILED:
                            errnum = 2105;
                        break;
                        case MSGROUTER_SOCKET_ERROR:
                            errnum = 2103;
                        break;
                        case MSGROUTER_TIMEOUT:
                            errnum = 2102;
                        break;
                        case SOCKET_CONNECTION_ERROR:
                            errnum = 2116;
                        break;
                        case SOCKET_RECEIVE_GENERAL_ERROR:
                            errnum = 2111;
                        break;
                        case SOCKET_MESSAGE_LENGTH_ERROR:
                            errnum = 2114;
                        break;
                        case SOCKET_SENDING_OF_MESSAGE_FAILED:
                            errnum = 2115;
                        break;
                        case SOCKET_SOCKET_ERROR:
                            errnum = 2113;
                        break;
                        case SOCKET_TIMEOUT:
                            errnum = 2112;
                        break;
                        case HOST_CONNECT_FAILED:
                            errnum = 7008;
                        break;
                        case TERMINAL_REBOOT_DETECTED:
                            errnum = 7016;
                        break;
                        case OBSOLETE_TERMINAL_VERSION:
                            errnum = 7007;
                        break;
                        case SEND_LOW_LEVEL_FAIL:
                            errnum = 2011;
                        break;
                        case UNEXPECTED_TERMINAL_FRAME:
                            errnum = 7012;
                        break;
                        
                        case USB_DEVICE_NOT_FOUND:
                            errnum = 8002;
                        break;
                        
                        case USB_SCAN_FAILED:
                            errnum = 8003;
                        break;
                        
                        case USB_READ_FAILED:
                            errnum = 8004;
                        break;
                        
                        case USB_WRITE_FAILED:
                            errnum = 8005;
                        break;
                        
                        case USB_CONNECTION_FAILED:
                            errnum = 8006;
                        break;
                        
                        case USB_GENERAL_ERROR:
                            errnum = 8001;
                        break;
                        
                        case UNKNOWN_TERMINAL_FRAME:
                            // keeps the initial error code
                        break;
                        // A command with no case here prints its name and is reported as 7001, not
                        // 7015.
                        default:
                            BaxiDebug.Print("Unknown ControlCommand > "+ctrlCmd.getctrlCmd().toString());
                            errnum = 7001;
                        break;
                        
                    }
                    // Exactly one ctrlError call is made per CONTROL_COMMAND error, with the code
                    // chosen above.
                    getBaxi().ctrlError(errnum);
                }
            break;

            // Copies terminal identity fields out of the TLD entries into BaxiCtrl before any
            // later message can read them.
            case SRR_TLD:
                getBaxi().setTerminalID(message.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID));
                getBaxi().setTerminalType(message.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_VERSION));
                getBaxi().setTerminalSerialNumber(message.getTLDEntryAsString(TLDParser.TLD_TAG_ITU_SERIAL_NO));
                getBaxi().setTerminalDeviceDataTLD(message.getTerminalDeviceData());
                getBaxi().setSiteID(message.getTLDEntryAsString(TLDParser.TLD_TAG_SITE_ID));
                getBaxi().setTerminalSwcVersion(message.getTLDEntryAsString(TLDParser.TLD_TAG_SWC_VERSION));
                // Reads the values back through the BaxiCtrl getters, so the log shows what
                // BaxiCtrl stored rather than the raw TLD entries.
                fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "BaxiCtrl.msgLoop() SRR_TLD \nTerminalID:            "+getBaxi().getTerminalID()+"\nTerminalSerialNumber: "+getBaxi().getTerminalSerialNumber()+"\nSiteID:               "+getBaxi().getSiteID()+"\nTerminalSwcVersion:   "+getBaxi().getTerminalSwcVersion());
            break;
            case DISPLAY_TEXT:
                // A missing text is passed on as an empty string, so listeners never receive null
                // display text.
                String displayText = message.getDisplayText() != null 
                    ? message.getDisplayText() : "";

                getDispatcher().fire_OnDisplayText(
                    message.getDisplayTextSourceID(),
                    message.getDisplayTextID(),
                    displayText);
            break;

            case SOCKET_CLIENT_CONNECTED:
                getDispatcher().fire_OnSocketConnected();
            break;
            case SOCKET_CLIENT_DISCONNECTED:
                getDispatcher().fire_OnSocketDisconnected();
            break;

            // Passes every local mode field straight from the message; the argument order must
            // match fire_OnLocalMode's parameter list.
            case LOCAL_MODE:
                getDispatcher().fire_OnLocalMode(
                    message.getLMResultData(),
                    message.getLMResult(),
                    message.getLMAckUpdate(),
                    message.getLMIssuer(),
                    message.getLMTruncatedPan(),
                    message.getLMTimeStamp(),
                    message.getLMVerificationMethod(),
                    message.getLMSessionNumber(),
                    message.getLMStanAuth(),
                    message.getLMSequenceNumber(),
                    message.getLMTotalAmount(),
                    message.getLMRejectionSource(),
                    message.getLMRejectionReason(),
                    message.getLMTipAmount(),
                    message.getLMSurchargeAmount(),
                    message.getLM_TerminalID(),
                    message.getLM_AcquirerMerchantID(),
                    message.getLM_CardIssuerName(),
                    message.getLM_ResponseCode(),
                    message.getLM_TCC(),
                    message.getLM_AID(),
                    message.getLM_TVR(),
                    message.getLM_TSI(),
                    message.getLM_ATC(),
                    message.getLM_AED(),
                    message.getLM_IAC(),
                    message.getLM_OrganisationNumber(),
                    message.getLM_BankAgent(),
                    message.getLM_EncryptedPAN(),
                    message.getLM_AccountType(),
                    message.getLM_OptionalData(),
                    message.getLM_XZCounter(),
                    message.getLM_TransactionType());
            break;

            case LAST_FINANCIAL_RESULT:
                // Same field list as LOCAL_MODE except that getLM_XZCounter is not passed.
                getDispatcher().fire_OnLastFinancialResult(
                    message.getLMResultData(),
                    message.getLMResult(),
                    message.getLMAckUpdate(),
                    message.getLMIssuer(),
                    message.getLMTruncatedPan(),
                    message.getLMTimeStamp(),
                    message.getLMVerificationMethod(),
                    message.getLMSessionNumber(),
                    message.getLMStanAuth(),
                    message.getLMSequenceNumber(),
                    message.getLMTotalAmount(),
                    message.getLMRejectionSource(),
                    message.getLMRejectionReason(),
                    message.getLMTipAmount(),
                    message.getLMSurchargeAmount(),
                    message.getLM_TerminalID(),
                    message.getLM_AcquirerMerchantID(),
                    message.getLM_CardIssuerName(),
                    message.getLM_ResponseCode(),
                    message.getLM_TCC(),
                    message.getLM_AID(),
                    message.getLM_TVR(),
                    message.getLM_TSI(),
                    message.getLM_ATC(),
                    message.getLM_AED(),
                    message.getLM_IAC(),
                    message.getLM_OrganisationNumber(),
                    message.getLM_BankAgent(),
                    message.getLM_EncryptedPAN(),
                    message.getLM_AccountType(),
                    message.getLM_OptionalData(),
                    message.getLM_TransactionType());
            break;

            case SEND_DATA:
                // The cast assumes that every SEND_DATA message is a DFS13SendDataMessage; any
                // other class throws ClassCastException on this thread.
                DFS13SendDataMessage tmpSendDataMsg = (DFS13SendDataMessage) message;
                // Both the JSON form and the TLD form are built before the choice below, so the
                // TLD parse runs even when the JSON form is used.
                String tmpJsonParseResult = DFS13JsonParser.createJsonStringFromReceivedSendData(tmpSendDataMsg);
                fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "json SEND_DATA" + tmpJsonParseResult);
                TLDDataObject tmpTldDataObject = TLDParser.parseDFS13SendDataMessage(tmpSendDataMsg);

                // A non-empty JSON string takes priority; the TLD object is used only when the
                // JSON is null or empty, and when both are missing error 7015 is raised.
                if (tmpJsonParseResult != null && !tmpJsonParseResult.isEmpty())
                {
                    //json packet received. normal operation
                    getDispatcher().fire_OnJsonReceived(tmpJsonParseResult);
                    JsonReader reader = new JsonReader(new StringReader(tmpJsonParseResult));
                    // Lenient mode lets Gson accept JSON that strict parsing would reject.
                    reader.setLenient(true);
                    // JSON that is not an object, a literal null, or JSON without a
                    // "printmsg" key yields a null transType and skips print handling.
                    PrintMsg printMsg = null;
                    try
                    {
                        // Gson maps the top level key printmsg onto PrintMsg.printmsg by field
                        // name; other keys in the payload are ignored.
                        printMsg = (PrintMsg) new Gson().fromJson(reader, PrintMsg.class);
                    }
                    catch (JsonParseException anErr2)
                    {
                        // A failed parse is logged and printMsg stays null, so the JSON event
                        // already fired is not undone.
                        fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "json SEND_DATA is not a print message object in BaxiCtrl.");
                    }
                    PrintMsgData transType = printMsg != null ? printMsg.printmsg : null;

                    if (transType != null)
                    {
                        // Thanks to the short circuit, sendPendingPrintJsonMsg is called only for
                        // status "00" or "07". For example, status "05" clears the list without
                        // sending, and status "07" with a return value other than 1 also clears
                        // it.
                        if (!transType.isAcceptedStatus() || getBaxi().sendPendingPrintJsonMsg() != 1)
                        {
                            fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Send Pending print JSON message failed in BaxiCtrl.");
                            getBaxi().cleanUpJsonMessagesToSendList();
                        }
                    }

                }
                else if (tmpTldDataObject != null)
                {
                    // Passes the TLD type as a string together with the raw TLD field.
                    getDispatcher().fire_OnTLDReceived(
                        tmpTldDataObject.getTldTypeAsString(),
                        tmpTldDataObject.getTldField());

                }
                else
                {
                    // The same code as the default ERROR code, used when SEND_DATA gives neither
                    // JSON nor TLD.
                    getBaxi().ctrlError(7015);
                }
                break;

            case STANDARD_RESPONSE:
                // A NullPointerException from reading the response code or from the dispatch
                // itself is caught and logged, so the loop keeps running.
                try
                {
                    getDispatcher().fire_OnStdRsp(message.getStdRspCodeString());
                }
                catch (NullPointerException anErr2)
                {
                    fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Nullpointer in BaxiCtrl, Standard Response");
                }
                break;

            case BARCODE_READER_TEXT:
                // Guarded like STANDARD_RESPONSE; a NullPointerException here is only logged at
                // debug level.
                try {
                    getDispatcher().fire_OnBarcodeReader(message.getBarcodeReaderText());
                }
                catch (NullPointerException anErr2) {
                    fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Nullpointer in BaxiCtrl, Barcode_Reader");
                }
            break;

            // Unlike the two cases above, there is no guard here, so a runtime exception from this
            // dispatch ends msgLoop and the thread.
            case PRINT_TEXT:
                getDispatcher().fire_OnPrintText(message.getPrintText());
            break;

            case TERMINAL_READY:
                getDispatcher().fire_OnTerminalReady();
            break;

            // User message types with no case above are reported through NetsError, and the loop
            // then carries on with the next message.
            default:
                NetsError.getInstance().fatal("Controller_OnBaxiCtrlUserMessage unexp UserMessageType");
            break;
            }
        }
    }
    
    /**
     * Only clears the flag; the loop stops after the current receive returns and that message has
     * been handled.
     */
    public void stopThread()
    {
        running = false;
    }
    /**
     * All dispatcher calls go through this accessor rather than the field, so a subclass can
     * override it to redirect events.
     */
    protected BaxiCtrlEventDispatcher getDispatcher()
    {
        return eventDispatcher;
    }
    
    /**
     * All BaxiCtrl calls go through this accessor, so a subclass overriding it changes where state
     * and errors are sent.
     */
    protected BaxiCtrl getBaxi()
    {
        return baxi;
    }
    
    /**
     * Helper object to allow Gson to parse printmsg object
     */
    private static class PrintMsg
    {
        /**
         * Stays null when the JSON has no printmsg key, which is how non-print payloads are told
         * apart.
         */
        public PrintMsgData printmsg;
    }

    /**
     * This class holds data about the dynamic print message.
     */
    private static class PrintMsgData
    {
        /**
         * Status codes checked by isAcceptedStatus; only exact string matches count, so " 00" or
         * "0" are rejected.
         */
        private static final String STATUS_SUCCESS = "00";
        private static final String STATUS_AWAITING = "07";
        public String ver;
        public String status;
        public String statustext;

        public boolean isAcceptedStatus()
        {
            // Constant first in each equals call, so a missing status gives false instead of
            // throwing.
            return STATUS_SUCCESS.equals(status) || STATUS_AWAITING.equals(status);
        }
    }

}
