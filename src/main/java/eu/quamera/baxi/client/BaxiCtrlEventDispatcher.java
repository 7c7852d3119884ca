package eu.quamera.baxi.client;

import eu.quamera.baxi.log.FileAccess;
import eu.quamera.baxi.log.enTraceLevel;
import eu.quamera.baxi.util.EventListenerList;

import java.util.EventListener;

/**
 * Hands BAXI's events to every registered BaxiCtrlEventListener.
 */
public class BaxiCtrlEventDispatcher {

    /**
     * The list is shared with whoever passed it in, so listeners added there also receive events.
     */
    protected final EventListenerList listenerList;
    private FileAccess fileAccessBaxiCtrl;

    public BaxiCtrlEventDispatcher(EventListenerList listenerList) {
        this.listenerList = listenerList;
    }

    public void setFileAccessBaxiCtrl(FileAccess fileAccess) {
        fileAccessBaxiCtrl = fileAccess;
    }

    public void addBaxiCtrlEventListener(BaxiCtrlEventListener listener) {
        listenerList.add(listener);
    }

    public void removeBaxiCtrlEventListener(BaxiCtrlEventListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Nothing is written until setFileAccessBaxiCtrl has been called with a non-null value.
     */
    protected void log(String event) {
        if (fileAccessBaxiCtrl != null) {
            fileAccessBaxiCtrl.writeToLog(enTraceLevel.LOG_TRACE, "Event: " + event);
        }
    }

    public void fire_OnStdRsp(String responseCode) {
        log("OnStdRsp(" + responseCode + ")");
        // Listeners are called in list order on the calling thread. Every entry is cast to
        // BaxiCtrlEventListener, so any other EventListener type in the list throws
        // ClassCastException. An exception thrown by one listener stops the rest.
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnStdRsp(responseCode);
        }
    }

    public void fire_OnPrintText(String text) {
        // Only the event name is logged; the printed text is not written to the trace.
        log("OnPrintText");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnPrintText(text);
        }
    }

    public void fire_OnDisplayText(int sourceId, int textId, String text) {
        log("OnDisplayText(" + sourceId + ", " + textId + ", " + text + ")");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnDisplayText(sourceId, textId, text);
        }
    }

    public void fire_OnError(int errorCode, String errorString) {
        log("OnError(" + errorCode + ", " + errorString + ")");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnError(errorCode, errorString);
        }
    }

    public void fire_OnLocalMode(String resultData, int result, int accUpdate, int issuer, String truncatedPan,
            String timestamp, int verificationMethod, String sessionNumber, String stanAuth, String sequenceNumber,
            int totalAmount, int rejectionSource, String rejectionReason, int tipAmount, int surchargeAmount,
            String terminalID, String acquirerMerchantID, String cardIssuerName, String responseCode, String tcc,
            String aid, String tvr, String tsi, String atc, String aed, String iac, String organisationNumber,
            String bankAgent, String encryptedPAN, String accountType, String optionalData, String xzCounter,
            String transactionType) {
        // localModeArgs does not set XZCounter, so it is filled in here. OnLastFinancialResult
        // leaves it at its default.
        LocalModeEventArgs args = localModeArgs(resultData, result, accUpdate, issuer, truncatedPan, timestamp,
                verificationMethod, sessionNumber, stanAuth, sequenceNumber, totalAmount, rejectionSource,
                rejectionReason, tipAmount, surchargeAmount, terminalID, acquirerMerchantID, cardIssuerName,
                responseCode, tcc, aid, tvr, tsi, atc, aed, iac, organisationNumber, bankAgent, encryptedPAN,
                accountType, optionalData, transactionType);
        args.XZCounter = xzCounter;
        // Only result and resultData are logged. The card fields, such as the truncated and
        // encrypted PAN, stay out of the trace.
        log("OnLocalMode(" + result + ", " + resultData + ")");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnLocalMode(args);
        }
    }

    public void fire_OnLastFinancialResult(String resultData, int result, int accUpdate, int issuer, String truncatedPan,
            String timestamp, int verificationMethod, String sessionNumber, String stanAuth, String sequenceNumber,
            int totalAmount, int rejectionSource, String rejectionReason, int tipAmount, int surchargeAmount,
            String terminalID, String acquirerMerchantID, String cardIssuerName, String responseCode, String tcc,
            String aid, String tvr, String tsi, String atc, String aed, String iac, String organisationNumber,
            String bankAgent, String encryptedPAN, String accountType, String optionalData, String transactionType) {
        LocalModeEventArgs args = localModeArgs(resultData, result, accUpdate, issuer, truncatedPan, timestamp,
                verificationMethod, sessionNumber, stanAuth, sequenceNumber, totalAmount, rejectionSource,
                rejectionReason, tipAmount, surchargeAmount, terminalID, acquirerMerchantID, cardIssuerName,
                responseCode, tcc, aid, tvr, tsi, atc, aed, iac, organisationNumber, bankAgent, encryptedPAN,
                accountType, optionalData, transactionType);
        log("OnLastFinancialResult(" + result + ", " + resultData + ")");
        // Every listener receives the same args object, so a change made by one listener is seen
        // by the listeners after it.
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnLastFinancialResult(args);
        }
    }

    public void fire_OnTerminalReady() {
        log("OnTerminalReady");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnTerminalReady();
        }
    }

    public void fire_OnTLDReceived(String tldType, byte[] tldField) {
        // Only the type is logged, not the bytes of tldField.
        log("OnTLDReceived(" + tldType + ")");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnTLDReceived(tldType, tldField);
        }
    }

    public void fire_OnJsonReceived(String json) {
        // The whole JSON text is written to the trace.
        log("OnJsonReceived(" + json + ")");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnJsonReceived(json);
        }
    }

    public void fire_OnBarcodeReader(String barcodeText) {
        log("OnBarcodeReader(" + barcodeText + ")");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnBarcodeReader(barcodeText);
        }
    }

    public void fire_OnSocketConnected() {
        log("OnSocketConnected");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnSocketConnected();
        }
    }

    public void fire_OnSocketDisconnected() {
        log("OnSocketDisconnected");
        for (EventListener l : listenerList.getListeners()) {
            ((BaxiCtrlEventListener) l).OnSocketDisconnected();
        }
    }

    /**
     * Copies the parameters into a new LocalModeEventArgs. XZCounter is not among them.
     */
    private static LocalModeEventArgs localModeArgs(String resultData, int result, int accUpdate, int issuer,
            String truncatedPan, String timestamp, int verificationMethod, String sessionNumber, String stanAuth,
            String sequenceNumber, int totalAmount, int rejectionSource, String rejectionReason, int tipAmount,
            int surchargeAmount, String terminalID, String acquirerMerchantID, String cardIssuerName,
            String responseCode, String tcc, String aid, String tvr, String tsi, String atc, String aed, String iac,
            String organisationNumber, String bankAgent, String encryptedPAN, String accountType,
            String optionalData, String transactionType) {
        LocalModeEventArgs args = new LocalModeEventArgs();
        args.ResultData = resultData;
        args.Result = result;
        args.AccumulatorUpdate = accUpdate;
        args.IssuerId = issuer;
        args.TruncatedPan = truncatedPan;
        args.Timestamp = timestamp;
        args.VerificationMethod = verificationMethod;
        args.SessionNumber = sessionNumber;
        args.StanAuth = stanAuth;
        args.SequenceNumber = sequenceNumber;
        args.TotalAmount = totalAmount;
        args.RejectionSource = rejectionSource;
        args.RejectionReason = rejectionReason;
        args.TipAmount = tipAmount;
        args.SurchargeAmount = surchargeAmount;
        args.TerminalID = terminalID;
        args.AcquirerMerchantID = acquirerMerchantID;
        args.CardIssuerName = cardIssuerName;
        args.ResponseCode = responseCode;
        args.TCC = tcc;
        args.AID = aid;
        args.TVR = tvr;
        args.TSI = tsi;
        args.ATC = atc;
        args.AED = aed;
        args.IAC = iac;
        args.OrganisationNumber = organisationNumber;
        args.BankAgent = bankAgent;
        args.EncryptedPAN = encryptedPAN;
        args.AccountType = accountType;
        args.OptionalData = optionalData;
        args.TransactionType = transactionType;
        return args;
    }
}
