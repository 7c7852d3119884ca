package no.ralvebex.paypoint;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.UnmappableCharacterException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Communications interface
 */
final class ComProtocol implements Runnable {

    private boolean lastWasTransaction;
    private boolean reportSendErrors;
    private boolean resending;
    private OutboundEvent pendingEvent;
    private String baxNumber;
    private int offlineState;
    private int adminCode;
    private InetSocketAddress address;
    private TimerTask activityTimer;
    private TimerTask responseTimer;
    private String version;
    private String printBuffer;
    private String extraInfo1;
    private String extraInfo2;
    private String extraInfo3;
    private PortHandler portHandler;
    private String receiptNumber;
    private String ecrTransactionId;
    private String extraInfo4;
    private String transactionData;
    private String additionalData;
    private byte[] tokenData;
    private byte[] vasData;
    private byte[] printData;
    private byte[] vasId;
    private byte[] vasName;
    private int vasCommand;
    private int vasFlags;
    private int vasDataType;
    private byte[] vasPayload;
    private PortSettings portSettings;
    private Thread thread;
    private int receiveLength;
    private int readLength;
    private int retryCount;
    private int sendState;
    private long localModeTime;
    private long cardInfoTime;
    private long manualCardTime;
    private int language;
    private boolean initialised;
    private boolean bankMode;
    private boolean cancelSent;
    private boolean confirmSent;
    private boolean awaitingResponse;
    private boolean completeResult;
    private int receiveState = 5;
    private int protocol = 1;
    private byte lrc = 0;
    private boolean dleReceived = false;
    private boolean running = false;
    private boolean extendedTestMessage = false;
    private int ackTimeout = 1;
    private int reinitAttempts = 6;
    private boolean keepHostConnection = false;
    private boolean useBaxNumber = false;
    private byte[] receiveBuffer = new byte[9000];
    private byte[] lastSent = null;
    private byte[] messageBuffer = new byte[4000];
    private byte[] versionBytes = {50, 48};
    private byte[] readBuffer = new byte[9000];
    private byte[] ecrId = new byte[4];
    private byte[] cashierId = new byte[6];
    private ILogger logger = null;
    private Timer timer = new Timer();
    private HostCommunicator listener = null;
    private final List<OutboundEvent> eventQueue = new LinkedList<OutboundEvent>();
    private Charset charset = Charset.forName("ISO-8859-1");
    private CharsetDecoder decoder = charset.newDecoder();
    private CharsetEncoder encoder = charset.newEncoder();
    private PayPoint payPoint;

    public ComProtocol(PayPoint point) {
        reset();
        payPoint = point;
    }

    /**
     * Add an event to the queue handled by the protocol thread.
     */
    final void addEvent(OutboundEvent event) {
        synchronized (eventQueue) {
            eventQueue.add(event);
            eventQueue.notify();
        }
    }

    /**
     * Wait for and remove the next queued event.
     */
    private OutboundEvent nextEvent() {
        synchronized (eventQueue) {
            while (eventQueue.isEmpty()) {
                try {
                    log(1, "Waiting for event", null);
                    eventQueue.wait();
                } catch (Exception e) {
                    log(4, "Timeout error", e);
                }
            }
            return eventQueue.remove(0);
        }
    }

    /**
     * Start the response timer (type 1) or the activity timer (type 2).
     */
    private void startTimer(int type, long delay) {
        try {
            if (type == 1) {
                cancelTimer(1);
                responseTimer = new TimerTask() {
                    @Override
                    public final void run() {
                        ComProtocol.this.addEvent(new OutboundEvent(this, 8));
                    }
                };
                timer.schedule(responseTimer, delay);
            } else if (type == 2) {
                cancelTimer(2);
                activityTimer = new TimerTask() {
                    @Override
                    public final void run() {
                        ComProtocol.this.addEvent(new OutboundEvent(this, 7));
                    }
                };
                timer.schedule(activityTimer, delay);
            } else {
                log(4, "Start on unknown timer type: " + type, null);
            }
        } catch (Exception e) {
            log(4, "Error starting timer " + type, e);
        }
    }

    /**
     * Cancel the response timer (type 1) or the activity timer (type 2).
     */
    private void cancelTimer(int type) {
        if (type == 1) {
            TimerTask task = responseTimer;
            if (task != null) {
                task.cancel();
            }
        } else if (type == 2) {
            TimerTask task = activityTimer;
            if (task != null) {
                task.cancel();
            }
        } else {
            log(4, "Cancel on unknown timer type: " + type, null);
        }
        timer.purge();
    }

    private void resetReceiveState() {
        receiveState = 5;
        dleReceived = false;
        receiveLength = 0;
    }

    private void resetEcrId() {
        Arrays.fill(ecrId, (byte) 48);
    }

    private void resetCashierId() {
        Arrays.fill(cashierId, (byte) 48);
    }

    /**
     * Reset all status variables.
     */
    private void reset() {
        baxNumber = null;
        lrc = 0;
        initialised = false;
        pendingEvent = null;
        setBankMode(false);
        localModeTime -= 1000L;
        cardInfoTime = System.currentTimeMillis() - 1000L;
        manualCardTime = System.currentTimeMillis() - 1000L;
        awaitingResponse = false;
        cancelSent = false;
        confirmSent = false;
        initMessageBuffer();
        resending = false;
        lastSent = null;
        completeResult = true;
        reportSendErrors = false;
        sendState = 0;
        retryCount = 0;
        lastWasTransaction = false;
        address = null;
        transactionData = null;
        additionalData = null;
        tokenData = null;
        vasData = null;
        printData = null;
        resetReceiveState();
        resetEcrId();
        resetCashierId();
        receiptNumber = null;
        ecrTransactionId = null;
        language = 0;
        printBuffer = null;
        extraInfo1 = null;
        extraInfo2 = null;
        extraInfo3 = null;
        extraInfo4 = null;
        adminCode = 0;
        offlineState = 0;
    }

    final void setListener(HostCommunicator listener) {
        this.listener = listener;
    }

    final void setLogger(ILogger logger) {
        this.logger = logger;
    }

    /**
     * Format a message for logging, printable characters as they are and the
     * rest as hex, with the card number before the expiry text masked.
     */
    private static String formatForLog(byte[] data, int length) {
        String text = "";
        for (int i = 0; i < 5000 && i < length; i++) {
            char ch = (char) (data[i] & 0xff);
            if (ch >= ' ' && ch <= '~') {
                text = text.concat(String.valueOf(ch));
            } else {
                String escaped = text.concat("<");
                if (ch < '\u0010') {
                    escaped = escaped.concat("0");
                }
                text = escaped.concat(Integer.toHexString(ch) + ">");
            }
        }
        int index;
        if (data[0] != 66 || (index = text.indexOf("GYLDIG")) == -1) {
            index = text.indexOf("EXPIRY");
            if (index == -1) {
                index = text.indexOf("GILTIG");
                if (index == -1) {
                    return text;
                }
            }
        }
        index -= 4;
        int start = index;
        while (text.charAt(start - 1) != '>' && start - 1 > 0) {
            start--;
        }
        if (start > 0 && index > 0 && index < text.length() && start < index) {
            String masked = text.substring(0, start + 1);
            for (int i = 0; i < index - start; i++) {
                masked = masked + "#";
            }
            text = masked + text.substring(index, text.length());
        }
        return text;
    }

    /**
     * Log a message: 1 debug, 2 info, 3 warning, 4 error.
     */
    final synchronized void log(int level, Object message, Throwable e) {
        ILogger current = logger;
        if (current == null) {
            return;
        }
        if (level == 1) {
            if (current.isDebugEnabled()) {
                if (e != null) {
                    logger.debug(message, e);
                    return;
                }
                logger.debug(message);
            }
        } else if (level == 2) {
            if (e != null) {
                current.info(message, e);
                return;
            }
            current.info(message);
        } else if (level == 3) {
            if (e != null) {
                current.warn(message, e);
                return;
            }
            current.warn(message);
        } else if (level == 4) {
            if (e != null) {
                current.error(message, e);
                return;
            }
            current.error(message);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Write an amount as 11 zero-padded digits, with a leading minus if negative.
     */
    private void writeAmount(byte[] buffer, int offset, int amount) {
        boolean negative = amount < 0;
        byte[] digits = String.valueOf(negative ? -amount : amount).getBytes(charset);
        int src = digits.length - 1;
        for (int pos = 10; pos >= 0; pos--, src--) {
            buffer[pos + offset] = src < 0 ? (byte) 48 : digits[src];
        }
        if (negative) {
            buffer[offset] = 45;
        }
    }

    /**
     * Write the message length as 4 zero-padded digits.
     */
    private void writeLength(byte[] buffer, int offset, int value) {
        byte[] digits = String.valueOf(value).getBytes(charset);
        int src = digits.length - 1;
        for (int pos = 3; pos >= 0; pos--, src--) {
            buffer[pos + offset] = src < 0 ? (byte) 48 : digits[src];
        }
    }

    /**
     * Fill the message buffer with the default header including cashier and ECR id.
     */
    private void initMessageBuffer() {
        byte[] buffer = messageBuffer;
        System.arraycopy(new byte[]{0, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
                48, 48, 48, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0}, 0, buffer, 0, 62);
        System.arraycopy(cashierId, 0, buffer, 11, cashierId.length);
        System.arraycopy(ecrId, 0, buffer, 17, ecrId.length);
    }

    /**
     * Build the 51 byte test message.
     */
    private void buildTestMessage(byte[] buffer) {
        byte[] template = {97, 112, 97, 121, 112, 111, 105, 110, 116, 74, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
                32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 50, 48, 51, 51,
                50, 49, 32, 32};
        byte[] versionData = version.getBytes(charset);
        byte[] libraryVersion = PayPoint.readVersion().getBytes(charset);
        System.arraycopy(template, 0, buffer, 0, 51);
        System.arraycopy(libraryVersion, 0, buffer, 11, Math.min(6, libraryVersion.length));
        System.arraycopy(versionData, 0, buffer, 17, 6);
        buffer[43] = versionBytes[0];
        buffer[44] = versionBytes[1];
        if (extendedTestMessage && protocol != 2) {
            buffer[47] = 66;
        }
        if (protocol != 2) {
            buffer[49] = 33;
            buffer[50] = 49;
        }
    }

    private void showStatus(String text) {
        payPoint.dispatchStatusEvent(1, text);
    }

    /**
     * Report a local error result to the application and return to local mode.
     */
    private void reportLocalError(int code) {
        int lang = language;
        String text;
        if (lang == 0) {
            text = "Brudd med terminal";
        } else if (lang == 4) {
            text = "Avbrott mot terminal";
        } else {
            text = "No contact with term";
        }
        String separator = lang == 0 ? ".\nFeil:" : lang == 4 ? ".\nFel:" : ".\nError:";
        String message;
        switch (code) {
            case 1:
                message = (lang == 0 ? "Kommunikasjon ikke initialisert.\nFeil:"
                        : lang == 4 ? "Kommunikation inte initierad.\nFel:" : "Communication not initialised.\nError:")
                        + code;
                break;
            case 2:
                message = (lang == 0 ? "Brudd med betalingsterminal.\nFeil:"
                        : lang == 4 ? "Avbrott mot betalningsterminal.\nFel:"
                        : "No contact with payment terminal.\nError:") + code;
                break;
            case 3:
                message = (lang == 0 ? "Brudd med terminal\nSending feilet.\nFeil:"
                        : lang == 4 ? "Avbrott mot terminal\nS\u00e4ndning misslyckades.\nFel:"
                        : "No contact with terminal\nSending failed.\nError:") + code;
                break;
            case 4:
                message = (lang == 0 ? "Feil i melding.\nFeil:"
                        : lang == 4 ? "Fel i meddelande.\nFel:" : "Error in message.\nError:") + code;
                break;
            case 5:
                if (lang == 0) {
                    text = "Terminal opptatt";
                } else if (lang == 4) {
                    text = "Terminal upptagen";
                } else {
                    text = "Terminal busy";
                }
                message = text + separator + code;
                break;
            case 6:
                if (lang == 0) {
                    text = "Feil med kassekabel";
                } else if (lang == 4) {
                    text = "Fel med kassakabel";
                } else {
                    text = "ECR cable error";
                }
                message = text + separator + code;
                break;
            default:
                if (lang == 0) {
                    text = "Teknisk feil";
                } else if (lang == 4) {
                    text = "Tekniskt fel";
                } else {
                    text = "Technical error";
                }
                message = text + ":" + code;
                break;
        }
        cancelTimer(2);
        cancelSent = false;
        confirmSent = false;
        log(3, "Local resp:" + message, null);
        showStatus(text);
        sleep(1000L);
        completeResult = true;
        log(1, "Local mode (e)", null);
        setBankMode(false);
        payPoint.dispatchResultEvent((byte) 33, (byte) 48, message, "!07;" + code + ";", false, "", "", "", "", charset);
        printBuffer = null;
        offlineState = 0;
        HostCommunicator current = listener;
        if (current != null && protocol == 3) {
            current.requestDisconnect();
        }
    }

    /**
     * Send a message to the terminal, via ethernet or the serial port.
     */
    private void sendMessage(byte[] data, int length, boolean reportErrors) {
        if (protocol == 3) {
            int size = length + 3 + 1;
            byte[] frame = new byte[size + 2];
            boolean loggable = data[0] != 82;
            frame[0] = (byte) (size >> 8 & 0xff);
            frame[1] = (byte) (size & 0xff);
            frame[2] = 69;
            frame[3] = 67;
            frame[4] = 82;
            System.arraycopy(data, 0, frame, 5, length);
            frame[length + 5] = 59;
            log(1, "Sending msg (" + length + "): " + (loggable ? formatForLog(data, length) : "(Card data not logged)"),
                    null);
            HostCommunicator current = listener;
            if (current != null) {
                current.configure((byte) 0, address, 60, (byte) 89, frame);
            }
            if (data[0] == 81) {
                lastWasTransaction = true;
            }
        } else {
            sendSerial(data, length, reportErrors);
        }
        cancelTimer(2);
        if (bankMode) {
            startTimer(2, 60000L);
        }
    }

    /**
     * Frame a message with STX/ETX, escaping and checksum, and write it to the serial port.
     */
    private void sendSerial(byte[] data, int length, boolean reportErrors) {
        byte[] frame = new byte[9000];
        boolean loggable = data[0] != 82;
        if (!initialised) {
            if (reportErrors) {
                reportLocalError(1);
            }
            return;
        }
        byte checksum;
        int pos;
        if (protocol == 2) {
            checksum = 19;
            frame[0] = 16;
            pos = 1;
        } else {
            pos = 0;
            checksum = 3;
        }
        frame[pos++] = 2;
        for (int i = 0; i < length && pos < 8997; i++) {
            byte value = data[i];
            checksum ^= value;
            if (protocol == 2) {
                if (value == 16) {
                    frame[pos++] = 16;
                }
            } else if ((char) (value & 0xff) <= '\u0003') {
                frame[pos++] = 1;
                value |= 4;
            }
            frame[pos++] = value;
        }
        int total;
        if (protocol == 2) {
            frame[pos++] = 16;
            frame[pos++] = 3;
            frame[pos++] = checksum;
            total = pos;
        } else {
            byte last = (byte) (checksum ^ 2);
            if ((char) (last & 0xff) <= '\u0003') {
                frame[pos++] = 1;
                last |= 4;
            }
            frame[pos++] = last;
            frame[pos++] = 3;
            total = pos;
        }
        log(1, "Sending msg (" + total + "): " + (loggable ? formatForLog(frame, total) : "(Card data not logged)"),
                null);
        if (portHandler.write(frame, total)) {
            reportSendErrors = reportErrors;
            sendState = 1;
            if (data[0] == 81) {
                lastWasTransaction = true;
            }
        } else if (reportErrors) {
            reportLocalError(2);
        }
    }

    /**
     * Handle a complete message received from the terminal.
     */
    private void handleMessage() {
        byte[] data = receiveBuffer;
        int type = data[0] & 0xff;
        if (type != 113 && (type != 73 || (data[1] & 0xff) != 51 || (data[2] & 0xff) != 48)) {
            log(1, "Received msg (" + receiveLength + "): " + formatForLog(receiveBuffer, receiveLength), null);
        }
        boolean allowedInLocalMode;
        if (type == 73 && (data[1] & 0xff) == 51 && ((data[2] & 0xff) == 48 || (data[2] & 0xff) == 50)) {
            allowedInLocalMode = true;
        } else {
            allowedInLocalMode = type == 91;
        }
        if (!bankMode && type != 113 && type != 116 && type != 65 && !allowedInLocalMode) {
            log(2, "Returning, not in bank mode: " + String.format("0x%02X", Byte.valueOf(receiveBuffer[0])), null);
            return;
        }
        cancelTimer(2);
        if (bankMode) {
            startTimer(2, 60000L);
        }
        boolean keepConnection = false;
        boolean sendAck = false;
        boolean sendTestMessage = false;
        switch (type) {
            case 73: {
                int group = data[1] & 0xff;
                int sub = data[2] & 0xff;
                if (receiveLength <= 11) {
                    log(3, "Received data not treated (length: " + receiveLength + "): " + group + " " + sub, null);
                    return;
                }
                String text = new String(data, 11, receiveLength - 11);
                if (group == 48 && sub == 49) {
                    if (extraInfo1 == null) {
                        extraInfo1 = new String();
                    }
                    extraInfo1 = extraInfo1.concat(text);
                } else if (group == 48 && sub >= 50 && sub <= 53) {
                    if (extraInfo2 == null) {
                        extraInfo2 = new String();
                    }
                    extraInfo2 = extraInfo2.concat(text);
                } else if (group == 51 && sub == 48) {
                    payPoint.dispatchStatusEvent(2, text);
                    cardInfoTime = System.currentTimeMillis();
                } else if (group == 51 && sub == 49) {
                    if (extraInfo4 == null) {
                        extraInfo4 = new String();
                    }
                    extraInfo4 = extraInfo4.concat(text);
                } else if (group == 51 && sub == 50) {
                    payPoint.dispatchStatusEvent(3, text.substring(0, 1));
                    if (text.length() > 1) {
                        sleep(10L);
                        payPoint.dispatchStatusEvent(1, text.substring(1));
                    }
                } else if (group == 51 && sub == 51) {
                    if (receiveBuffer[11] == 49) {
                        offlineState = 2;
                    }
                } else if (group == 52 && sub == 5) {
                    if (extraInfo3 == null) {
                        extraInfo3 = new String();
                    }
                    extraInfo3 = extraInfo3.concat(text);
                } else {
                    log(3, "Received data not known (length: " + receiveLength + "): " + group + " " + sub, null);
                }
                sendAck = true;
                break;
            }
            case 82:
                sendAck = true;
                break;
            case 91:
                break;
            case 96:
                sendTestMessage = true;
                sendAck = true;
                break;
            case 98:
                break;
            case 113: {
                if (protocol == 3) {
                    log(4, "Msg 0x71 not allowed for prot via ethernet", null);
                } else if (listener != null) {
                    InetSocketAddress hostAddress;
                    try {
                        byte[] ip = Arrays.copyOfRange(receiveBuffer, 2, 6);
                        int port = (receiveBuffer[7] & 0xff) + ((receiveBuffer[6] & 0xff) << 8);
                        hostAddress = new InetSocketAddress(InetAddress.getByAddress(ip), port);
                    } catch (Exception e) {
                        log(4, "Error in IP address from terminal:", e);
                        hostAddress = null;
                    }
                    byte[] payload = Arrays.copyOfRange(receiveBuffer, 10, receiveLength);
                    listener.configure(receiveBuffer[1], hostAddress, receiveBuffer[8], receiveBuffer[9], payload);
                }
                if (offlineState == 2) {
                    offlineState = 0;
                }
                break;
            }
            case 116: {
                if (protocol == 3) {
                    log(4, "Msg 0x74 not allowed for prot via ethernet", null);
                } else {
                    HostCommunicator current = listener;
                    if (current != null) {
                        current.requestDisconnect();
                    }
                }
                break;
            }
            case 65: {
                int displayType = receiveBuffer[2] & 0xff;
                String text;
                try {
                    decoder.reset();
                    text = decoder.decode(ByteBuffer.wrap(receiveBuffer, 4, receiveLength - 4)).toString();
                    log(1, "Converted display", null);
                } catch (CharacterCodingException e) {
                    text = new String(receiveBuffer, 4, receiveLength - 4);
                }
                int target = displayType == 50 ? 4 : displayType == 51 ? 5 : 1;
                payPoint.dispatchStatusEvent(target, text);
                sendAck = true;
                break;
            }
            case 66: {
                if (printBuffer == null) {
                    printBuffer = new String();
                } else {
                    printBuffer = printBuffer.concat("\n");
                }
                String text;
                try {
                    decoder.reset();
                    text = decoder.decode(ByteBuffer.wrap(receiveBuffer, 4, receiveLength - 4)).toString();
                    log(1, "Converted print", null);
                } catch (CharacterCodingException e) {
                    text = new String(receiveBuffer, 4, receiveLength - 4);
                }
                printBuffer = printBuffer.concat(text);
                sendAck = true;
                break;
            }
            case 67:
                sendAck = true;
                break;
            case 68: {
                cancelTimer(2);
                cancelSent = false;
                confirmSent = false;
                String result = new String(receiveBuffer, 1, receiveLength - 1);
                setBankMode(false);
                log(1, "Local mode (r)", null);
                if (printBuffer == null) {
                    printBuffer = "";
                }
                payPoint.dispatchResultEvent(receiveBuffer[1], receiveBuffer[2], printBuffer, result, completeResult, extraInfo1,
                        extraInfo2, extraInfo4, extraInfo3, charset);
                printBuffer = null;
                extraInfo1 = null;
                extraInfo2 = null;
                extraInfo3 = null;
                extraInfo4 = null;
                completeResult = true;
                if (offlineState == 0 && adminCode == 14647) {
                    offlineState = 1;
                }
                keepConnection = keepHostConnection && adminCode == 14645;
                sendAck = true;
                break;
            }
            default:
                log(4, "Unknown message:" + Integer.toHexString(receiveBuffer[0] & 0xff), null);
                sendAck = true;
                break;
        }
        if (sendTestMessage) {
            byte[] test = new byte[51];
            buildTestMessage(test);
            sendMessage(test, 51, true);
        } else if (sendAck) {
            sendMessage(lastSent = new byte[]{91, 48, 48, 93}, 4, false);
        }
        if (protocol == 3 && type == 68 && !keepConnection) {
            HostCommunicator current = listener;
            if (current != null) {
                current.requestDisconnect();
            }
        }
        awaitingResponse = false;
    }

    /**
     * Process the bytes read from the serial port: ACK/NAK/EOT handling and
     * reception of framed messages.
     */
    private void processReceived() {
        for (int index = 0; index < readLength; index++) {
            boolean dleBefore = dleReceived;
            int state = sendState;
            handled: {
                if (state == 1) {
                    byte value = readBuffer[index];
                    byte next = readLength > index + 1 ? readBuffer[index + 1] : 0;
                    boolean consumed;
                    if (value == 6) {
                        cancelTimer(1);
                        log(1, "Ack received", null);
                        if (protocol == 2) {
                            log(1, "Sending eot", null);
                            portHandler.write(new byte[]{4}, 1);
                        }
                        resending = false;
                        lastSent = null;
                        retryCount = 0;
                        lastWasTransaction = false;
                        sendState = 0;
                        resignal();
                        consumed = true;
                    } else if (protocol == 1 && value == 2 || protocol == 2 && value == 16) {
                        log(3, "Start of next msg while waiting for ack", null);
                        byte[] sent = lastSent;
                        boolean commandPending = sent != null && (sent[0] == 81 || sent[0] == 83);
                        if (!commandPending || (next != 65 && next != 73)) {
                            resending = false;
                            lastSent = null;
                            retryCount = 0;
                            sendState = 0;
                            consumed = false;
                        } else {
                            log(3, "Ignore msg as ACK is not received on transaction/admin command", null);
                            consumed = true;
                        }
                    } else {
                        if (value == 21) {
                            cancelTimer(1);
                            if (retryCount < 2) {
                                retryCount++;
                                HostCommunicator current = listener;
                                if (current != null && current.isConnected()) {
                                    addEvent(new OutboundEvent(this, 4, lastSent));
                                } else {
                                    resending = true;
                                    addEvent(new OutboundEvent(this, 3, lastSent));
                                }
                                log(2, "NACK received, sending retry (" + retryCount + ")", null);
                            } else {
                                log(4, "NACK received, aborting", null);
                                if (reportSendErrors) {
                                    reportLocalError(4);
                                }
                                retryCount = 0;
                                resending = false;
                                lastSent = null;
                                sendState = 0;
                                resignal();
                            }
                        } else {
                            log(3, "Not ack/nack: " + String.format("0x%02X", Byte.valueOf(value)), null);
                        }
                        consumed = true;
                    }
                    if (consumed) {
                        break handled;
                    }
                } else if (state == 3) {
                    byte value = readBuffer[index];
                    if (value == 16) {
                        log(3, "Received DLE when waiting for EOT", null);
                        dleReceived = true;
                        receiveState = 5;
                        sendState = 0;
                        break handled;
                    }
                    if (value != 4) {
                        log(3, "EOT not received", null);
                    }
                    sendState = 0;
                    handleMessage();
                    resetReceiveState();
                    break handled;
                }
                int rstate = receiveState;
                if (rstate != 5 || readBuffer[index] != 4) {
                    if (rstate != 3 && (rstate != 2 || readBuffer[index] != 3 || protocol != 1)) {
                        byte value = readBuffer[index];
                        if (value == 16 && !dleReceived && protocol == 2) {
                            dleReceived = true;
                        } else if (value == 2 && (protocol == 1 || dleReceived)) {
                            if (rstate == 2) {
                                log(3, "Duplicate STX", null);
                            }
                            receiveState = 2;
                            receiveLength = 0;
                            if (protocol == 2) {
                                lrc = 19;
                            } else {
                                lrc = 3;
                            }
                            sendState = 2;
                        } else if (rstate != 2 && rstate != 1) {
                            log(4, "Unexpected character: " + Integer.toHexString(readBuffer[index]), null);
                            receiveState = 255;
                        } else if (value == 1 && protocol == 1) {
                            receiveState = 1;
                        } else if (value == 3 && protocol == 2 && dleReceived) {
                            receiveState = 3;
                        } else if (receiveLength < 9000) {
                            if (rstate == 1) {
                                readBuffer[index] = (byte) (value & 3);
                                receiveState = 2;
                            }
                            byte stored = receiveBuffer[receiveLength] = readBuffer[index];
                            lrc ^= stored;
                            receiveLength++;
                        } else {
                            log(4, "Too long message (" + receiveLength + ")", null);
                            receiveState = 255;
                        }
                    } else {
                        if (lrc == 2 && protocol == 1 || lrc == readBuffer[index] && protocol == 2) {
                            log(1, "Received msg (" + receiveLength + ")", null);
                            logMessage(receiveBuffer, receiveLength);
                            sleep(1L);
                            log(1, "Sending ack", null);
                            portHandler.write(new byte[]{6}, 1);
                            if (receiveLength > 0 && protocol == 1) {
                                receiveLength--;
                                handleMessage();
                                resetReceiveState();
                            } else if (protocol == 2) {
                                sendState = 3;
                            }
                        } else {
                            log(1, "Sending nack", null);
                            portHandler.write(new byte[]{21}, 1);
                            receiveState = 255;
                            log(3, "Incorrect LRC", null);
                            log(1, "Msg wrong LRC (" + receiveLength + "): " + formatForLog(receiveBuffer, receiveLength),
                                    null);
                            receiveLength = 0;
                        }
                    }
                    if (dleBefore) {
                        dleReceived = false;
                    }
                }
            }
        }
    }

    private void clearTransactionData() {
        transactionData = null;
        additionalData = null;
        baxNumber = null;
    }

    private void clearAdminData() {
        tokenData = null;
        printData = null;
        vasData = null;
    }

    /**
     * Build and queue an administrative message.
     */
    private void buildAdministration(int code) throws TerminalInLocalModeException {
        if (code == 12594) {
            if (!bankMode) {
                clearAdminData();
                log(4, "Requesting cancel in local mode", null);
                throw new TerminalInLocalModeException("Requesting cancel in local mode");
            }
        } else {
            log(1, "Bank mode", null);
            setBankMode(true);
        }
        log(1, "Building administrative", null);
        adminCode = code;
        initMessageBuffer();
        byte[] buffer = messageBuffer;
        buffer[0] = 83;
        buffer[25] = (byte) (code >> 8);
        buffer[26] = (byte) code;
        buffer[27] = 28;
        int length = 28;
        if (code == 12341 || code == 12342) {
            int dataLength = tokenData != null ? tokenData.length : 0;
            if (dataLength > 0) {
                buffer[28] = 69;
                buffer[29] = 48;
                int remaining = dataLength;
                for (int digit = 4; digit > 0; digit--) {
                    buffer[digit + 30 - 1] = (byte) (remaining % 10 + 48);
                    remaining /= 10;
                }
                System.arraycopy(tokenData, 0, buffer, 34, dataLength);
                length = dataLength + 34;
            }
        } else if (code == 12344) {
            int dataLength = printData != null ? printData.length : 0;
            if (dataLength > 0) {
                buffer[28] = 67;
                buffer[29] = 52;
                int remaining = dataLength;
                for (int digit = 4; digit > 0; digit--) {
                    buffer[digit + 30 - 1] = (byte) (remaining % 10 + 48);
                    remaining /= 10;
                }
                System.arraycopy(printData, 0, buffer, 34, dataLength);
                length = dataLength + 34;
            }
        } else if (code == 12345) {
            int dataLength = vasData != null ? vasData.length : 0;
            if (dataLength > 0) {
                buffer[28] = 67;
                buffer[29] = 53;
                int remaining = dataLength;
                for (int digit = 4; digit > 0; digit--) {
                    buffer[digit + 30 - 1] = (byte) (remaining % 10 + 48);
                    remaining /= 10;
                }
                System.arraycopy(vasData, 0, buffer, 34, dataLength);
                length = dataLength + 34;
            }
        } else if (code == 14393) {
            int idLength = vasId != null ? vasId.length : 0;
            if (idLength > 0 && idLength <= 36) {
                buffer[28] = 67;
                buffer[29] = 54;
                int remaining = idLength;
                for (int digit = 4; digit > 0; digit--) {
                    buffer[digit + 30 - 1] = (byte) (remaining % 10 + 48);
                    remaining /= 10;
                }
                System.arraycopy(vasId, 0, buffer, 34, idLength);
                length = idLength + 34;
            } else {
                log(4, "startVAS parameter VasId out of range", null);
            }
            int nameLength = vasName != null ? vasName.length : 0;
            if (nameLength > 0 && nameLength <= 16) {
                buffer[length++] = 67;
                buffer[length++] = 55;
                int remaining = nameLength;
                for (int digit = 4; digit > 0; digit--) {
                    buffer[length + digit - 1] = (byte) (remaining % 10 + 48);
                    remaining /= 10;
                }
                length += 4;
                System.arraycopy(vasName, 0, buffer, length, nameLength);
                length += nameLength;
            } else {
                log(4, "startVAS parameter VasName out of range", null);
            }
            // Command: tag C8, 2 bytes
            buffer[length++] = 67;
            buffer[length++] = 56;
            buffer[length++] = 48;
            buffer[length++] = 48;
            buffer[length++] = 48;
            buffer[length++] = 50;
            buffer[length++] = (byte) (vasCommand >> 8);
            buffer[length++] = (byte) vasCommand;
            // Flags: tag C9, 4 bytes
            buffer[length++] = 67;
            buffer[length++] = 57;
            buffer[length++] = 48;
            buffer[length++] = 48;
            buffer[length++] = 48;
            buffer[length++] = 52;
            buffer[length++] = (byte) (vasFlags >>> 24);
            buffer[length++] = (byte) (vasFlags >> 16);
            buffer[length++] = (byte) (vasFlags >> 8);
            buffer[length++] = (byte) vasFlags;
            if (vasDataType != 0) {
                // Data type: tag CA, 2 bytes
                buffer[length++] = 67;
                buffer[length++] = 65;
                buffer[length++] = 48;
                buffer[length++] = 48;
                buffer[length++] = 48;
                buffer[length++] = 50;
                buffer[length++] = (byte) (vasDataType >> 8);
                buffer[length++] = (byte) vasDataType;
            }
            int payloadLength = vasPayload != null ? vasPayload.length : 0;
            if (payloadLength > 0 && payloadLength <= 3800) {
                buffer[length++] = 67;
                buffer[length++] = 66;
                int remaining = payloadLength;
                for (int digit = 4; digit > 0; digit--) {
                    buffer[length + digit - 1] = (byte) (remaining % 10 + 48);
                    remaining /= 10;
                }
                length += 4;
                System.arraycopy(vasPayload, 0, buffer, length, payloadLength);
                length += payloadLength;
            }
        }
        vasId = null;
        vasName = null;
        vasCommand = 0;
        vasFlags = 0;
        vasDataType = 0;
        vasPayload = null;
        tokenData = null;
        printData = null;
        vasData = null;
        byte[] message = Arrays.copyOfRange(messageBuffer, 0, length);
        addEvent(new OutboundEvent(this, 3, message));
        initMessageBuffer();
    }

    /**
     * Parse an address of the form a.b.c.d[:port], default port 9500.
     */
    private InetSocketAddress parseAddress(String text) throws IllegalIpAddressException {
        Matcher matcher = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})(?::(\\d+))?").matcher(text);
        if (!matcher.matches()) {
            log(4, "Incorrect IP address: " + text, null);
            throw new IllegalIpAddressException(text);
        }
        try {
            int port = matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : 9500;
            return new InetSocketAddress(InetAddress.getByName(matcher.group(1)), port);
        } catch (Exception e) {
            log(4, "Illegal IP address: " + text, e);
            throw new IllegalIpAddressException(text);
        }
    }

    /**
     * Initialise the communication and start the protocol thread.
     */
    final void init(String port, int baud, String appVersion, int protocolType) throws IllegalAppVersionException,
            ComAlreadyInitialisedException, ComNotInitialisedException, IllegalIpAddressException {
        log(1, "Init of com: " + port + ", baud: " + baud, null);
        if (appVersion.length() != 6) {
            log(4, "Incorrect version: " + appVersion, null);
            throw new IllegalAppVersionException(appVersion);
        }
        if (initialised) {
            log(3, "Com inited before", null);
            throw new ComAlreadyInitialisedException();
        }
        reset();
        protocol = protocolType;
        version = appVersion;
        if (protocolType == 3) {
            address = parseAddress(port);
            log(2, "IP address: " + address, null);
            initialised = true;
        } else {
            log(1, "Init of com, finding available serial ports", null);
            PortHandler handler;
            try {
                handler = portHandler = PortHandlerFactory.create();
            } catch (Exception e) {
                log(4, "Failed to create PortHandler", e);
                throw new ComNotInitialisedException("Failed to create PortHandler");
            }
            handler.addEventListener(new PortEventListener() {
                @Override
                public final void onPortEvent(PortEvent event) {
                    int type = event.getType();
                    if (type == 1) {
                        ComProtocol.this.addEvent(new OutboundEvent(this, 10));
                    } else if (type == 2) {
                        ComProtocol.this.addEvent(new OutboundEvent(this, 9));
                    } else if (type == 3) {
                        ComProtocol.this.addEvent(new OutboundEvent(this, 2));
                    } else if (type == 4) {
                        ComProtocol.this.addEvent(new OutboundEvent(this, 6));
                    }
                }
            });
            portHandler.addLogListener(new LogListener() {
                @Override
                public final void onLogEvent(LogEvent entry) {
                    int value = entry.getLevel().intValue();
                    int level = value > Level.WARNING.intValue() ? 4
                            : value > Level.INFO.intValue() ? 3 : value > Level.FINE.intValue() ? 2 : 1;
                    ComProtocol.this.log(level, entry.getMessage(), entry.getThrown());
                }
            });
            PortSettings settings = portSettings = new PortSettings(port, baud);
            if (portHandler.open(settings)) {
                initialised = true;
            }
        }
        if (!initialised) {
            log(4, "Port not found", null);
            throw new ComNotInitialisedException("Port not found");
        }
        log(1, "Com initiated successfully", null);
        int used = protocol;
        log(2, used == 1 ? "Using paypoint protocol"
                : used == 3 ? "Using paypoint protocol via ethernet" : "Using Sofie protocol", null);
        if (running) {
            log(3, "ComProtocol thread started before", null);
        } else {
            thread = new Thread(this, "ComProtocol");
            thread.start();
        }
    }

    /**
     * Stop the protocol thread and close the port.
     */
    final void close() throws TerminalInBankModeException {
        log(1, "Closing of com", null);
        if (bankMode) {
            log(4, "Trying to close com in bank mode", null);
            throw new TerminalInBankModeException("COM close");
        }
        if (thread != null) {
            addEvent(new OutboundEvent(this, 1));
            for (int i = 0; thread.isAlive() && i < 100; i++) {
                sleep(10L);
            }
            if (thread.isAlive()) {
                log(3, "Com thread would not close", null);
            }
        }
        PortHandler handler = portHandler;
        if (handler != null) {
            handler.close();
            initialised = false;
        }
        log(1, "Com closed successfully", null);
    }

    /**
     * Wait (up to about 15 seconds) while the host connection is still open.
     */
    private void waitForHostDisconnect(boolean requestDisconnect) {
        HostCommunicator current = listener;
        if (current != null && current.isConnected() && protocol != 3) {
            log(2, "Trans delaying to wait for disconnect", null);
            int lang = language;
            showStatus(lang == 0 ? "Vennligst vent" : lang == 4 ? "V\u00e4nligen v\u00e4nta" : "Please wait");
            if (requestDisconnect) {
                listener.requestDisconnect();
            }
            int count = 0;
            while (listener.isConnected()) {
                if (count++ >= 1500) {
                    break;
                }
                sleep(10L);
            }
            sleep(200L);
            log(2, "Finished waiting: " + count, null);
        }
    }

    /**
     * Build and queue a transaction message.
     */
    final void startTransaction(boolean extended, byte type, int amount, int cashbackAmount, byte mode, int vatAmount,
            int extraAmount) throws UnknownTransactionCodeException, TerminalInBankModeException,
            IllegalAmountException, ComNotInitialisedException, UnknownModeException {
        if (!initialised) {
            clearTransactionData();
            log(4, "Starting transaction, com not inited", null);
            throw new ComNotInitialisedException("Starting transaction");
        }
        if ((type < 48 || type > 51) && type != 56 && type != 57 && type != 115) {
            clearTransactionData();
            log(4, "Illegal transaction type: " + Integer.toHexString(type), null);
            throw new UnknownTransactionCodeException(String.valueOf(type));
        }
        if (mode < 48 || mode > 52) {
            clearTransactionData();
            log(4, "Illegal mode code: " + Integer.toHexString(mode), null);
            throw new UnknownModeException(String.valueOf(mode));
        }
        if (amount < 0 || amount >= 100000000 || cashbackAmount < 0 || cashbackAmount >= 100000000
                || vatAmount >= 100000000 || vatAmount <= -100000000
                || extraAmount >= 100000000 || extraAmount <= -100000000) {
            clearTransactionData();
            log(3, "Illegal amount: " + String.valueOf(amount) + ", " + String.valueOf(cashbackAmount) + ", "
                    + String.valueOf(vatAmount) + ", " + String.valueOf(extraAmount), null);
            throw new IllegalAmountException(String.valueOf(amount) + ", " + String.valueOf(cashbackAmount) + ", "
                    + String.valueOf(vatAmount) + ", " + String.valueOf(extraAmount));
        }
        if (bankMode) {
            clearTransactionData();
            log(4, "Starting transaction in bank mode", null);
            throw new TerminalInBankModeException("Start transaction");
        }
        waitForHostDisconnect(true);
        log(1, "Building transaction, bank mode", null);
        setBankMode(true);
        completeResult = true;
        if (lastWasTransaction && mode == 49) {
            mode = 48;
        }
        lastWasTransaction = false;
        initMessageBuffer();
        messageBuffer[0] = 81;
        if (useBaxNumber) {
            String bax = baxNumber;
            if (bax != null) {
                byte[] bytes = bax.getBytes(charset);
                System.arraycopy(bytes, 0, messageBuffer, 11, bytes.length);
                baxNumber = null;
            }
        }
        byte[] buffer = messageBuffer;
        buffer[25] = mode;
        buffer[26] = type;
        writeAmount(buffer, 27, amount);
        buffer[38] = protocol != 2 ? (byte) 59 : (byte) 48;
        if (cashbackAmount > 0) {
            writeAmount(buffer, 39, cashbackAmount);
        } else {
            Arrays.fill(buffer, 39, 50, (byte) 32);
        }
        buffer[50] = 48;
        int length = 62;
        if (vatAmount > 0 && protocol != 2) {
            writeAmount(buffer, 51, vatAmount);
        } else {
            Arrays.fill(buffer, 51, 62, (byte) 32);
        }
        boolean useExtended = additionalData != null ? true : extended;
        if (protocol != 2 && useExtended) {
            buffer[50] = 57;
            buffer[62] = 59;
            if (extraAmount != 0) {
                writeAmount(buffer, 63, extraAmount);
            } else {
                Arrays.fill(buffer, 63, 74, (byte) 32);
            }
            length = 78;
            Arrays.fill(buffer, 74, 78, (byte) 48);
            int dataLength = transactionData != null ? transactionData.length() : 0;
            if (dataLength > 0) {
                String hex;
                for (hex = Integer.toHexString(dataLength).toUpperCase(); hex.length() < 4; hex = "0" + hex) {
                }
                for (int i = 0; i < 4 && i < hex.length(); i++) {
                    buffer[77 - i] = (byte) hex.charAt(3 - i);
                }
                System.arraycopy(transactionData.getBytes(charset), 0, buffer, 78, transactionData.length());
                length = 78 + transactionData.length();
            }
            // Tagged fields follow a 4 digit hex length
            int tagStart = length + 4;
            int tagsLength = 0;
            int pos = tagStart;
            if (receiptNumber != null && receiptNumber.length() > 0) {
                tagsLength = 12;
                buffer[pos++] = 67;
                buffer[pos++] = 49;
                buffer[pos++] = 48;
                buffer[pos++] = 56;
                System.arraycopy(receiptNumber.getBytes(charset), 0, buffer, pos, 8);
                pos += 8;
            }
            if (ecrTransactionId != null && ecrTransactionId.length() > 0) {
                tagsLength += 7;
                buffer[pos++] = 67;
                buffer[pos++] = 50;
                buffer[pos++] = 48;
                buffer[pos++] = 51;
                System.arraycopy(ecrTransactionId.getBytes(charset), 0, buffer, pos, 3);
                pos += 3;
                ecrTransactionId = null;
            }
            if (additionalData != null && additionalData.length() > 0) {
                tagsLength += additionalData.length() + 4;
                buffer[pos++] = 67;
                buffer[pos++] = 51;
                String hex = String.format("%02X", Integer.valueOf(additionalData.length()));
                buffer[pos++] = (byte) hex.charAt(0);
                buffer[pos] = (byte) hex.charAt(1);
                byte[] bytes = additionalData.getBytes(charset);
                System.arraycopy(bytes, 0, buffer, pos + 1, bytes.length);
            }
            if (tagsLength > 0) {
                String hex;
                for (hex = Integer.toHexString(tagsLength).toUpperCase(); hex.length() < 4; hex = "0" + hex) {
                }
                Arrays.fill(buffer, length, tagStart, (byte) 48);
                for (int i = 0; i < 4 && i < hex.length(); i++) {
                    buffer[length + 3 - i] = (byte) hex.charAt(3 - i);
                }
                length += tagsLength + 4;
            }
        } else {
            int dataLength = transactionData != null ? transactionData.length() : 0;
            if (dataLength > 0) {
                System.arraycopy(transactionData.getBytes(charset), 0, buffer, 62, dataLength);
                length = 62 + dataLength;
            }
        }
        if (protocol != 2) {
            writeLength(messageBuffer, 3, length);
        }
        if (transactionData != null && transactionData.length() > 0) {
            transactionData = null;
        }
        if (additionalData != null && additionalData.length() > 0) {
            additionalData = null;
        }
        adminCode = 0;
        byte[] message = Arrays.copyOfRange(messageBuffer, 0, length);
        addEvent(new OutboundEvent(this, 3, message));
        initMessageBuffer();
    }

    final void startAdministration(int code) throws TerminalInBankModeException, ComNotInitialisedException,
            TerminalInLocalModeException {
        if (!initialised) {
            clearAdminData();
            log(4, "Starting amdinistration, com not inited", null);
            throw new ComNotInitialisedException("Starting administration");
        }
        if (bankMode) {
            clearAdminData();
            log(4, "Starting administration in bank mode", null);
            throw new TerminalInBankModeException("Start administration");
        }
        if (code == 12336) {
            completeResult = false;
        }
        if (code == 14645 || code == 14646 || code == 14647) {
            waitForHostDisconnect(true);
        }
        buildAdministration(code);
    }

    final void sendTerminalData(int dataType, byte[] data, int offset, int length) throws ComNotInitialisedException {
        if (!initialised) {
            log(4, "Starting terminal data sending, com not inited", null);
            throw new ComNotInitialisedException("Starting terminal data sending");
        }
        waitForHostDisconnect(false);
        int messageLength = new FrameEncoder(messageBuffer).encodeFrame(dataType, data, offset, length);
        byte[] message = Arrays.copyOfRange(messageBuffer, 0, messageLength);
        addEvent(new OutboundEvent(this, 3, message));
        initMessageBuffer();
    }

    final void testCom() throws TerminalInBankModeException, ComNotInitialisedException {
        if (!initialised) {
            log(4, "Starting test com, com not inited", null);
            throw new ComNotInitialisedException("Starting test com");
        }
        if (bankMode) {
            log(4, "Starting test com in bank mode", null);
            throw new TerminalInBankModeException("Start test com");
        }
        waitForHostDisconnect(false);
        log(1, "Building test trans, bank mode", null);
        setBankMode(true);
        buildTestMessage(messageBuffer);
        byte[] message = Arrays.copyOfRange(messageBuffer, 0, 51);
        addEvent(new OutboundEvent(this, 3, message));
        initMessageBuffer();
    }

    final void requestCancel() throws TerminalInLocalModeException {
        if (!initialised) {
            clearAdminData();
            log(3, "Cancelling, com not inited", null);
            return;
        }
        if (cancelSent) {
            clearAdminData();
            log(3, "Cancel sent before", null);
            return;
        }
        if (!bankMode) {
            clearAdminData();
            log(4, "Calling requestCancel in local mode", null);
            throw new TerminalInLocalModeException("Calling requestCancel in local mode");
        }
        int waits = 0;
        boolean waiting;
        while (true) {
            waiting = awaitingResponse;
            if (!waiting || waits >= 100) {
                break;
            }
            sleep(10L);
            waits++;
        }
        if (waiting) {
            clearAdminData();
            log(4, "No response on previous request", null);
            return;
        }
        cancelSent = true;
        buildAdministration(12594);
    }

    final void confirmRequest() throws ComNotInitialisedException, TerminalInLocalModeException {
        if (!initialised) {
            clearAdminData();
            log(4, "Confirm request, com not inited", null);
            throw new ComNotInitialisedException("Confirm request");
        }
        if (confirmSent) {
            clearAdminData();
            log(3, "Confirm sent before", null);
            return;
        }
        if (!bankMode) {
            clearAdminData();
            log(4, "Calling confirmRequest in local mode", null);
            throw new TerminalInLocalModeException("Calling confirmRequest in local mode");
        }
        confirmSent = true;
        buildAdministration(12593);
    }

    final void resetCardData() throws ComNotInitialisedException, TerminalInBankModeException {
        if (!initialised) {
            clearAdminData();
            log(4, "Resetting card data, com not inited", null);
            throw new ComNotInitialisedException("Resetting card data");
        }
        if (bankMode) {
            clearAdminData();
            log(4, "Calling resetCardData in bank mode", null);
            throw new TerminalInBankModeException("Calling resetCardData in bank mode");
        }
        waitForHostDisconnect(false);
        try {
            buildAdministration(12343);
        } catch (TerminalInLocalModeException e) {
        }
    }

    final void setManualCardInfo(String cardData) throws ComNotInitialisedException, IllegalCardDataException {
        if (!initialised) {
            log(4, "Sending manual card data, com not inited", null);
            throw new ComNotInitialisedException("Sending manual card data");
        }
        if (cardData.length() > 29 || cardData.length() == 0) {
            log(4, "Illegal length of card data (max is 29 bytes): " + cardData.length(), null);
            throw new IllegalCardDataException("Illegal length of card data: " + cardData.length());
        }
        byte[] bytes = cardData.getBytes(charset);
        if (bytes[0] != 59 || bytes[bytes.length - 1] != 63) {
            log(4, "Start or end sentinel missing (start: " + (int) bytes[0] + ", end: " + (int) bytes[bytes.length - 1]
                    + ")", null);
            throw new IllegalCardDataException("Start or end sentinel missing");
        }
        waitForHostDisconnect(false);
        log(1, "Sending manual card data", null);
        initMessageBuffer();
        byte[] buffer = messageBuffer;
        buffer[0] = 82;
        buffer[1] = 64;
        System.arraycopy(bytes, 0, buffer, 2, bytes.length);
        int length = bytes.length + 2;
        manualCardTime = System.currentTimeMillis();
        byte[] message = Arrays.copyOfRange(messageBuffer, 0, length);
        addEvent(new OutboundEvent(this, 3, message));
        initMessageBuffer();
    }

    final void sendEncryptedPaymentData(String ticket, byte[] encryptedData) throws ComNotInitialisedException,
            IllegalEncryptedDataException {
        if (!initialised) {
            log(4, "Sending encrypted payment data, com not inited", null);
            throw new ComNotInitialisedException("Sending encrypted payment data");
        }
        waitForHostDisconnect(false);
        byte[] bytes = ticket.getBytes(charset);
        if (bytes.length == 0 || encryptedData.length == 0) {
            log(4, "sendEncryptedPaymentData: Illegal length of parameter. Ticket length: " + bytes.length
                    + " EncryptedData length: " + encryptedData.length, null);
            throw new IllegalEncryptedDataException("Illegal length of parameter. Ticket length: " + bytes.length
                    + " EncryptedData length: " + encryptedData.length);
        }
        if (bytes.length + encryptedData.length > 800) {
            log(4, "Total length of parameters exceeds maximum: " + (bytes.length + encryptedData.length)
                    + "(max is 800 bytes", null);
            throw new IllegalEncryptedDataException("Total length of parameters exceeds maximum: "
                    + (bytes.length + encryptedData.length));
        }
        initMessageBuffer();
        byte[] buffer = messageBuffer;
        buffer[0] = 82;
        buffer[1] = 65;
        buffer[2] = -63;
        int pos = writeBerLength(bytes.length, buffer, 3) + 3;
        System.arraycopy(bytes, 0, messageBuffer, pos, bytes.length);
        pos += bytes.length;
        buffer[pos++] = -62;
        pos += writeBerLength(encryptedData.length, buffer, pos);
        System.arraycopy(encryptedData, 0, messageBuffer, pos, encryptedData.length);
        pos += encryptedData.length;
        byte[] message = Arrays.copyOfRange(messageBuffer, 0, pos);
        addEvent(new OutboundEvent(this, 3, message));
        initMessageBuffer();
    }

    /**
     * Write a BER encoded length and return the number of bytes written.
     */
    private int writeBerLength(int value, byte[] buffer, int offset) {
        int size;
        if (value < 128) {
            size = 1;
        } else if (value < 256) {
            size = 2;
        } else if (value < 65536) {
            size = 3;
        } else if (value < 16777216) {
            size = 4;
        } else {
            size = 5;
        }
        if (size == 1) {
            buffer[offset] = (byte) value;
        } else {
            int count = size - 1;
            int pos = offset + 1;
            buffer[offset] = (byte) (count | 0x80);
            for (int i = 0; i < count; i++, pos++) {
                buffer[pos] = (byte) (value >>> (count - i - 1) * 8);
            }
        }
        return size;
    }

    final void setEcrId(String id) throws ComNotInitialisedException, TerminalInBankModeException {
        if (!initialised) {
            log(4, "Setting Ecr id, com not inited", null);
            throw new ComNotInitialisedException("Setting Ecr id");
        }
        if (bankMode) {
            log(4, "Setting Ecr id in bank mode", null);
            throw new TerminalInBankModeException("Setting Ecr id");
        }
        if (id == null) {
            id = "0000";
        }
        for (; id.length() < 4; id = "0" + id) {
        }
        byte[] bytes = id.getBytes(charset);
        int offset = bytes.length >= 4 ? 0 : 4 - bytes.length;
        resetEcrId();
        System.arraycopy(bytes, 0, ecrId, offset, 4);
    }

    final void setCashierId(String id) throws ComNotInitialisedException, TerminalInBankModeException {
        if (!initialised) {
            log(4, "Setting Cashier id, com not inited", null);
            throw new ComNotInitialisedException("Setting Cashier id");
        }
        if (bankMode) {
            log(4, "Setting Cashier id in bank mode", null);
            throw new TerminalInBankModeException("Setting Cashier id");
        }
        if (id == null) {
            id = "000000";
        }
        for (; id.length() < 6; id = "0" + id) {
        }
        byte[] bytes = id.getBytes(charset);
        int offset = bytes.length >= 6 ? 0 : 6 - bytes.length;
        resetCashierId();
        System.arraycopy(bytes, 0, cashierId, offset, 6);
    }

    final void setReceiptNumber(String receiptNumber) throws ComNotInitialisedException, TerminalInBankModeException,
            IllegalInputFormatException {
        if (!initialised) {
            log(4, "Setting Receipt number, com not inited", null);
            throw new ComNotInitialisedException("Setting Receipt number");
        }
        if (bankMode) {
            log(4, "Setting Receipt number in bank mode", null);
            throw new TerminalInBankModeException("Setting Receipt number");
        }
        if (receiptNumber == null) {
            log(4, "Receipt number is null", null);
            throw new IllegalInputFormatException("Receipt number is null");
        }
        if (receiptNumber.length() > 8) {
            log(4, "Receipt number too long: " + receiptNumber.length(), null);
            throw new IllegalInputFormatException("Receipt number too long: " + receiptNumber.length());
        }
        for (; receiptNumber.length() < 8; receiptNumber = "0" + receiptNumber) {
        }
        for (int i = 0; i < receiptNumber.length(); i++) {
            if (!Character.isDigit(receiptNumber.charAt(i))) {
                log(4, "Erroneous receipt number: " + receiptNumber, null);
                throw new IllegalInputFormatException("Erroneous receipt number: " + receiptNumber);
            }
        }
        this.receiptNumber = receiptNumber;
    }

    final void setEcrTransactionId(int id) throws ComNotInitialisedException, TerminalInBankModeException,
            IllegalInputFormatException {
        if (!initialised) {
            log(4, "Setting transaction id, com not inited", null);
            throw new ComNotInitialisedException("Setting transaction id");
        }
        if (bankMode) {
            log(4, "Setting Receipt number in bank mode", null);
            throw new TerminalInBankModeException("Setting Receipt number");
        }
        if (id < 0 || id > 255) {
            log(4, "Erroneous ECR transaction id: " + id, null);
            throw new IllegalInputFormatException("Erroneous ECR transaction id: " + id);
        }
        ecrTransactionId = Integer.toString(id);
        while (ecrTransactionId.length() < 3) {
            ecrTransactionId = "0" + ecrTransactionId;
        }
    }

    final void setLanguage(int language) throws ComNotInitialisedException, TerminalInBankModeException {
        if (!initialised) {
            log(4, "Setting language, com not inited", null);
            throw new ComNotInitialisedException("Setting language");
        }
        if (bankMode) {
            log(4, "Setting language in bank mode", null);
            throw new TerminalInBankModeException("Setting language");
        }
        if (language >= 0 && language <= 5) {
            this.language = language;
        }
    }

    final void setTransactionData(String data, int type) throws ComNotInitialisedException,
            TerminalInBankModeException, IllegalInputFormatException {
        if (!initialised) {
            log(4, "Setting transaction data, com not inited", null);
            throw new ComNotInitialisedException("Setting transaction data");
        }
        if (bankMode) {
            log(4, "Setting transaction data in bank mode", null);
            throw new TerminalInBankModeException("Setting transaction data");
        }
        if (type == 50) {
            int end;
            for (end = 0; end < data.length(); end++) {
                int ch = data.charAt(end) & 0xff;
                if (ch == 0) {
                    break;
                }
                if (ch < 32 || ch > 127) {
                    clearTransactionData();
                    log(4, "Illegal additional transaction data", null);
                    throw new IllegalInputFormatException("Illegal additional transaction data");
                }
            }
            if (end > 0) {
                additionalData = data.substring(0, end);
                log(1, "TransData: " + additionalData, null);
            }
            return;
        }
        int end;
        for (end = 0; end < data.length(); end++) {
            int ch = data.charAt(end) & 0xff;
            if (ch == 0) {
                break;
            }
            if (ch < 32 || ch > 127) {
                clearTransactionData();
                log(4, "Illegal additional transaction data", null);
                throw new IllegalInputFormatException("Illegal additional transaction data");
            }
        }
        if (end > 0) {
            transactionData = data.substring(0, end);
            log(1, "TransData: " + transactionData, null);
        }
    }

    final void setAdminData(String data, int type) throws ComNotInitialisedException, TerminalInBankModeException,
            IllegalInputFormatException {
        if (!initialised) {
            log(4, "Setting admin data, com not inited", null);
            throw new ComNotInitialisedException("Setting admin data");
        }
        if (bankMode) {
            log(4, "Setting admin data in bank mode", null);
            throw new TerminalInBankModeException("Setting admin data");
        }
        switch (type) {
            case 48:
                log(1, "ADM_DATA_TOKEN: " + data, null);
                try {
                    encoder.reset();
                    tokenData = encoder.encode(CharBuffer.wrap(data.toCharArray())).array();
                    return;
                } catch (UnmappableCharacterException e) {
                    log(4, "Unable to encode token data. Exception: " + e.getMessage() + " Data: " + data, null);
                    throw new IllegalInputFormatException("Unable to encode token data: " + e.getMessage());
                } catch (CharacterCodingException e) {
                    log(4, "Unable to encode token data. Exception: " + e.getMessage() + " Data: " + data, null);
                    throw new IllegalInputFormatException("Unable to encode token data: " + e.getMessage());
                }
            case 49:
                if (data == null || data.length() == 0 || data.length() > 1500) {
                    log(4, "Print data not present or too long", null);
                    throw new IllegalInputFormatException("Print data not present or too long");
                }
                log(1, "ADM_DATA_PRINT: " + data, null);
                if (data.charAt(data.length() - 1) != '\f') {
                    data = data + "\f";
                }
                try {
                    encoder.reset();
                    printData = encoder.encode(CharBuffer.wrap(data.toCharArray())).array();
                    return;
                } catch (UnmappableCharacterException e) {
                    log(4, "Unable to encode print data: " + e.getMessage() + " Data: " + data, null);
                    throw new IllegalInputFormatException("Unable to encode print data: " + e.getMessage());
                } catch (CharacterCodingException e) {
                    log(4, "Unable to encode print data " + e.getMessage() + " Data: " + data, null);
                    throw new IllegalInputFormatException("Unable to encode print data: " + e.getMessage());
                }
            case 50:
                log(1, "ADM_DATA_VAS: " + data, null);
                try {
                    encoder.reset();
                    vasData = encoder.encode(CharBuffer.wrap(data.toCharArray())).array();
                    return;
                } catch (UnmappableCharacterException e) {
                    log(4, "Unable to encode token data. Exception: " + e.getMessage() + " Data: " + data, null);
                    throw new IllegalInputFormatException("Unable to encode token data: " + e.getMessage());
                } catch (CharacterCodingException e) {
                    log(4, "Unable to encode token data. Exception: " + e.getMessage() + " Data: " + data, null);
                    throw new IllegalInputFormatException("Unable to encode token data: " + e.getMessage());
                }
            default:
                log(4, "Unknown additional admin data type", null);
                throw new IllegalInputFormatException("Unknown additional admin data type");
        }
    }

    /**
     * Switch between bank mode and local mode. Entering bank mode waits as
     * needed for the terminal to be ready.
     */
    private void setBankMode(boolean enabled) {
        long now = System.currentTimeMillis();
        bankMode = enabled;
        if (!enabled) {
            localModeTime = now;
        } else {
            long current = System.currentTimeMillis();
            long sinceLocalMode = current - localModeTime;
            long sinceCardInfo = current - cardInfoTime;
            long sinceManualCard = current - manualCardTime;
            long delay = 400L;
            if (sinceCardInfo < 500L) {
                log(1, "Sleep after card info", null);
                sleep(400L);
            } else if (sinceManualCard < 1500L) {
                log(1, "Sleep after setManualCardInfo", null);
                sleep(1500L - sinceManualCard);
            }
            if (sinceLocalMode < 2000L && offlineState == 2 && listener != null && protocol != 3) {
                log(1, "Waiting for offline sending", null);
                int waits;
                for (waits = 0; offlineState == 2 && waits < 400; waits++) {
                    sleep(10L);
                }
                sleep(50L);
                log(1, "After waiting for offline sending: " + waits, null);
                waitForHostDisconnect(true);
                log(1, "End sleep before bankmode", null);
            } else {
                if (offlineState == 1) {
                    delay = 700L;
                }
                if (sinceLocalMode < delay || sendState == 1) {
                    if (sendState == 1) {
                        log(1, "Waiting for ACK, keep sleeping", null);
                        for (int waits = 0; sendState == 1 && waits < 400; waits++) {
                            sleep(10L);
                        }
                        sleep(10L);
                    }
                    log(1, "Sleep before bankmode: " + delay, null);
                    sleep(delay);
                    waitForHostDisconnect(true);
                    log(1, "End sleep before bankmode", null);
                }
            }
            offlineState = 0;
        }
        if (enabled) {
            awaitingResponse = true;
        }
    }

    final boolean isBankMode() {
        return bankMode;
    }

    final boolean isInitialised() {
        return initialised;
    }

    final int getProtocol() {
        return protocol;
    }

    final void setAckTimeout(int ackTimeout) {
        if (ackTimeout <= 0) {
            ackTimeout = 1;
        } else if (ackTimeout > 10) {
            ackTimeout = 10;
        }
        this.ackTimeout = ackTimeout;
    }

    private int getAckTimeout() {
        int current = ackTimeout;
        if (current < 0 || current > 10) {
            ackTimeout = 1;
        }
        return ackTimeout;
    }

    final void setReinitAttempts(int attempts) {
        reinitAttempts = attempts <= 0 ? 1 : attempts;
    }

    final void setKeepHostConnection(boolean keepHostConnection) {
        this.keepHostConnection = keepHostConnection;
    }

    /**
     * Queue again an event that was held back while waiting for an ACK.
     */
    private void resignal() {
        OutboundEvent event = pendingEvent;
        if (event != null) {
            addEvent(event);
            pendingEvent = null;
            log(2, "Resignaling", null);
        }
    }

    /**
     * Check whether a send event may be handled now.
     */
    private boolean canSend(OutboundEvent event) {
        if (!resending) {
            if (sendState == 1) {
                pendingEvent = event;
                log(2, "Set resignaling", null);
                return false;
            }
            if (protocol != 3) {
                HostCommunicator current = listener;
                if (current != null && current.isConnected() && !cancelSent && !confirmSent) {
                    if (bankMode) {
                        reportLocalError(5);
                    }
                    log(4, "Send while connected", null);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handle queued events until the exit event is received.
     */
    @Override
    public final void run() {
        running = true;
        while (running) {
            OutboundEvent event = nextEvent();
            switch (event.getType()) {
                case 1:
                    log(1, "Exit thread event", null);
                    running = false;
                    continue;
                case 2: {
                    log(1, "Read event", null);
                    int received = portHandler.read(readBuffer, 0, 9000);
                    readLength = received;
                    if (received > 0) {
                        boolean startOnly = received == 1
                                && (protocol == 1 && readBuffer[0] == 2 || protocol == 2 && readBuffer[0] == 16);
                        boolean unterminated = received > 1
                                && (protocol == 1 && readBuffer[received - 1] != 3
                                || protocol == 2 && readBuffer[received - 2] != 3);
                        if (startOnly || unterminated) {
                            log(1, "Split msg: " + readLength, null);
                        }
                        processReceived();
                    }
                    continue;
                }
                case 3:
                    log(1, resending ? "Send event (resend)" : "Send event", null);
                    if (canSend(event)) {
                        byte[] data = event.getData();
                        if (data == null) {
                            log(4, "Send event without data", null);
                            continue;
                        }
                        boolean cancel = cancelSent;
                        if (cancel || confirmSent) {
                            boolean inBankMode = bankMode;
                            if (!inBankMode || printBuffer != null) {
                                if (cancel) {
                                    cancelSent = false;
                                    if (!inBankMode) {
                                        log(2, "Cancel in localmode", null);
                                    } else {
                                        log(2, "Cancel after print received", null);
                                    }
                                }
                                if (confirmSent) {
                                    confirmSent = false;
                                    if (!bankMode) {
                                        log(2, "Confirm in localmode", null);
                                        continue;
                                    }
                                    log(2, "Confirm after print received", null);
                                }
                                continue;
                            }
                        }
                        HostCommunicator current = listener;
                        if (current != null && current.isConnected() && protocol != 3) {
                            boolean cancelPending = cancelSent;
                            if (!cancelPending && !confirmSent) {
                                reportLocalError(5);
                                continue;
                            }
                            if (cancelPending) {
                                cancelSent = false;
                                log(2, "Cancel ignored", null);
                            }
                            if (confirmSent) {
                                confirmSent = false;
                                log(2, "Confirm ignored", null);
                            }
                            continue;
                        }
                        lastSent = data;
                        sendMessage(data, data.length, true);
                        if (sendState == 1) {
                            startTimer(1, getAckTimeout() * 1000 + 1000);
                        }
                    }
                    continue;
                case 4: {
                    log(1, "Host response event", null);
                    byte[] data = event.getData();
                    if (protocol == 3) {
                        resending = false;
                        lastSent = null;
                        lastWasTransaction = false;
                        log(1, "Received msg via eth (" + data.length + ")", null);
                        logMessage(data, data.length);
                        if (data.length >= 7) {
                            int length = (0xff00 & (data[1] << 8)) + (data[2] & 0xff) - 4;
                            if (length >= 0 && length <= data.length - 7 && length <= receiveBuffer.length) {
                                System.arraycopy(data, 6, receiveBuffer, 0, length);
                                receiveLength = length;
                                handleMessage();
                            } else {
                                log(4, "Incorrect msg length via eth (" + length + ", " + data.length + ")", null);
                            }
                        }
                        receiveLength = 0;
                        continue;
                    }
                    log(1, "Message to terminal", null);
                    lastSent = data;
                    sendMessage(data, data.length, false);
                    continue;
                }
                case 5: {
                    log(1, "Host error reponse event", null);
                    byte[] data = event.getData();
                    if (protocol == 3) {
                        resending = false;
                        lastSent = null;
                        if (bankMode) {
                            reportLocalError(3);
                        }
                        continue;
                    }
                    log(1, "Error message to terminal", null);
                    lastSent = data;
                    sendMessage(data, data.length, false);
                    continue;
                }
                case 6: {
                    log(1, "Message sent event", null);
                    int state = sendState;
                    if (state == 1) {
                        startTimer(1, getAckTimeout() * 1000);
                        continue;
                    }
                    if (state == 3) {
                        startTimer(1, 2000L);
                    }
                    continue;
                }
                case 7:
                    log(1, "No activity timeout event", null);
                    if (bankMode) {
                        if (receiveLength != 0) {
                            log(3, "Partly received msg (" + receiveLength + "): "
                                    + formatForLog(receiveBuffer, receiveLength), null);
                        }
                        reportLocalError(2);
                        continue;
                    }
                    log(3, "Not in bankmode", null);
                    continue;
                case 8: {
                    log(1, "Timeout event", null);
                    int state = sendState;
                    if (state == 1) {
                        cancelTimer(2);
                        if (bankMode) {
                            startTimer(2, 60000L);
                        }
                        if (retryCount < 2) {
                            retryCount++;
                            HostCommunicator current = listener;
                            if (current != null && current.isConnected()) {
                                addEvent(new OutboundEvent(this, 4, lastSent));
                            } else {
                                resending = true;
                                addEvent(new OutboundEvent(this, 3, lastSent));
                            }
                            log(2, "Send retry (" + retryCount + ")", null);
                            continue;
                        }
                        log(4, "Send failed", null);
                        if (reportSendErrors) {
                            reportLocalError(3);
                        }
                        sendState = 0;
                        retryCount = 0;
                        resending = false;
                        lastSent = null;
                        resignal();
                        continue;
                    }
                    if (state == 3) {
                        log(3, "Timeout while waiting for EOT", null);
                        sendState = 0;
                        handleMessage();
                        resetReceiveState();
                    }
                    continue;
                }
                case 9:
                    log(1, "Serial removed event", null);
                    reinitPort(false);
                    continue;
                case 10:
                    log(1, "Serial added event", null);
                    reinitPort(true);
                    continue;
                default:
                    continue;
            }
        }
        initialised = false;
    }

    /**
     * Reopen the serial port after it was removed or added.
     */
    private void reinitPort(boolean added) {
        if (reopenPort(portSettings, reinitAttempts)) {
            showStatus("PAYPOINT COM OK");
            initialised = true;
            return;
        }
        showStatus("PAYPOINT COM FAILED");
        if (!added && bankMode) {
            reportLocalError(6);
        }
        initialised = false;
    }

    private void logMessage(byte[] data, int length) {
        int type = data[0] & 0xff;
        if (type != 113 && (type != 73 || (data[1] & 0xff) != 51 || (data[2] & 0xff) != 48)) {
            log(1, "Msg: " + formatForLog(data, length), null);
            return;
        }
        if (type == 113) {
            log(1, "Host request", null);
            return;
        }
        log(1, "Card info", null);
    }

    /**
     * Reload the driver and try to reopen the port, with growing pauses.
     */
    private boolean reopenPort(PortSettings settings, int attempts) {
        portHandler.close();
        showStatus("RELOADING DRIVER");
        portHandler.reloadDriver();
        boolean opened = false;
        if (settings != null) {
            log(4, "Reinit starts", null);
            for (int attempt = 0; !opened && attempt < attempts; attempt++) {
                sleep((long) (attempt * 300));
                try {
                    int number = attempt + 1;
                    showStatus("REOPENING COM " + number);
                    if (!portHandler.open(settings)) {
                        log(4, "Reinit of com failed" + number, null);
                        continue;
                    }
                    sendState = 0;
                    opened = true;
                    log(2, "Reinit of com successful", null);
                } catch (Exception e) {
                    log(4, "Reinit of com failed " + (attempt + 1), e);
                }
            }
        }
        return opened;
    }

    public final void setExtendedTestMessage(boolean enabled) {
        extendedTestMessage = enabled;
    }

    public final void setBaxNumber(String baxNumber) {
        if (baxNumber.length() != 6) {
            throw new IllegalArgumentException("The baxNumber must be exactly 6 characters");
        }
        this.baxNumber = baxNumber;
    }

    public final void setUseBaxNumber(boolean enabled) {
        useBaxNumber = true;
    }

    /**
     * Start a VAS dialog on the terminal.
     */
    public final void startVas(String id, String name, int command, int flags, int dataType, byte[] payload)
            throws ComNotInitialisedException, TerminalInBankModeException, IllegalInputFormatException {
        if (!initialised) {
            log(4, "Starting VAS dialog, com not inited", null);
            throw new ComNotInitialisedException("Starting VAS dialog");
        }
        if (bankMode) {
            log(4, "Starting test com in bank mode", null);
            throw new TerminalInBankModeException("Starting VAS dialog");
        }
        if (id == null || id.length() == 0 || name == null || name.length() == 0
                || dataType != 0 && (payload == null || payload.length == 0)) {
            log(4, "startVAS parameter empty or missing", null);
            throw new IllegalInputFormatException("startVAS parameter empty or missing");
        }
        if (id.length() > 36 || name.length() > 16 || dataType != 0 && payload.length > 3800) {
            log(4, "startVAS parameter too long", null);
            throw new IllegalInputFormatException("startVAS parameter too long");
        }
        waitForHostDisconnect(false);
        log(1, "startVAS(vasId=" + id + ", vasName=" + name + ", vasCmd=0x" + Integer.toHexString(command)
                + ", vasFlags=0x" + Integer.toHexString(flags) + ", vasDataType=0x" + Integer.toHexString(dataType)
                + ", vasData" + (payload != null ? " length=" + payload.length : "=null") + ")", null);
        try {
            encoder.reset();
            vasId = encoder.encode(CharBuffer.wrap(id.toCharArray())).array();
            vasName = encoder.encode(CharBuffer.wrap(name.toCharArray())).array();
            vasCommand = command;
            vasFlags = flags;
            vasDataType = dataType;
            if (dataType != 0) {
                vasPayload = payload;
            }
        } catch (UnmappableCharacterException e) {
            log(4, "Unable to encode vas parameters: " + e.getMessage(), null);
            throw new IllegalInputFormatException("Unable to encode vas parameters: " + e.getMessage());
        } catch (CharacterCodingException e) {
            log(4, "Unable to encode vas parameters: " + e.getMessage(), null);
            throw new IllegalInputFormatException("Unable to encode vas parameters: " + e.getMessage());
        }
        try {
            buildAdministration(14393);
        } catch (TerminalInLocalModeException e) {
        }
    }
}
