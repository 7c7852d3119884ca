/*
 * Holds one deferred callback: an ActionType, the target app, two client callbacks and the call's
 * arguments, which invoke() later dispatches to a single method. Notifications, printing and
 * display go to IClientApp; DCC, signature, voice referral, payment code, VAT and parameter
 * download prompts go to the display callback; loyalty requests go to the misc callback. Arguments
 * are read by position and cast, so whoever builds an Action must pass them in the exact order and
 * types that its branch expects.
 */
package se.galdavel.epas.utils;

import java.util.Arrays;
import java.util.List;

import se.galdavel.epas.connections.classes.ReceiptData;
import se.galdavel.epas.connections.interfaces.IEpasClientDisplayCallback;
import se.galdavel.epas.connections.interfaces.IEpasClientMiscCallback;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.IClientApp;

public class Action {

    private Utils.ActionType mActionType;
    private IClientApp mApp;
    private IEpasClientDisplayCallback mEpasClientDisplayCallback;
    private IEpasClientMiscCallback mEpasClientMiscCallback;
    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array; with no params every
     * branch fails on get(0) with IndexOutOfBoundsException.
     */
    private List<Object> parameters = null; // Note: The parameters are identical to the parameters of the desired method invocation

    public Action(Utils.ActionType actionType, IClientApp app,
                  IEpasClientDisplayCallback epasClientDisplayCallback,
                  IEpasClientMiscCallback epasClientMiscCallback,  Object... params) {
        mActionType = actionType;
        parameters = Arrays.asList(params);
        mApp = app;
        mEpasClientDisplayCallback = epasClientDisplayCallback;
        mEpasClientMiscCallback = epasClientMiscCallback;
    }

    public void invoke() {
        // All three targets must be non-null even when the branch uses only one of them; otherwise
        // invoke does nothing.
        if (mApp == null || mEpasClientDisplayCallback == null || mEpasClientMiscCallback == null) {
            return;
        }

        switch (mActionType) {
            case RAW_MESSAGE_HANDLER:
                mApp.EpasMessageReceiver((String) parameters.get(0));
                break;
            case BUSY_STATUS:
                // A wrong type throws ClassCastException, and a null here fails when unboxed to
                // boolean.
                mApp.BusyStatusNotification((Boolean) parameters.get(0));
                break;
            case LINK_STATUS:
                mApp.LinkStatusNotification((Boolean) parameters.get(0));
                break;
            case CARD_ACCEPTED:
                mApp.CardAcceptedNotification((ApiDefinitions.CardAcceptedEventArgs) parameters.get(0));
                break;
            case CARD_STATUS:
                mApp.CardActionNotification((Boolean) parameters.get(0));
                break;
            case PRINT_RECEIPT:
                mApp.PrintReceipt((ReceiptData)parameters.get(0));
                break;
            case PRINT_REPORT:
                mApp.PrintReport((String) parameters.get(0));
                break;
            case CHECK_DCC_ORIGINAL_PURCHASE:
                mEpasClientDisplayCallback.checkDccOriginalPurchase((String) parameters.get(0));
                break;
            case DISPLAY:
                mApp.Display((String) parameters.get(0));
                break;
            case CHECK_SIGNATURE:
                mEpasClientDisplayCallback.checkSignature((String) parameters.get(0));
                break;
            case DO_VOICE_REFERRAL:
                // Needs two arguments, a String then an Integer, e.g. params ("text", 3) passes 3
                // from get(1).
                mEpasClientDisplayCallback.doVoiceReferral((String) parameters.get(0), (Integer)parameters.get(1));
                break;
            case GET_PAYMENT_CODE:
                mEpasClientDisplayCallback.getPaymentCode((String)parameters.get(0));
                break;
            case GET_VAT_AMOUNT:
                mEpasClientDisplayCallback.getVatAmount((String) parameters.get(0), (Integer)parameters.get(1));
                break;
            case CHECK_PARAMETER_DOWNLOAD:
                mEpasClientDisplayCallback.checkParameterDownload((String) parameters.get(0));
                break;
            case HANDLE_LOYALTY_REQUEST:
                mEpasClientMiscCallback.handleLoyaltyRequest((EpasMessage) parameters.get(0));
                break;

            // Any ActionType without a case here is ignored.
            default:
                break;
        }
    }
}
