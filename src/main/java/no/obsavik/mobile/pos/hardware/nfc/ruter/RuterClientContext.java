/*
 * Supplies fixed client settings to the NOD client: identifiers and media types stored in the
 * context map, a client ID chosen by environment mode, a capability list and a user agent. A
 * single instance is built lazily. Its getters feed the Authorization, capabilities and User-Agent
 * headers that OkHttpNodNetworkClient builds.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.network.EnvironmentMode;

import org.obnelin.nod.client.Capabilities;
import org.obnelin.nod.client.Capability;
import org.obnelin.nod.client.ClientContext;

public class RuterClientContext extends ClientContext {
    private static RuterClientContext instance = null;

    private RuterClientContext() {
        // These map entries are stored once and do not vary with the environment mode.
        put(KEY_SERVICEPROVIDER_ID, 3l);
        put(KEY_NETWORK, 578000l);
        put(KEY_DEVICE_ID, "123".getBytes(StandardCharsets.UTF_8));
        put(KEY_QR_SIZE, 200l);
        put(KEY_LOCATION, 227l);
        put(KEY_ANIMATION_TYPE, "application/vnd.io.dailyanim-meta");
        put(KEY_QR_TYPE, "application/vnd.io.independentcontract-asn1");
    }

    public static RuterClientContext getInstance() {
        if (instance == null)
            instance = new RuterClientContext();
        return instance;
    }

    @Override
    public String getClientID() {
        // Read on every request, so a mode change takes effect on the next call.
        return ObsavikPOSApplication.mode == EnvironmentMode.TEST ? "TEST_CLIENT_ID" : "PROD_CLIENT_ID";
    }

    @Override
    public String getPassword() {
        return ObsavikPOSApplication.mode == EnvironmentMode.TEST ? "" : "";
    }

    @Override
    public Capabilities getCapabilities() {
        // A new list and Capabilities object are built on each call, and the capabilities header
        // sends their toString form.
        List<Capability> caps = new ArrayList<>();

        caps.add(Capability.C7_ULTRALIGHT);
        caps.add(Capability.C8_PAPER);
        caps.add(Capability.C9_MOBILE_BARCODE);
        caps.add(Capability.C14_KEEPALIVE);
        caps.add(Capability.C16_DESFIRE_APDU);
        caps.add(Capability.C18_SCREEN1);
        caps.add(Capability.C22_LED_RED);
        caps.add(Capability.C23_LED_GREEN);
        caps.add(Capability.C24_LED_YELLOW);
        caps.add(Capability.C25_PARALLEL_EXECUTION);
        caps.add(Capability.C26_BUZZER);
        caps.add(Capability.C27_MESSAGE);
        caps.add(Capability.C30_IMAGECONTENTS);
        caps.add(Capability.C31_INSPECTMEDIUM);
        caps.add(Capability.C32_INDEPENDENTIMAGE);
        caps.add(Capability.C33_RAWIMAGE);
        caps.add(Capability.C34_DESFIRE_APDU_CLIENT_AF);
        caps.add(Capability.C35_DESFIRE_BLACKLIST_CARDID); // ban specific desfire uids

        Capability[] array = caps.toArray(new Capability[0]);
        return new Capabilities(array);
    }

    @Override
    public String getUserAgent() {
        // User agent should be in form name/version
        return "APOS/1.1.33";
    }
}
