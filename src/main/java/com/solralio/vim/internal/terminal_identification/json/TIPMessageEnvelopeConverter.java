package com.solralio.vim.internal.terminal_identification.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.core.SettingsHolder;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.TIPMessageEnvelope;
import com.solralio.vim.internal.terminal_identification.json.transport_objects.response.POIIdentificationResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for converting between passed object model and TIP JSON message.
 */

public class TIPMessageEnvelopeConverter {
    /**
     * Gson maps JSON keys to Java field names, so the capitalised field names in the transport
     * objects must match the TIP message keys exactly.
     */
    private static final Logger logger = LoggerFactory.getLogger(TIPMessageEnvelopeConverter.class);
    private Gson gson;
    /**
     * Read once per converter instance; a missing SettingsHolder counts as non-debug, so parse
     * errors are then swallowed instead of rethrown.
     */
    private final boolean forceCrashOnParsingErrors = SettingsHolder.getInstance() != null && SettingsHolder.getInstance().getConfig().getDebugMode();

    private TIPMessageEnvelopeConverter() {
        initGson();
    }

    /**
     * Convert TIP Response object model to JSON string
     * @param response TIP response
     * @return String representing TIP POIIdentificationResponse JSON message
     */
    public static String convertTIPResponseToJson(POIIdentificationResponse response) {
        // Only the response field is set, so Gson leaves the null request out and the JSON holds
        // just a "POIIdentificationResponse" object.
        TIPMessageEnvelope envelope = new TIPMessageEnvelope(response);
        // A fresh converter is built on every call, so a change to the debug setting takes effect
        // on the next message.
        return new TIPMessageEnvelopeConverter().toText(envelope);
    }

    /**
     * Convert TIP Message envelope object model to JSON string
     * @param envelope TIP message envelope
     * @return String representing received TIP envelope JSON message
     */
    public static String convertTIPEnvelopeToJson(TIPMessageEnvelope envelope) {
        return new TIPMessageEnvelopeConverter().toText(envelope);
    }

    /**
     * Convert JSON formated message to TIP Message envelope object model
     * @param msg JSON text string
     * @return TIPMessageEnvelope
     */
    public static TIPMessageEnvelope convertJsonToTIPEnvelope(String msg) {
        // Returns null when parsing fails outside debug mode, and Gson also yields null for empty
        // input, so callers must check for null.
        return new TIPMessageEnvelopeConverter().toEnvelope(msg);
    }

    /**
     * Prepares Gson engine
     */
    private void initGson() {
        gson = new GsonBuilder()
            .create();
    }

    /**
     * Converts passed raw data to TIP Message Envelope model
     * @param fromRawData JSON text of received message
     * @return TIPMessageEnvelope object
     */
    private TIPMessageEnvelope toEnvelope(final String fromRawData) {
        TIPMessageEnvelope envelope;

        try {
            envelope = gson.fromJson(fromRawData, TIPMessageEnvelope.class);
        } catch (Exception e) {
            // Non-printable characters are escaped so that raw control bytes in a bad message
            // cannot corrupt the log line.
            logger.error("Failed to parse received message: " + ByteUtils.escapeNonPrintable(fromRawData), e);
            if (forceCrashOnParsingErrors) {
                // In debug mode the parse exception reaches the caller so malformed messages are
                // noticed rather than silently dropped.
                throw e;
            } else {
                logger.warn("Discarding message");
                envelope = null;
            }
        }
        return envelope;
    }

    /**
     * Converts passed TIPMessageEnvelope object to transport format
     *
     * @param envelope TIPMessageEnvelope object
     * @return String with TIP Message
     */
    private String toText(TIPMessageEnvelope envelope) {
        return gson.toJson(envelope);
    }
}
