/*
 * Runs the receive loop for control messages from Baxi and routes each one by its user message
 * type. Most types either update terminal details on the BaxiEF object or are forwarded as events
 * through the EF dispatcher, and ERROR control commands are turned into numeric codes for
 * ctrlError. While the shared EFState is EFDATA, some traffic is intercepted instead: display text
 * 1011 triggers sending card data, standard responses are suppressed, and TLD send-data goes to
 * OnEFDataReceived. That method fills one CardInfoAllArgs across several terminal replies.
 * Completing it sets the state to IDLE, fires OnCardInfoAll and replays any cached transfer
 * amount.
 */
package eu.quamera.baxi.ef;

import eu.quamera.baxi.client.BaxiCtrlMsgListener;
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

import java.io.UnsupportedEncodingException;

/**
 * This class listens for messages from Baxi that pertain to the EF functionality.
 */
public class BaxiEFMsgListener extends BaxiCtrlMsgListener{

    /**
     * Takes the EF-specific dispatcher and BaxiEF, so the downcasts in getDispatcher and getBaxi
     * always hold for objects built here.
     */
    public BaxiEFMsgListener(FileAccess fileAccess, NetsMessageQueueMap msgQueueMap, BaxiEFEventDispatcher eventDispatcher, BaxiEF baxi) {
        super(fileAccess, msgQueueMap, eventDispatcher, baxi);
    }

    /**
     * Loops until the running flag is cleared. A CLOSE message only logs here and does not end the
     * loop by itself.
     */
    @Override
    protected void msgLoop() {
        running = true;
        while (running) {
            // The handler is looked up from the queue map on every pass, not held in a field.
            final NetsMessageQueueHandler handler = msgQueueMap.getMessageQueueHandler(QueueType.BAXI_CTRL_MSG_REC);
            // A null message or one without a user message type is treated as invalid, and the
            // switch below is skipped.
            final Message msg = handler.receive("BaxiCtrl.DoMainBaxiEFMessageReceiverLoop", 0);
            boolean invalidMsgError = false;
            if (msg == null) {
                fileAccess.writeToLog(enTraceLevel.LOG_ERR, "BaxiCtrl.msgLoop message == null");
                invalidMsgError = true;
            } else if (msg.getUserMessageType() == null) {
                fileAccess.writeToLog(enTraceLevel.LOG_ERR, "BaxiCtrl.msgLoop message.getUserMessageType() == null");
                invalidMsgError = true;
            }

            // Pausing one second keeps the loop from spinning while invalid messages keep
            // arriving. An interrupt is reported as fatal, but the loop still continues.
            if (invalidMsgError) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    NetsError.getInstance().fatal("BaxiCtrl: msgloop interrupted");
                }
                continue;
            }

            // This preset is kept only when an ERROR control command reaches a case that leaves it
            // unchanged, UNKNOWN_TERMINAL_FRAME.
            int errorCode = 7015;
            switch (msg.getUserMessageType()) {
                case CLOSE:
                    fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Closing Baxi");
                    break;
                    
                // Copies the terminal ID, version and ITU serial number from the message's TLD
                // entries, along with the raw device data, onto the BaxiEF.
                case SRR_TLD:
                    getBaxi().setTerminalID(msg.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_ID));
                    getBaxi().setTerminalType(msg.getTLDEntryAsString(TLDParser.TLD_TAG_TERMINAL_VERSION));
                    getBaxi().setTerminalSerialNumber(msg.getTLDEntryAsString(TLDParser.TLD_TAG_ITU_SERIAL_NO));
                    getBaxi().setTerminalDeviceDataTLD(msg.getTerminalDeviceData());
                    break;
                    
                case DISPLAY_TEXT:
                    // During EFDATA, display text 1011 is consumed here: card data is sent to the
                    // terminal and no display event fires. In any other state, 1011 switches to
                    // TRANSACTION before the event, so listeners already see the new state.
                    if (getBaxi().getState() == EFState.EFDATA && msg.getDisplayTextID() == 1011) {
                        getBaxi().sendTransferCardData();
                    } else {
                        if (msg.getDisplayTextID() == 1011) {
                            getBaxi().setState(EFState.TRANSACTION);
                        }
                        getDispatcher().fire_OnDisplayText(msg.getDisplayTextSourceID(), msg.getDisplayTextID(), msg.getDisplayText());
                    }
                    break;
                    
                case TERMINAL_READY:
                    // Terminal ready always returns the state to IDLE, even in the middle of EF
                    // data collection, which is only traced.
                    if (getBaxi().getState() == EFState.EFDATA) {
                        fileAccess.writeToLog(enTraceLevel.LOG_TRACE, "Terminal ready event when in EFState.EFDATA");
                    }
                    getBaxi().setState(EFState.IDLE);
                    getDispatcher().fire_OnTerminalReady();
                    break;
                    
                case PRINT_TEXT:
                    getDispatcher().fire_OnPrintText(msg.getPrintText());
                    break;
                    
                case LOCAL_MODE:
                    // The EF cache is cleared before the local-mode result is delivered.
                    getBaxi().clearEFCache();
                    getDispatcher().fire_OnLocalMode(msg.getLMResultData(), msg.getLMResult(),
                            msg.getLMAckUpdate(), msg.getLMIssuer(), msg.getLMTruncatedPan(),
                            msg.getLMTimeStamp(), msg.getLMVerificationMethod(), msg.getLMSessionNumber(),
                            msg.getLMStanAuth(), msg.getLMSequenceNumber(), msg.getLMTotalAmount(),
                            msg.getLMRejectionSource(), msg.getLMRejectionReason(), msg.getLMTipAmount(),
                            msg.getLMSurchargeAmount(), msg.getLM_TerminalID(),
                            msg.getLM_AcquirerMerchantID(), msg.getLM_CardIssuerName(),
                            msg.getLM_ResponseCode(), msg.getLM_TCC(), msg.getLM_AID(), msg.getLM_TVR(),
                            msg.getLM_TSI(), msg.getLM_ATC(), msg.getLM_AED(), msg.getLM_IAC(),
                            msg.getLM_OrganisationNumber(), msg.getLM_BankAgent(), msg.getLM_EncryptedPAN(),
                            msg.getLM_AccountType(), msg.getLM_OptionalData(), msg.getLM_XZCounter(),
                            msg.getLM_TransactionType());
                    break;
                    
                case LAST_FINANCIAL_RESULT:
                    // Fires the same fields as LOCAL_MODE except the XZ counter, and it does not
                    // clear the EF cache.
                    getDispatcher().fire_OnLastFinancialResult(msg.getLMResultData(), msg.getLMResult(),
                            msg.getLMAckUpdate(), msg.getLMIssuer(), msg.getLMTruncatedPan(),
                            msg.getLMTimeStamp(), msg.getLMVerificationMethod(), msg.getLMSessionNumber(),
                            msg.getLMStanAuth(), msg.getLMSequenceNumber(), msg.getLMTotalAmount(),
                            msg.getLMRejectionSource(), msg.getLMRejectionReason(), msg.getLMTipAmount(),
                            msg.getLMSurchargeAmount(), msg.getLM_TerminalID(),
                            msg.getLM_AcquirerMerchantID(), msg.getLM_CardIssuerName(),
                            msg.getLM_ResponseCode(), msg.getLM_TCC(), msg.getLM_AID(), msg.getLM_TVR(),
                            msg.getLM_TSI(), msg.getLM_ATC(), msg.getLM_AED(), msg.getLM_IAC(),
                            msg.getLM_OrganisationNumber(), msg.getLM_BankAgent(), msg.getLM_EncryptedPAN(),
                            msg.getLM_AccountType(), msg.getLM_OptionalData(), msg.getLM_TransactionType());
                    break;
                      
                case SEND_DATA:

                    // The cast requires every SEND_DATA message to be a DFS13SendDataMessage, or a
                    // ClassCastException stops this thread.
                    final DFS13SendDataMessage sdMsg = (DFS13SendDataMessage) msg;
                    TLDDataObject tldData  = TLDParser.parseDFS13SendDataMessage(sdMsg);
                    // Both parses run, but a non-empty JSON string takes precedence over TLD data.
                    String jsonString = DFS13JsonParser.createJsonStringFromReceivedSendData(sdMsg);
                   
                    if (jsonString != null && !jsonString.isEmpty()) {
                        getDispatcher().fire_OnJsonReceived(jsonString);
                        // Any result other than 1 counts as failure, and the list of pending JSON
                        // messages is then cleaned up.
                        if (getBaxi().sendPendingPrintJsonMsg() != 1) {
                            fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Send Pending print JSON message failed in BaxiEF.Ctrl.");
                            getBaxi().cleanUpJsonMessagesToSendList();
                        }
                    } else if (tldData != null) {
                        // Without card-info-all, TLD data is passed to the client unchanged. With
                        // it, a card-status tag goes to handleCardInserted, other TLD in EFDATA
                        // feeds the card-info collection, and anything else is forwarded
                        // unchanged.
                        if (!getBaxi().getCardInfoAll()) {
                            getDispatcher().fire_OnTLDReceived(tldData.getTldTypeAsString(), tldData.getTldField());
                        } else {
                            byte[] cardStatus = getBaxi().getTLDTag(TLDTag.CardInsertedStatus, tldData.getTldField());
                            if (cardStatus != null) {
                                handleCardInserted(cardStatus, tldData);
                            } else if (getBaxi().getState() == EFState.EFDATA) {
                                this.OnEFDataReceived(tldData.getTldTypeAsString(), tldData.getTldField());
                            } else {
                                getDispatcher().fire_OnTLDReceived(tldData.getTldTypeAsString(), tldData.getTldField());
                            }
                        }
                    } else {
                        // Neither JSON nor TLD data could be parsed, signal error towards client app
                        getBaxi().ctrlError(7015);
                    }
                    break;

                case STANDARD_RESPONSE:
                    try {
                        // Standard responses produced while EF data is being gathered are not
                        // shown to the client. A NullPointerException from the response code or
                        // the dispatch is only logged.
                        if (getBaxi().getState() != EFState.EFDATA) {
                            getDispatcher().fire_OnStdRsp(msg.getStdRspCodeString());
                        }
                    } catch (NullPointerException ex) {
                        fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Nullpointer in BaxiCtrl, Standard Response");
                    }
                    break;

                case BARCODE_READER_TEXT:
                    try {
                        // A NullPointerException while reading or dispatching the barcode text is
                        // logged, and the loop keeps running.
                        getDispatcher().fire_OnBarcodeReader(msg.getBarcodeReaderText());
                    } catch (NullPointerException ex) {
                        fileAccess.writeToLog(enTraceLevel.LOG_DEBUG, "Nullpointer in BaxiCtrl, Barcode_Reader");
                    }
                    break;

                case ERROR:
                    // Only ERROR messages that are control commands reach ctrlError; other ERROR
                    // messages are dropped silently.
                    if (msg.getMsgType() == Message.Type.CONTROL_COMMAND) {
                        ControlCommand command = (ControlCommand) msg;
                        // Maps each failure kind to a client error code; for example,
                        // MSGROUTER_TIMEOUT gives 2102, and ctrlError(2102) is called. Unlisted
                        // commands are printed for debugging and mapped to 7001.
                        switch (command.getctrlCmd()) {
                            case NO_RESPONSE_FROM_TERMINAL:
                                errorCode = 7009;
                                break;
                            case BAXI_LOCKED:
                                errorCode = 6006;
                                break;
                            case SEND_LOW_LEVEL_FAIL:
                                errorCode = 2011;
                                break;
                            case OBSOLETE_TERMINAL_VERSION:
                                errorCode = 7007;
                                break;
                            case UNEXPECTED_TERMINAL_FRAME:
                                errorCode = 7012;
                                break;
                            case UNKNOWN_TERMINAL_FRAME:
                                break;
                            case MSGROUTER_CONNECTION_ERROR:
                                errorCode = 2106;
                                break;
                            case MSGROUTER_GENERAL_ERROR:
                                errorCode = 2101;
                                break;
                            case MSGROUTER_MESSAGE_LENGTH_ERROR:
                                errorCode = 2104;
                                break;
                            case MSGROUTER_SENDING_OF_MESSAGE_FAILED:
                                errorCode = 2105;
                                break;
                            case MSGROUTER_SOCKET_ERROR:
                                errorCode = 2103;
                                break;
                            case MSGROUTER_TIMEOUT:
                                errorCode = 2102;
                                break;
                            case HOST_CONNECT_FAILED:
                                errorCode = 7008;
                                break;
                            case SOCKET_CONNECTION_ERROR:
                                errorCode = 2116;
                                break;
                            case SOCKET_RECEIVE_GENERAL_ERROR:
                                errorCode = 2111;
                                break;
                            case SOCKET_MESSAGE_LENGTH_ERROR:
                                errorCode = 2114;
                                break;
                            case SOCKET_SENDING_OF_MESSAGE_FAILED:
                                errorCode = 2115;
                                break;
                            case SOCKET_SOCKET_ERROR:
                                errorCode = 2113;
                                break;
                            case SOCKET_TIMEOUT:
                                errorCode = 2112;
                                break;
                            case TERMINAL_REBOOT_DETECTED:
                                errorCode = 7016;
                                break;
                            case USB_DEVICE_NOT_FOUND:
                                errorCode = 8002;
                                break;
                            case USB_SCAN_FAILED:
                                errorCode = 8003;
                                break;
                            case USB_READ_FAILED:
                                errorCode = 8004;
                                break;
                            case USB_WRITE_FAILED:
                                errorCode = 8005;
                                break;
                            case USB_CONNECTION_FAILED:
                                errorCode = 8006;
                                break;
                            case USB_GENERAL_ERROR:
                                errorCode = 8001;
                                break;
                            default:
                                BaxiDebug.Print("Unknown ControlCommand > " + command.getctrlCmd().toString());
                                errorCode = 7001;
                                break;
                        }
                        getBaxi().ctrlError(errorCode);
                    }
                    break;

                case SOCKET_CLIENT_CONNECTED:
                    getDispatcher().fire_OnSocketConnected();
                    break;

                case SOCKET_CLIENT_DISCONNECTED:
                    getDispatcher().fire_OnSocketDisconnected();
                    break;
                    
                default: 
                    // An unexpected type is reported as fatal, but the loop goes on with the next
                    // message.
                    NetsError.getInstance().fatal("Controller_OnBaxiCtrlUserMessage unexp UserMessageType");
                    break;                
            }
        }
    }    

    /**
     * Parses the card-status tag as a decimal number from UTF-8 text; for example, the bytes of
     * "1" give 1. The optional issuer tag is read the same way and defaults to 0. Both parses
     * happen before any event fires, so a malformed value reports fatal and fires nothing.
     * Otherwise OnCard always fires; in TRANSACTION a blank card-info event carries only the
     * issuer. In IDLE, a positive issuer with an inserted or swiped card starts EF data
     * collection.
     */
    private void handleCardInserted(byte[] cardStatus, TLDDataObject tldDataObject) {
        int issuerID = 0;
        CardEventArgs cEvent;
        CardStatus status;
        try {
            int sCardStatus = Integer.parseInt(new String(cardStatus, "UTF-8"));
            byte[] ityTag = getBaxi().getTLDTag(TLDTag.IssuerId, tldDataObject.getTldField());
            if (null != ityTag) {
                issuerID = Integer.parseInt(new String(ityTag, "UTF-8"));
            }
            cEvent = new CardEventArgs(this);
            cEvent.setIssuerID(issuerID);
            status = CardStatus.getMatch(sCardStatus);
            cEvent.setCardStatus(status);

            getDispatcher().fire_OnCard(cEvent);

            if (getBaxi().getState() == EFState.TRANSACTION) {
                // Builds blank args so that listeners in TRANSACTION get empty strings rather than
                // nulls, with only the issuer ID filled.
                CardInfoAllArgs cia = getEmptyCardInfoAllArgs();
                cia.setIssuerId(issuerID);
                getDispatcher().fire_OnCardInfoAll(cia);
            }

            if (getBaxi().getState() == EFState.IDLE && issuerID > 0 && (sCardStatus == CardStatus.INSERTED.getValue() || sCardStatus == CardStatus.SWIPED.getValue())) {
                // The same TLD is passed on, and because it holds the card-status tag,
                // OnEFDataReceived takes its first branch and starts a new collection.
                this.OnEFDataReceived(tldDataObject.getTldTypeAsString(), tldDataObject.getTldField());
            }
        } catch (NumberFormatException | UnsupportedEncodingException ex) {
            NetsError.getInstance().fatal("Controller_OnBaxiCtrlUserMessage could not parse cardInserted");
        }

    }

    private CardInfoAllArgs getEmptyCardInfoAllArgs() {
        // Every string field is set to empty and the issuer to 0, giving a fully initialised
        // default.
        CardInfoAllArgs cia = new CardInfoAllArgs(this);
        cia.setVAS("");
        cia.setPspVasId("");
        cia.setPspCommand("");
        cia.setCustomerId("");
        cia.setStatusCode("");
        cia.setInformationField1("");
        cia.setInformationField2("");
        cia.setCardValidation("");
        cia.setICCGroupId("");
        cia.setPAN("");
        cia.setIssuerId(0);
        cia.setCountryCode("");
        cia.setCardRestrictions("");
        cia.setCardFee("");
        cia.setTrack2("");
        cia.setTCC("");
        cia.setBankAgent("");
        return cia;
    }

    /**
     * Picks one stage by which tag is present, checked in this order: card status, then VAS, then
     * ICC. A card-status tag creates fresh args and requests the card tags. ICC data fills card
     * fields and then either finishes or requests customer info. VAS data fills customer fields
     * and always finishes. A stage that finds no args reports fatal instead.
     */
    private void OnEFDataReceived(String tldTypeAsString, byte[] tldField) {
        if (getBaxi().getTLDTag(TLDTag.CardInsertedStatus, tldField) != null) {
            // The args must exist before the requested tags come back, because the ICC and VAS
            // stages write into them.
            getBaxi().createCardInfoAllArgs();
            getBaxi().sendCardInfoAllTags();
        } else if (getBaxi().getTLDTag(TLDTag.VAS, tldField) != null) {
            // Each value comes from getDataString, so a missing tag becomes an empty string rather
            // than null.
            if (getBaxi().getCIAArgs() != null) {
                byte[] tmp = getBaxi().getTLDTag(TLDTag.VAS, tldField);
                getBaxi().getCIAArgs().setVAS(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.PspVasId, tldField);
                getBaxi().getCIAArgs().setPspVasId(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.PspCommand, tldField);
                getBaxi().getCIAArgs().setPspCommand(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.CustomerID, tldField);
                getBaxi().getCIAArgs().setCustomerId(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.StatusCode, tldField);
                getBaxi().getCIAArgs().setStatusCode(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.InformationField1, tldField);
                getBaxi().getCIAArgs().setInformationField1(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.InformationField2, tldField);
                getBaxi().getCIAArgs().setInformationField2(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.CardValidation, tldField);
                getBaxi().getCIAArgs().setCardValidation(getDataString(tmp));
                // The state returns to IDLE before OnCardInfoAll fires and before any cached
                // transfer amount is replayed.
                getBaxi().setState(EFState.IDLE);
                getDispatcher().fire_OnCardInfoAll(getBaxi().getCIAArgs());
                this.triggerCachedTransferAmount();
            } else {
                NetsError.getInstance().fatal("CardInfoAllArgs not created in extra functionality::CustomerInfo");
            }
        } else if (getBaxi().getTLDTag(TLDTag.ICC, tldField) != null) {
            if (getBaxi().getCIAArgs() != null) {
                byte[] tmp = getBaxi().getTLDTag(TLDTag.ICC, tldField);
                getBaxi().getCIAArgs().setICCGroupId(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.PAN, tldField);
                getBaxi().getCIAArgs().setPAN(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.IssuerId, tldField);
                // A missing or non-numeric issuer tag leaves the issuer ID at 0.
                try {
                    // A missing tag reaches parseInt as an empty string, which also throws
                    // NumberFormatException, and that is logged as an error.
                    getBaxi().getCIAArgs().setIssuerId(Integer.parseInt(getDataString(tmp)));
                } catch (NumberFormatException ex) {
                    fileAccess.writeToLog(enTraceLevel.LOG_ERR, "IssuerID could not be converted to Integer in EF");
                    getBaxi().getCIAArgs().setIssuerId(0);
                }
                tmp = getBaxi().getTLDTag(TLDTag.CountryCode, tldField);
                getBaxi().getCIAArgs().setCountryCode(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.CardRestrictions, tldField);
                getBaxi().getCIAArgs().setCardRestrictions(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.CardFee, tldField);
                getBaxi().getCIAArgs().setCardFee(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.Track2, tldField);
                getBaxi().getCIAArgs().setTrack2(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.TCC, tldField);
                getBaxi().getCIAArgs().setTCC(getDataString(tmp));
                tmp = getBaxi().getTLDTag(TLDTag.BankAgent, tldField);
                getBaxi().getCIAArgs().setBankAgent(getDataString(tmp));

                try {
                    // A non-empty issuer set acts as a filter. With the set {5}, issuer 7 finishes
                    // here without customer info, while issuer 5 triggers sendCustomerInfo, and
                    // the later VAS reply completes the args. With an empty set, customer info is
                    // always requested.
                    if (!getBaxi().cgiIssuerIDSet.isEmpty() && !getBaxi().cgiIssuerIDSet.contains(getBaxi().getCIAArgs().getIssuerId())) {
                        getBaxi().setState(EFState.IDLE);
                        getDispatcher().fire_OnCardInfoAll(getBaxi().getCIAArgs());
                        this.triggerCachedTransferAmount();
                    } else {
                        getBaxi().sendCustomerInfo();
                    }
                } catch (NumberFormatException ex) {
                    NetsError.getInstance().fatal("IssuerID could not be converted to Integer");
                }
            } else {
                NetsError.getInstance().fatal("CardInfoAllArgs not created in extra functionality::CardInfoAllTags");
            }
        } else {
            // TLD data without card-status, VAS or ICC tags is only logged, and the state and args
            // stay as they are.
            fileAccess.writeToLog(enTraceLevel.LOG_ERR, "Unexpected TLD recieved in EF: " + tldField);
        }
    }

    /**
     * Returns an empty string for null input, so callers can set fields without null checks.
     * Otherwise the bytes are decoded as UTF-8, falling back to the platform default charset.
     */
    private String getDataString(byte[] data) {
        String s = "";
        try {
            if (null != data) {
                s = new String(data, "UTF-8");
            }
        } catch (UnsupportedEncodingException ex) {
            s = new String(data);
        }
        return s;
    }

    /**
     * Replays a transfer amount that was cached earlier, but only when one exists. The cache is
     * not cleared here.
     */
    private void triggerCachedTransferAmount() {
        if (getBaxi().getCachedTAArgs() != null) {
            getBaxi().transferAmount(getBaxi().getCachedTAArgs());
        }
    }
    
    /**
     * Casting method for the event dispatcher.
     * @return A BaxiEFEventDispatcher object.
     */
    @Override
    protected BaxiEFEventDispatcher getDispatcher() {
        // The cast holds because the constructor only accepts a BaxiEFEventDispatcher.
        return (BaxiEFEventDispatcher) eventDispatcher;
    }

    @Override
    protected BaxiEF getBaxi() {
        // The cast holds because the constructor only accepts a BaxiEF.
        return (BaxiEF) baxi;
    }

}
