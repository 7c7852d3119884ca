package eu.quamera.baxi.ef;

import android.content.Context;

import eu.quamera.baxi.client.BaxiCtrl;
import eu.quamera.baxi.client.SendTldArgs;
import eu.quamera.baxi.client.TransferAmountArgs;
import eu.quamera.baxi.client.TransferCardDataArgs;
import eu.quamera.baxi.protocols.dfs13.TLDParser;
import eu.quamera.baxi.util.EventListenerList;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * BaxiCtrl with the EF functionality: with CardInfoAll on, a card inserted in idle makes BAXI
 * fetch the card data and customer data from the terminal (OnCardInfoAll) before a transfer
 * amount given meanwhile is run.
 */
public class BaxiEF extends BaxiCtrl {

    /**
     * A byte holding the character '2'. Widened to int it is 50, and that is the value
     * setTrackType receives.
     */
    private static final byte TRACK_TYPE_TRACK2 = '2';

    /** Issuers whose cards ask for customer info; empty means every issuer. */
    final Set<Integer> cgiIssuerIDSet = new HashSet<Integer>();

    private EFState state = EFState.IDLE;
    private CardInfoAllArgs ciaArgs;
    private TransferAmountArgs cachedTAArgs;

    public BaxiEF(Context context) {
        super(context);
        // Replaced before open(), which casts eventDispatcher to BaxiEFEventDispatcher. Card
        // events reach only this dispatcher.
        eventDispatcher = new BaxiEFEventDispatcher(new EventListenerList());
    }

    @Override
    public int open() {
        // Must run before the listener is built, since its constructor takes fileAccessBaxiCtrl
        // and _msgQueueMap.
        allocateBasicInternalResources();
        // Only set when none exists, so a listener set before open() is kept.
        if (getBaxiCtrlMsgListener() == null) {
            setBaxiCtrlMsgListener(new BaxiEFMsgListener(fileAccessBaxiCtrl, _msgQueueMap, (BaxiEFEventDispatcher) eventDispatcher, this));
        }
        return super.open();
    }

    /**
     * While card data is collected the transfer is kept and run once the data is complete.
     */
    @Override
    public int transferAmount(TransferAmountArgs transferArgs) {
        // Check and cache under one lock, so a switch to EFDATA cannot fall between them. The call
        // to super runs outside the lock.
        synchronized (this) {
            if (state == EFState.EFDATA) {
                cachedTAArgs = transferArgs;
                // 1 here means the amount was cached, not sent. A later call while still in EFDATA
                // replaces it.
                return 1;
            }
            // Outside EFDATA an earlier cached amount is dropped, so it cannot run after this one.
            cachedTAArgs = null;
        }
        return super.transferAmount(transferArgs);
    }

    synchronized EFState getState() {
        return state;
    }

    synchronized void setState(EFState state) {
        this.state = state;
    }

    CardInfoAllArgs getCIAArgs() {
        return ciaArgs;
    }

    synchronized TransferAmountArgs getCachedTAArgs() {
        return cachedTAArgs;
    }

    /**
     * Fresh args for each card. Setting EFDATA makes transferAmount start caching.
     */
    void createCardInfoAllArgs() {
        ciaArgs = new CardInfoAllArgs(this);
        setState(EFState.EFDATA);
    }

    /**
     * Leaves the state unchanged; callers set it separately.
     */
    synchronized void clearEFCache() {
        ciaArgs = null;
        cachedTAArgs = null;
    }

    void sendCardInfoAllTags() {
        requestTags(TLDTag.ICC, TLDTag.PAN, TLDTag.IssuerId, TLDTag.CountryCode, TLDTag.CardRestrictions,
                TLDTag.CardFee, TLDTag.Track2, TLDTag.TCC, TLDTag.BankAgent);
    }

    void sendCustomerInfo() {
        requestTags(TLDTag.VAS, TLDTag.PspVasId, TLDTag.PspCommand, TLDTag.CustomerID, TLDTag.StatusCode,
                TLDTag.InformationField1, TLDTag.InformationField2, TLDTag.CardValidation);
    }

    /**
     * Does nothing unless track 2 is present and non-empty.
     */
    void sendTransferCardData() {
        if (ciaArgs != null && ciaArgs.getTrack2() != null && !ciaArgs.getTrack2().isEmpty()) {
            TransferCardDataArgs args = new TransferCardDataArgs();
            args.setTrackType(TRACK_TYPE_TRACK2);
            args.setTrackData(ciaArgs.getTrack2());
            transferCardData(args);
        }
    }

    /**
     * A TLD request naming each wanted tag with an empty value.
     */
    private void requestTags(byte[]... tags) {
        // Each tag is followed by the three bytes "000"; tags II and PA give "II000PA000".
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        for (byte[] tag : tags) {
            request.write(tag, 0, tag.length);
            request.write('0');
            request.write('0');
            request.write('0');
        }
        SendTldArgs args = new SendTldArgs();
        // sendTLD takes the type as a string, so the enum constant's name is sent.
        args.setTldType(TLDParser.enType.TLD_REQUEST.name());
        args.setTldField(request.toByteArray());
        sendTLD(args);
    }

    // the listener of this package calls these protected methods of BaxiCtrl
    @Override
    protected void ctrlError(int ferror) {
        super.ctrlError(ferror);
    }

    @Override
    protected void setTerminalType(String terminalType) {
        super.setTerminalType(terminalType);
    }

    @Override
    protected void setTerminalDeviceDataTLD(byte[] terminalDeviceData) {
        super.setTerminalDeviceDataTLD(terminalDeviceData);
    }

    @Override
    protected int sendPendingPrintJsonMsg() {
        return super.sendPendingPrintJsonMsg();
    }

    @Override
    protected void cleanUpJsonMessagesToSendList() {
        super.cleanUpJsonMessagesToSendList();
    }
}
