package com.solralio.vim.internal.protocol.epas.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solralio.vim.internal.core.SettingsHolder;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.EpasMessageEnvelope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JSON converter which converts the top-level message objects to JSON format
 * and back. Since the message format separates the payload to a structure
 * matching the actual method call, the {@link EpasMessageEnvelope} serves
 * mostly to transport the actual payload.
 */
public class EpasMessageEnvelopeConverter {

    private static final Logger logger =
            LoggerFactory.getLogger(EpasMessageEnvelopeConverter.class);

    /**
     * Both patterns differ only in the zone letters. XXX writes an offset such as +01:00, or Z for
     * UTC.
     */
    private static final String DATE_FORMAT_PATTERN_REGULAR = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    private static final String DATE_FORMAT_PATTERN_ANDROID = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    /**
     * Each converter builds its own Gson instance in initGson, and nothing is shared between
     * instances.
     */
    private Gson gson;

    // If debug mode is on, crash upon read exception
    private final boolean forceCrashOnParsingErrors;

    /**
     * Private, so instances exist only inside the static methods, one per call. getConfig() is
     * assumed non-null whenever a SettingsHolder instance exists.
     */
    private EpasMessageEnvelopeConverter() {
        // A null SettingsHolder instance means no config is loaded yet, so parsing errors are then
        // logged and discarded rather than rethrown.
        forceCrashOnParsingErrors = SettingsHolder.getInstance() != null &&
                SettingsHolder.getInstance().getConfig().getDebugMode();
        initGson();
    }

    /**
     * Converts the {@link EpasSaleToPOIRequest} object
     * into a JSON string.
     *
     * @param request Object representing a request to be sent.
     * @return JSON-formatted request.
     */
    public static String convertRequestToJson(EpasSaleToPOIRequest request) {
        EpasMessageEnvelope message = new EpasMessageEnvelope(request);
        // Each call builds a fresh converter, so the debug flag and the platform date format are
        // read again on every conversion rather than cached.
        final EpasMessageEnvelopeConverter converter = new EpasMessageEnvelopeConverter();
        return converter.toText(message);
    }

    /**
     * Converts the {@link EpasSaleToPOIResponse} object
     * into a JSON string.
     *
     * @param response Object representing a response to be sent.
     * @return JSON-formatted response.
     */
    public static String convertResponseToJson(EpasSaleToPOIResponse response) {
        EpasMessageEnvelope message = new EpasMessageEnvelope(response);
        final EpasMessageEnvelopeConverter converter = new EpasMessageEnvelopeConverter();
        return converter.toText(message);
    }

    /**
     * Converts a {@link EpasMessageEnvelope} object
     * into its corresponding JSON message representation.
     *
     * @param messageObject Message object consumed by the JSON converter
     * @return JSON-formatted message
     */
    public static String convertEnvelopeToJson(EpasMessageEnvelope messageObject) {
        final EpasMessageEnvelopeConverter converter = new EpasMessageEnvelopeConverter();
        return converter.toText(messageObject);
    }

    /**
     * Parses the message text received as parameter into a
     * {@link EpasMessageEnvelope} object.
     * {@link EpasMessageEnvelope} is a high level message object which acts
     * as a container for top level JSON-formatted messages of type
     * request or response. Therefore, the inner message object must be accessed
     * from the returned {@link EpasMessageEnvelope} object by using the getter methods
     * corresponding to its type.
     *
     * @param jsonMessageText message text to be parsed
     * @return Java object representing a parsed JSON message
     * (SaleToPOIRequest or SaleToPOIResponse), or null if parsing failed
     */
    public static EpasMessageEnvelope convertJsonToEnvelope(String jsonMessageText) {
        // With debug mode off, callers must expect null for any unparseable text.
        final EpasMessageEnvelopeConverter converter = new EpasMessageEnvelopeConverter();
        return converter.toMessage(jsonMessageText);
    }

    /**
     * Converts the {@link EpasMessageEnvelope} to JSON format.
     *
     * @param message Message object to be converted.
     * @return Resulting JSON-formatted message.
     */
    private String toText(EpasMessageEnvelope message) {
        return gson.toJson(message);
    }

    /**
     * Parses the incoming message in JSON format, to a top level
     * object, representing either a request or a response.
     * The parsed message object is returned to the caller, which is
     * supposed to redirect the actual contents (the {@link EpasSaleToPOIRequest} or
     * {@link EpasSaleToPOIResponse}) to appropriate processing objects.
     *
     * @param messageStr message string in JSON format.
     * @return Java object of {@link EpasMessageEnvelope} type.
     */
    private EpasMessageEnvelope toMessage(String messageStr) {
        // Gson returns null without throwing when the text is null or empty. Such input therefore
        // also reaches the caller as null, with no log entry.
        try {
            // Any exception from Gson is caught here, not only syntax errors, so a date that does
            // not match the configured pattern also ends up in this handler.
            return gson.fromJson(messageStr, EpasMessageEnvelope.class);
        } catch (Exception e) {
            // The raw text is escaped before logging so that control bytes in a malformed message
            // do not corrupt the log output.
            final String errorMsg = "Failed to parse received message: " + ByteUtils.escapeNonPrintable(messageStr);
            logger.error(errorMsg, e);

            // Only unchecked exceptions can leave the try block, so Java's precise rethrow allows
            // throwing e without a throws clause.
            if (forceCrashOnParsingErrors) {
                // In debug mode the original exception propagates to the caller; otherwise callers
                // must handle a null return for unparseable input.
                throw e;
            } else {
                logger.warn("Discarding message");
                return null;
            }
        }
    }

    /**
     * Initializes the gson library according to the target
     * platform.
     * <p>
     * On Android with API level above 23, and on plain Java, the format
     * <p>
     * yyyy-MM-dd'T'HH:mm:ss.SSSXXX
     * <p>
     * is used. On Android with API level 18 to 23 the format
     * <p>
     * yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ
     * <p>
     * is used. For older Android versions, a custom data type adapter is
     * used to handle the dates.
     */
    private void initGson() {
        GsonBuilder builder = new GsonBuilder();
        // This platform check and the API lookup repeat on every conversion, because a converter
        // is built per call.
        if (isAndroid()) {
            int androidApiLevel = getAndroidApiLevel();

            // The order of these checks matters: levels 24 and up take the XXX pattern, 18 to 23
            // take the ZZZZZ pattern, and 17 or below fall through to the custom adapter.
            if (androidApiLevel > 23) {
                builder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
            }
            else if (androidApiLevel > 17) {
                builder.setDateFormat(DATE_FORMAT_PATTERN_ANDROID);
            } else {
                // Reaching this branch includes the case where the API level lookup failed and
                // returned 0, so an undetectable level is treated as an old Android release.
                builder.registerTypeAdapter(Date.class, new UtcDateTypeAdapter());
            }
        } else {
            // Plain Java SimpleDateFormat supports XXX, so no adapter is needed here.
            builder.setDateFormat(DATE_FORMAT_PATTERN_REGULAR);
        }
        gson = builder.create();
    }

    private boolean isAndroid() {
        try {
            // The presence of an Android framework class is used as the platform test; on a plain
            // JVM this class cannot be loaded.
            Class.forName("android.app.Activity");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    private int getAndroidApiLevel() {
        // Stays 0 if reflection fails, which initGson treats as the oldest platform.
        int apiLevel = 0;
        try {
            Class<?> buildClazz = Class.forName("android.os.Build$VERSION");
            // SDK_INT is a static field, hence getInt(null).
            apiLevel = buildClazz.getDeclaredField("SDK_INT").getInt(null);
        } catch (Exception e) {
            logger.error("Failed to find Android API level ", e);
        }
        return apiLevel;
    }
}
