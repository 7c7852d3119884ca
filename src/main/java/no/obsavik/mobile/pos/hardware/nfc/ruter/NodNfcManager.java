/*
 * Owns the single NODClient that reads and writes travel cards through the remote NOD server. init
 * must run first: it builds the client and then opens the USB device on the AcrReaderHandler
 * singleton, and every card operation dereferences that client. Reads and writes all go through
 * pickupOrderGroup. It installs the given APDU processor and a contents listener on the shared
 * client, runs the server pickup, and waits for callback threads before returning what the
 * listener captured.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

import android.hardware.usb.UsbDevice;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.EnvironmentMode;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.listener.APDUListener;

public class NodNfcManager {

    private static NodNfcManager instance = null;

    private NODClient nodClient = null;

    private String cardContent = null;

    private NodNfcManager() {
    }

    public static NodNfcManager getInstance() {
        if (instance == null) {
            instance = new NodNfcManager();
        }
        return instance;
    }

    public void init(UsbDevice device) {
        nodClient = createNodClient();
        AcrReaderHandler.getInstance().open(device);
    }

    private NODClient createNodClient() {
        nodClient = new NODClient(RuterClientContext.getInstance());
        // The server URL comes from the NOD_SERVER_URL parameter, with a default chosen by whether
        // the app runs in TEST mode.
        nodClient.setNodServerUrl(DbAPI.Parameters.getString("NOD_SERVER_URL", ObsavikPOSApplication.mode == EnvironmentMode.TEST ? "https://api.staging.obnelin.io/nod" : "https://api.obnelin.io/nod"));
        // Set listener for performing HTTP communication with NOD server
        nodClient.setHTTPListener(new OkHttpNodNetworkClient());
        return nodClient;
    }


    private String pickupOrderGroup(String originMediaOrderGroup, APDUListener apduListener) throws NODClientException {
        // A one-slot array lets the lambda store the result; it stays null if the server never
        // reports media contents.
        String[] response = { null };

        // Listeners are replaced on each call to the shared client, so two operations must not
        // overlap.
        nodClient.setAPDUListener((apduListener));
        nodClient.setMediaContentsListener((mediaContents, nodClient) ->
        {
            response[0] = mediaContents;
        });

        // Buzzer, LED and message callbacks are installed as empty handlers, so those requests
        // have no effect.
        nodClient.setBuzzerListener((flag, length, wait, count, nodClient) ->
        {
        });
        nodClient.setLedListener((op, color, duration, count, nodClient) ->
        {

        });
        nodClient.setMessageListener((logo, text1, text2, messages, nodClient) ->
        {
        });
        // this is the part involving the remote NOD server, waits until done
        nodClient.pickupWithGroup((originMediaOrderGroup));
        // block until all parallel threads, handling callbacks from server, are completed
        nodClient.joinParallelThreads();
        return response[0];
    }

    public String readUltralightCardContents(APDUListener transmitListener) throws NODClientException {
        // Reads pick up a fixed group for each card kind, while writeCardContents passes the
        // caller's group id instead.
        String mediaOrderGroup = "staticULIndependentImg";
        return pickupOrderGroup(mediaOrderGroup, transmitListener);
    }

    public String readDesfireCardContents(APDUListener transmitListener) throws NODClientException {
        String mediaOrderGroup = "staticDesfireIndependentImg";
        return pickupOrderGroup(mediaOrderGroup, transmitListener);
    }

    public String writeCardContents(String mediaOrderGroup, APDUListener transmitListener) throws NODClientException {
        return pickupOrderGroup(mediaOrderGroup, transmitListener);
    }

}
