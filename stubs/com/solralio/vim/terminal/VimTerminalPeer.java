/*
 * Stand-in for a payment terminal that the VIM library (com.solralio.vim) talks to. A loopback TCP
 * peer: it connects to the ECR's listening port on 127.0.0.1 and identifies itself with a TIP
 * identification request, or it listens on 127.0.0.1 for an ECR that connects to it (no
 * identification then); either way it speaks EPAS JSON (SaleToPOIRequest / SaleToPOIResponse), every
 * message framed with a 4-byte big-endian length (length 0 = keep-alive, answered in kind).
 * It answers what it receives: login, logout, payment and refund (approving the requested amount,
 * or refusing when told to), reversal of a payment it approved, abort of a payment it holds,
 * transaction status of the transaction its message reference names (the last one without a
 * reference), reconciliation totals of its approved payments, admin, terminal print, card
 * acquisition, balance inquiry (the card's balance kept from what was booked on it: refunds add,
 * payments take), account selection, account operation selection (the operation the request
 * names, else a complete payment), reset context and barcode input. On demand it asks the ECR for
 * display, print and input during a payment and sends card events.
 */
package com.solralio.vim.terminal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VimTerminalPeer implements Closeable {

    private static final long ECR_ANSWER_WAIT_MS = 10000;

    private final String serialNumber;
    private final String poiId;
    private final BlockingQueue<JsonObject> identification = new LinkedBlockingQueue<>();
    private final BlockingQueue<JsonObject> ecrResponses = new LinkedBlockingQueue<>();
    private final List<JsonObject> received = Collections.synchronizedList(new ArrayList<JsonObject>());
    private final List<JsonObject> approved = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private volatile Socket socket;
    private ServerSocket server;
    private volatile boolean refusing;
    private volatile boolean holdingPayments;
    private volatile boolean silent;
    private volatile boolean askingEcr;
    private volatile JsonObject heldPayment;
    private JsonObject lastTransactionResponse;
    private final Map<String, JsonObject> transactions = new HashMap<>();
    private BigDecimal balance = BigDecimal.ZERO;
    private int transactionCounter;
    private int deviceCounter;
    private int reconciliationCounter;

    public VimTerminalPeer(String serialNumber, String poiId) {
        this.serialNumber = serialNumber;
        this.poiId = poiId;
    }

    /** Payments are refused (ErrorCondition Refusal) while set. */
    public void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /** Payments are held unanswered until the ECR aborts them while set. */
    public void setHoldingPayments(boolean holdingPayments) {
        this.holdingPayments = holdingPayments;
    }

    /** Service requests get no answer at all while set (keep-alives still do). */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * While set, a payment first shows a display text, sends a card event, asks the ECR to print
     * the merchant copy and to confirm the amount; it is approved only when the cashier confirms.
     */
    public void setAskingEcr(boolean askingEcr) {
        this.askingEcr = askingEcr;
    }

    /** Messages received from the ECR, in arrival order (keep-alives left out). */
    public List<JsonObject> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * Connects to the ECR and runs the TIP identification offering EPAS 2.0.
     *
     * @return true when the ECR accepted the terminal
     */
    public boolean connect(String host, int port, long timeoutMs) throws IOException, InterruptedException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), (int) timeoutMs);
        final Socket current = socket;
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(current);
            }
        }, "VimTerminalPeerReader");
        reader.setDaemon(true);
        reader.start();

        JsonObject protocol = new JsonObject();
        protocol.addProperty("Name", "EPAS");
        protocol.addProperty("Version", "2.0");
        JsonArray supported = new JsonArray();
        supported.add(protocol);
        JsonObject terminal = new JsonObject();
        terminal.addProperty("POIID", poiId);
        terminal.addProperty("POISerialNumber", serialNumber);
        JsonObject request = new JsonObject();
        request.add("POITerminal", terminal);
        request.add("Protocol", protocol);
        request.add("SupportedProtocols", supported);
        JsonObject envelope = new JsonObject();
        envelope.add("POIIdentificationRequest", request);
        send(envelope);

        JsonObject answer = identification.poll(timeoutMs, TimeUnit.MILLISECONDS);
        return answer != null
                && "Success".equals(answer.getAsJsonObject("Response").get("Result").getAsString());
    }

    /**
     * Waits for the ECR to connect (the ECR-initiated way) on the given address, port 0 taking a
     * free one; each connection that comes in replaces the one before.
     *
     * @return the port listened on
     */
    public int listen(String host, int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(host, port));
        final ServerSocket current = server;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket accepted = current.accept();
                        socket = accepted;
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                readLoop(accepted);
                            }
                        }, "VimTerminalPeerReader");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException ignored) {
                }
            }
        }, "VimTerminalPeerAcceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    /** Closes the connection the way a terminal that loses its network would. */
    public void dropConnection() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Sends a card inserted or removed event for the given ECR. */
    public void sendCardEvent(String saleId, boolean inserted) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("MessageClass", "Event");
        header.addProperty("MessageCategory", "Event");
        header.addProperty("MessageType", "Notification");
        header.addProperty("DeviceID", String.valueOf(++deviceCounter));
        header.addProperty("SaleID", saleId);
        header.addProperty("POIID", poiId);
        JsonObject event = new JsonObject();
        event.addProperty("EventToNotify", inserted ? "CardInserted" : "CardRemoved");
        event.addProperty("TimeStamp", now());
        JsonObject body = new JsonObject();
        body.add("MessageHeader", header);
        body.add("EventNotification", event);
        JsonObject envelope = new JsonObject();
        envelope.add("SaleToPOIRequest", body);
        send(envelope);
    }

    @Override
    public void close() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        dropConnection();
        worker.shutdownNow();
    }

    private void readLoop(Socket current) {
        try {
            DataInputStream in = new DataInputStream(current.getInputStream());
            while (true) {
                int length = in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                if (length == 0) {
                    sendFrame(new byte[0]);
                    continue;
                }
                JsonObject message = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                dispatch(message);
            }
        } catch (IOException | RuntimeException e) {
            dropConnection();
        }
    }

    private void dispatch(final JsonObject message) {
        if (message.has("POIIdentificationResponse")) {
            identification.add(message.getAsJsonObject("POIIdentificationResponse"));
            return;
        }
        received.add(message);
        if (message.has("SaleToPOIResponse")) {
            ecrResponses.add(message.getAsJsonObject("SaleToPOIResponse"));
            return;
        }
        final JsonObject request = message.getAsJsonObject("SaleToPOIRequest");
        if (request == null || silent) {
            return;
        }
        final String category = request.getAsJsonObject("MessageHeader").get("MessageCategory").getAsString();
        // One worker answers in arrival order, so an abort finds the payment it follows.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("Abort".equals(category)) {
                        abortHeldPayment();
                        return;
                    }
                    answer(request);
                } catch (IOException | InterruptedException e) {
                    dropConnection();
                }
            }
        });
    }

    private void answer(JsonObject request) throws IOException, InterruptedException {
        JsonObject header = request.getAsJsonObject("MessageHeader");
        String category = header.get("MessageCategory").getAsString();
        JsonObject body;
        switch (category) {
            case "Login":
                body = loginResponse();
                break;
            case "Logout":
            case "Admin":
            case "EnableService":
                body = result(success());
                break;
            case "Payment":
                body = paymentResponse(header, request.getAsJsonObject("PaymentRequest"));
                if (body == null) {
                    return;
                }
                break;
            case "Reversal":
                body = reversalResponse(request.getAsJsonObject("ReversalRequest"));
                rememberTransaction(header, "Reversal", "ReversalResponse", body);
                break;
            case "TransactionStatus":
                body = transactionStatusResponse(request.getAsJsonObject("TransactionStatusRequest"));
                break;
            case "Reconciliation":
                body = reconciliationResponse(request.getAsJsonObject("ReconciliationRequest"));
                break;
            case "Print":
                body = result(success());
                body.addProperty("DocumentQualifier", request.getAsJsonObject("PrintRequest")
                        .getAsJsonObject("PrintOutput").get("DocumentQualifier").getAsString());
                break;
            case "CardAcquisition":
                body = cardAcquisitionResponse(request.getAsJsonObject("CardAcquisitionRequest"));
                break;
            case "BalanceInquiry":
                body = balanceInquiryResponse();
                break;
            case "AccountSelection":
                body = accountSelectionResponse(request.getAsJsonObject("AccountSelectionRequest"));
                break;
            case "AccountOperationSelection":
                body = accountOperationSelectionResponse(request.getAsJsonObject("AccountOperationSelectionRequest"));
                break;
            case "Input":
                body = barcodeInputResponse(request.getAsJsonObject("InputRequest"));
                break;
            default:
                body = result(failure("NotAllowed", "Unsupported category " + category));
                break;
        }
        sendResponse(header, category, body);
    }

    private JsonObject loginResponse() {
        JsonObject software = new JsonObject();
        software.addProperty("ManufacturerID", "Stand-in");
        software.addProperty("ApplicationName", "VimTerminalPeer");
        software.addProperty("SoftwareVersion", "1.0");
        software.addProperty("CertificationCode", "none");
        JsonObject printer = new JsonObject();
        printer.addProperty("LineLength", 32);
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.add("Printer", printer);
        JsonArray capabilities = new JsonArray();
        // These capabilities are fixed, whatever the hardware; a real terminal reports what it
        // actually has.
        for (String capability : new String[]{"CashierDisplay", "CashierInput", "PrinterReceipt",
                "PrinterDocument", "ICC", "EMVContactless", "MagStripe", "BarcodeScan"}) {
            capabilities.add(capability);
        }
        JsonObject terminalData = new JsonObject();
        terminalData.addProperty("TerminalEnvironment", "Attended");
        terminalData.addProperty("POISerialNumber", serialNumber);
        terminalData.add("_vf_DeviceInfo", deviceInfo);
        terminalData.add("POICapabilities", capabilities);
        JsonObject status = new JsonObject();
        status.addProperty("GlobalStatus", "OK");
        JsonObject systemData = new JsonObject();
        systemData.addProperty("DateTime", now());
        systemData.add("POISoftware", software);
        systemData.add("POITerminalData", terminalData);
        systemData.add("POIStatus", status);
        JsonObject body = result(success());
        body.add("POISystemData", systemData);
        return body;
    }

    /**
     * Returns null when the payment is held for an abort; the abort answers it later.
     */
    private JsonObject paymentResponse(JsonObject header, JsonObject paymentRequest)
            throws IOException, InterruptedException {
        JsonObject amounts = paymentRequest.getAsJsonObject("PaymentTransaction").getAsJsonObject("AmountsReq");
        BigDecimal amount = amounts.get("RequestedAmount").getAsBigDecimal();
        String paymentType = paymentRequest.has("PaymentData") && paymentRequest.getAsJsonObject("PaymentData").has("PaymentType")
                ? paymentRequest.getAsJsonObject("PaymentData").get("PaymentType").getAsString() : "Normal";
        JsonObject saleData = paymentRequest.getAsJsonObject("SaleData");

        if (holdingPayments) {
            JsonObject held = new JsonObject();
            held.add("MessageHeader", header);
            held.add("SaleData", saleData);
            held.addProperty("PaymentType", paymentType);
            heldPayment = held;
            return null;
        }

        // A real terminal's answer depends on the card and the acquirer. Here every payment is
        // approved for the full requested amount, with merchant M-1, unless refusing or askingEcr
        // says otherwise.
        String refusal = refusing ? "Declined by stand-in" : null;
        if (refusal == null && askingEcr && !askEcr(header, amount)) {
            refusal = "Cashier did not confirm";
        }

        JsonObject paymentResult = new JsonObject();
        paymentResult.addProperty("PaymentType", paymentType);
        JsonObject response;
        if (refusal != null) {
            response = failure("Refusal", refusal);
        } else {
            response = success();
            JsonObject amountsResp = new JsonObject();
            amountsResp.addProperty("AuthorizedAmount", amount);
            paymentResult.add("AmountsResp", amountsResp);
            paymentResult.add("PaymentInstrumentData", cardInstrument());
            JsonObject acquirerData = new JsonObject();
            acquirerData.addProperty("MerchantID", "M-1");
            acquirerData.addProperty("AcquirerPOIID", poiId);
            acquirerData.add("AcquirerTransactionID", transactionId("A" + (transactionCounter + 1)));
            acquirerData.addProperty("ApprovalCode", "OK" + (transactionCounter + 1));
            paymentResult.add("PaymentAcquirerData", acquirerData);
            JsonArray receipts = new JsonArray();
            receipts.add(receipt("CustomerReceipt", ("Refund".equals(paymentType) ? "REFUND " : "PURCHASE ") + amount.toPlainString()));
            paymentResult.add("PaymentReceipt", receipts);
        }
        JsonObject body = new JsonObject();
        body.add("Response", response);
        if (saleData != null) {
            body.add("SaleData", saleData);
        }
        body.add("POIData", poiData("T" + (++transactionCounter)));
        body.add("PaymentResult", paymentResult);
        if (refusal == null) {
            JsonObject record = new JsonObject();
            record.addProperty("Amount", amount);
            record.addProperty("PaymentType", paymentType);
            record.add("POIData", body.get("POIData"));
            synchronized (approved) {
                approved.add(record);
                balance = "Refund".equals(paymentType) ? balance.add(amount) : balance.subtract(amount);
            }
        }
        rememberTransaction(header, "Payment", "PaymentResponse", body);
        return body;
    }

    /**
     * Shows the amount, reports the card, has the ECR print the merchant copy and asks the cashier
     * to confirm. Returns whether the cashier confirmed.
     */
    private boolean askEcr(JsonObject serviceHeader, BigDecimal amount) throws IOException, InterruptedException {
        String saleId = serviceHeader.get("SaleID").getAsString();
        String serviceId = serviceHeader.get("ServiceID").getAsString();

        JsonObject display = new JsonObject();
        JsonArray outputs = new JsonArray();
        JsonObject output = outputText("CashierDisplay", "Display", "Amount " + amount.toPlainString());
        output.addProperty("ResponseRequiredFlag", false);
        outputs.add(output);
        display.add("DisplayOutput", outputs);
        sendDeviceRequest(saleId, serviceId, "Display", "DisplayRequest", display);

        sendCardEvent(saleId, true);

        JsonObject printOutput = new JsonObject();
        printOutput.addProperty("DocumentQualifier", "CashierReceipt");
        printOutput.addProperty("ResponseMode", "PrintEnd");
        JsonObject content = new JsonObject();
        content.addProperty("OutputFormat", "Text");
        JsonArray texts = new JsonArray();
        JsonObject text = new JsonObject();
        text.addProperty("Text", "MERCHANT COPY " + amount.toPlainString());
        texts.add(text);
        content.add("OutputText", texts);
        printOutput.add("OutputContent", content);
        JsonObject print = new JsonObject();
        print.add("PrintOutput", printOutput);
        sendDeviceRequest(saleId, serviceId, "Print", "PrintRequest", print);
        JsonObject printAnswer = ecrResponses.poll(ECR_ANSWER_WAIT_MS, TimeUnit.MILLISECONDS);
        if (printAnswer == null) {
            return false;
        }

        JsonObject inputData = new JsonObject();
        inputData.addProperty("Device", "CashierInput");
        inputData.addProperty("InfoQualify", "Input");
        inputData.addProperty("InputCommand", "GetConfirmation");
        JsonObject input = new JsonObject();
        input.add("DisplayOutput", outputText("CashierDisplay", "Input", "Confirm " + amount.toPlainString() + "?"));
        input.add("InputData", inputData);
        sendDeviceRequest(saleId, serviceId, "Input", "InputRequest", input);
        JsonObject inputAnswer = ecrResponses.poll(ECR_ANSWER_WAIT_MS, TimeUnit.MILLISECONDS);
        if (inputAnswer == null || !inputAnswer.has("InputResponse")) {
            return false;
        }
        JsonObject inputResult = inputAnswer.getAsJsonObject("InputResponse").getAsJsonObject("InputResult");
        return "Success".equals(inputResult.getAsJsonObject("Response").get("Result").getAsString())
                && inputResult.has("Input")
                && inputResult.getAsJsonObject("Input").has("ConfirmedFlag")
                && inputResult.getAsJsonObject("Input").get("ConfirmedFlag").getAsBoolean();
    }

    private void abortHeldPayment() {
        JsonObject held = heldPayment;
        heldPayment = null;
        if (held == null) {
            return;
        }
        JsonObject paymentResult = new JsonObject();
        paymentResult.addProperty("PaymentType", held.get("PaymentType").getAsString());
        JsonObject body = new JsonObject();
        body.add("Response", failure("Aborted", "Aborted by ECR"));
        if (held.has("SaleData") && !held.get("SaleData").isJsonNull()) {
            body.add("SaleData", held.get("SaleData"));
        }
        body.add("POIData", poiData("T" + (++transactionCounter)));
        body.add("PaymentResult", paymentResult);
        try {
            sendResponse(held.getAsJsonObject("MessageHeader"), "Payment", body);
        } catch (IOException e) {
            dropConnection();
        }
    }

    private JsonObject reversalResponse(JsonObject reversalRequest) {
        JsonObject original = reversalRequest.getAsJsonObject("OriginalPOITransaction");
        String originalId = original != null && original.has("POITransactionID")
                ? original.getAsJsonObject("POITransactionID").get("TransactionID").getAsString() : null;
        JsonObject found = null;
        synchronized (approved) {
            for (JsonObject record : approved) {
                if (record.getAsJsonObject("POIData").getAsJsonObject("POITransactionID")
                        .get("TransactionID").getAsString().equals(originalId)) {
                    found = record;
                }
            }
            if (found != null) {
                approved.remove(found);
                BigDecimal amount = found.get("Amount").getAsBigDecimal();
                balance = "Refund".equals(found.get("PaymentType").getAsString()) ? balance.subtract(amount) : balance.add(amount);
            }
        }
        JsonObject body;
        if (found == null) {
            body = result(failure("NotFound", "No approved transaction " + originalId));
        } else {
            body = result(success());
            body.addProperty("ReversedAmount", found.get("Amount").getAsBigDecimal());
            JsonObject reversalData = new JsonObject();
            reversalData.add("AcquirerTransactionID", transactionId("A" + (transactionCounter + 1)));
            body.add("_vf_ReversalAcquirerData", reversalData);
        }
        if (reversalRequest.has("SaleData")) {
            body.add("SaleData", reversalRequest.get("SaleData"));
        }
        body.add("POIData", poiData("T" + (++transactionCounter)));
        return body;
    }

    private JsonObject transactionStatusResponse(JsonObject statusRequest) {
        JsonObject reference = statusRequest == null ? null : statusRequest.getAsJsonObject("MessageReference");
        JsonObject last = reference == null || !reference.has("ServiceID") ? lastTransactionResponse
                : transactions.get(reference.get("ServiceID").getAsString());
        if (last == null || reference != null && reference.has("MessageCategory") && !reference.get("MessageCategory")
                .equals(last.getAsJsonObject("MessageHeader").get("MessageCategory"))) {
            return result(failure("NotFound", "No transaction"));
        }
        JsonObject body = result(success());
        body.add("RepeatedMessageResponse", last);
        if (reference != null) {
            body.add("MessageReference", reference);
        }
        return body;
    }

    private JsonObject reconciliationResponse(JsonObject reconciliationRequest) {
        String type = reconciliationRequest.get("ReconciliationType").getAsString();
        int debitCount = 0;
        int creditCount = 0;
        BigDecimal debit = BigDecimal.ZERO;
        BigDecimal credit = BigDecimal.ZERO;
        synchronized (approved) {
            for (JsonObject record : approved) {
                if ("Refund".equals(record.get("PaymentType").getAsString())) {
                    creditCount++;
                    credit = credit.add(record.get("Amount").getAsBigDecimal());
                } else {
                    debitCount++;
                    debit = debit.add(record.get("Amount").getAsBigDecimal());
                }
            }
            if (!"SaleReconciliation".equals(type) && !"PreviousReconciliation".equals(type)) {
                approved.clear();
            }
        }
        JsonArray paymentTotals = new JsonArray();
        paymentTotals.add(paymentTotal("Debit", debitCount, debit));
        paymentTotals.add(paymentTotal("Credit", creditCount, credit));
        JsonObject totals = new JsonObject();
        totals.addProperty("PaymentInstrumentType", "Card");
        // All approved payments are totalled under one VISA brand. A real terminal splits totals
        // by the brands it actually took.
        totals.addProperty("CardBrand", "VISA");
        totals.add("PaymentTotals", paymentTotals);
        JsonArray transactionTotals = new JsonArray();
        transactionTotals.add(totals);
        JsonObject body = result(success());
        body.addProperty("ReconciliationType", type);
        body.addProperty("POIReconciliationID", String.valueOf(++reconciliationCounter));
        body.add("TransactionTotals", transactionTotals);
        return body;
    }

    private JsonObject cardAcquisitionResponse(JsonObject cardAcquisitionRequest) {
        JsonObject body = result(success());
        if (cardAcquisitionRequest.has("SaleData")) {
            body.add("SaleData", cardAcquisitionRequest.get("SaleData"));
        }
        body.add("POIData", poiData("C" + (++transactionCounter)));
        body.add("PaymentInstrumentData", cardInstrument());
        JsonArray brands = new JsonArray();
        brands.add("VISA");
        body.add("PaymentBrand", brands);
        return body;
    }

    private JsonObject balanceInquiryResponse() {
        JsonObject status = new JsonObject();
        // This is one running balance for every card, in NOK only, built from what was booked
        // here. A real terminal reads it from the card's account.
        status.addProperty("CurrentBalance", balance);
        status.addProperty("Currency", "NOK");
        status.add("PaymentInstrumentData", cardInstrument());
        JsonObject body = result(success());
        body.add("PaymentAccountStatus", status);
        return body;
    }

    private JsonObject accountSelectionResponse(JsonObject accountSelectionRequest) {
        JsonObject body = result(success());
        JsonArray items = accountSelectionRequest.getAsJsonArray("AccountItem");
        if (items != null && items.size() > 0 && items.get(0).getAsJsonObject().has("SaleAccountID")) {
            body.add("SaleAccountID", items.get(0).getAsJsonObject().get("SaleAccountID"));
        }
        return body;
    }

    private JsonObject accountOperationSelectionResponse(JsonObject request) {
        JsonObject body = result(success());
        JsonObject details = request.getAsJsonObject("AccountDetails");
        if (details != null && details.has("AccountItem")
                && details.getAsJsonObject("AccountItem").has("SaleAccountID")) {
            body.add("SaleAccountID", details.getAsJsonObject("AccountItem").get("SaleAccountID"));
        }
        JsonObject data = new JsonObject();
        JsonObject current = request.getAsJsonObject("CurrentAccountOperationResult");
        data.addProperty("AccountOperation", current != null && current.has("AccountOperation")
                ? current.get("AccountOperation").getAsString() : "CompletePayment");
        body.add("AccountOperationData", data);
        return body;
    }

    private JsonObject barcodeInputResponse(JsonObject inputRequest) {
        JsonObject inputData = inputRequest.getAsJsonObject("InputData");
        JsonObject barcode = new JsonObject();
        barcode.addProperty("BarcodeType", "EAN13");
        // The same barcode comes back for every input request, with no scan, as a real terminal
        // would make.
        barcode.addProperty("BarcodeValue", "7038010009457");
        JsonObject input = new JsonObject();
        input.addProperty("InputCommand", inputData.get("InputCommand").getAsString());
        input.add("OutputBarcode", barcode);
        JsonObject inputResult = new JsonObject();
        inputResult.addProperty("Device", inputData.get("Device").getAsString());
        inputResult.addProperty("InfoQualify", inputData.get("InfoQualify").getAsString());
        inputResult.add("Response", success());
        inputResult.add("Input", input);
        JsonObject body = new JsonObject();
        body.add("InputResult", inputResult);
        return body;
    }

    private void rememberTransaction(JsonObject requestHeader, String category, String bodyName, JsonObject body) {
        JsonObject header = responseHeader(requestHeader, category);
        JsonObject repeatedBody = new JsonObject();
        repeatedBody.add(bodyName, body);
        JsonObject repeated = new JsonObject();
        repeated.add("MessageHeader", header);
        repeated.add("RepeatedResponseMessageBody", repeatedBody);
        lastTransactionResponse = repeated;
        if (requestHeader.has("ServiceID")) {
            transactions.put(requestHeader.get("ServiceID").getAsString(), repeated);
        }
    }

    private void sendDeviceRequest(String saleId, String serviceId, String category, String bodyName, JsonObject body)
            throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("MessageClass", "Device");
        header.addProperty("MessageCategory", category);
        header.addProperty("MessageType", "Request");
        header.addProperty("ServiceID", serviceId);
        header.addProperty("DeviceID", String.valueOf(++deviceCounter));
        header.addProperty("SaleID", saleId);
        header.addProperty("POIID", poiId);
        JsonObject request = new JsonObject();
        request.add("MessageHeader", header);
        request.add(bodyName, body);
        JsonObject envelope = new JsonObject();
        envelope.add("SaleToPOIRequest", request);
        send(envelope);
    }

    private void sendResponse(JsonObject requestHeader, String category, JsonObject body) throws IOException {
        JsonObject response = new JsonObject();
        response.add("MessageHeader", responseHeader(requestHeader, category));
        response.add(category + "Response", body);
        JsonObject envelope = new JsonObject();
        envelope.add("SaleToPOIResponse", response);
        send(envelope);
    }

    private JsonObject responseHeader(JsonObject requestHeader, String category) {
        JsonObject header = new JsonObject();
        for (String field : new String[]{"MessageClass", "ServiceID", "DeviceID", "SaleID", "POIID"}) {
            JsonElement value = requestHeader.get(field);
            if (value != null && !value.isJsonNull()) {
                header.add(field, value);
            }
        }
        header.addProperty("MessageCategory", category);
        header.addProperty("MessageType", "Response");
        if (!header.has("POIID")) {
            header.addProperty("POIID", poiId);
        }
        return header;
    }

    /**
     * Every answer carries this same VISA card. A real terminal reports the card actually
     * presented.
     */
    private JsonObject cardInstrument() {
        JsonObject cardData = new JsonObject();
        cardData.addProperty("PaymentBrand", "VISA");
        cardData.addProperty("MaskedPAN", "476173******0119");
        cardData.addProperty("EntryMode", "ICC");
        JsonObject instrument = new JsonObject();
        instrument.addProperty("PaymentInstrumentType", "Card");
        instrument.add("CardData", cardData);
        return instrument;
    }

    private JsonObject poiData(String transactionId) {
        JsonObject poiData = new JsonObject();
        poiData.add("POITransactionID", transactionId(transactionId));
        poiData.addProperty("POIReconciliationID", String.valueOf(reconciliationCounter + 1));
        return poiData;
    }

    private static JsonObject transactionId(String id) {
        JsonObject transactionId = new JsonObject();
        transactionId.addProperty("TransactionID", id);
        transactionId.addProperty("TimeStamp", now());
        return transactionId;
    }

    private static JsonObject receipt(String documentQualifier, String line) {
        JsonObject text = new JsonObject();
        text.addProperty("Text", line);
        JsonArray texts = new JsonArray();
        texts.add(text);
        JsonObject content = new JsonObject();
        content.addProperty("OutputFormat", "Text");
        content.add("OutputText", texts);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("DocumentQualifier", documentQualifier);
        receipt.addProperty("RequiredSignatureFlag", false);
        receipt.add("OutputContent", content);
        return receipt;
    }

    private static JsonObject outputText(String device, String infoQualify, String line) {
        JsonObject text = new JsonObject();
        text.addProperty("Text", line);
        JsonArray texts = new JsonArray();
        texts.add(text);
        JsonObject content = new JsonObject();
        content.addProperty("OutputFormat", "Text");
        content.add("OutputText", texts);
        JsonObject output = new JsonObject();
        output.addProperty("Device", device);
        output.addProperty("InfoQualify", infoQualify);
        output.add("OutputContent", content);
        return output;
    }

    private static JsonObject paymentTotal(String type, int count, BigDecimal amount) {
        JsonObject total = new JsonObject();
        total.addProperty("TransactionType", type);
        total.addProperty("TransactionCount", count);
        total.addProperty("TransactionAmount", amount);
        return total;
    }

    private static JsonObject result(JsonObject response) {
        JsonObject body = new JsonObject();
        body.add("Response", response);
        return body;
    }

    private static JsonObject success() {
        JsonObject response = new JsonObject();
        response.addProperty("Result", "Success");
        return response;
    }

    private static JsonObject failure(String errorCondition, String reason) {
        JsonObject response = new JsonObject();
        response.addProperty("Result", "Failure");
        response.addProperty("ErrorCondition", errorCondition);
        response.addProperty("AdditionalResponse", reason);
        return response;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date());
    }

    private void send(JsonObject message) throws IOException {
        sendFrame(message.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendFrame(byte[] payload) throws IOException {
        Socket current = socket;
        synchronized (this) {
            OutputStream out = current.getOutputStream();
            out.write(ByteBuffer.allocate(4).putInt(payload.length).array());
            out.write(payload);
            out.flush();
        }
    }
}
