/*
 * Stand-in for a Galdavel EPAS payment terminal on the local network (the host that
 * se.galdavel.epas.connections.classes.EpasClient connects to). A loopback TCP peer on 127.0.0.1
 * speaking the terminal's framing (4-byte big-endian length, length 0 = keep-alive) and its XML
 * messages: login, logout, payment (purchase / refund), reversal and abort, with display prompts,
 * a signature prompt and receipt print requests. One test card with an available balance decides
 * approvals.
 */
package se.galdavel;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EpasTerminalPeer implements Closeable {
    private static final String CARD_NAME = "VISA";
    private static final String MASKED_PAN = "************4242";
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx");

    private final ServerSocket server;
    private volatile Socket client;
    private DataOutputStream out;
    private volatile boolean closed = false;

    private BigDecimal balance;
    private volatile boolean signatureRequired = false;
    private volatile boolean waitForCard = false;
    private boolean loggedIn = false;
    private String terminalId = null;
    private int nextTransactionId = 1000;
    private final Map<String, BigDecimal[]> transactions = new HashMap<>();

    private final BlockingQueue<Document> cashierInput = new LinkedBlockingQueue<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicInteger keepAlives = new AtomicInteger();
    private final AtomicInteger connections = new AtomicInteger();

    /** Listens on 127.0.0.1 at a free port; the card holds balance (major units). */
    public EpasTerminalPeer(String balance) throws IOException {
        this(balance, 0);
    }

    /** Listens on 127.0.0.1 at the given port (the terminal's fixed port). */
    public EpasTerminalPeer(String balance, int port) throws IOException {
        this.balance = new BigDecimal(balance);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 5);
        Thread acceptor = new Thread(this::acceptLoop, "EPAS peer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() { return server.getLocalPort(); }

    /** The card needs a signature, which the cashier must accept for an approval. */
    public void setSignatureRequired(boolean required) { signatureRequired = required; }

    /** Payments wait for a card that is never presented until an abort ends them. */
    public void setWaitForCard(boolean wait) { waitForCard = wait; }

    public synchronized BigDecimal getBalance() { return balance; }

    public int getKeepAliveCount() { return keepAlives.get(); }

    public int getConnectionCount() { return connections.get(); }

    /** Root element names of the messages received so far, e.g. "LoginRequest". */
    public List<String> getReceived() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    /** Sends a frame as given, for framing checks. */
    public void sendRaw(byte[] bytes) throws IOException {
        synchronized (this) {
            out.write(bytes);
            out.flush();
        }
    }

    /** Closes the current connection as a terminal going off the network would. */
    public void dropConnection() throws IOException {
        Socket s = client;
        if (s != null) s.close();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        dropConnection();
        server.close();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                synchronized (this) {
                    client = s;
                    out = new DataOutputStream(s.getOutputStream());
                }
                connections.incrementAndGet();
                Thread reader = new Thread(() -> readLoop(s), "EPAS peer reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int length = in.readInt();
                if (length == 0) {
                    keepAlives.incrementAndGet();
                    send(new byte[0]);
                    continue;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
                Element header = first(doc, "MessageHeader");
                Element message = (Element) header.getNextSibling();
                received.add(message.getTagName());
                handle(doc, header, message);
            }
        } catch (Exception e) {
            // connection closed
        }
    }

    private void handle(Document doc, Element header, Element message) throws Exception {
        String serviceId = header.getAttribute("ServiceID");
        switch (message.getTagName()) {
            case "LoginRequest":
                synchronized (this) {
                    terminalId = header.getAttribute("POIID");
                    loggedIn = !terminalId.isEmpty();
                }
                Document login = response("Login", serviceId, "LoginResponse", loggedIn, loggedIn ? null : "MessageFormat");
                Element software = login.createElement("POISoftware");
                software.setAttribute("ManufacturerID", "AlternativePaymentMethods=1,Receipts");
                login.getDocumentElement().getLastChild().appendChild(software);
                send(login);
                break;
            case "LogoutRequest":
                synchronized (this) { loggedIn = false; }
                send(response("Logout", serviceId, "LogoutResponse", true, null));
                break;
            case "PaymentRequest":
                Thread worker = new Thread(() -> payment(serviceId, message), "EPAS peer payment");
                worker.setDaemon(true);
                worker.start();
                break;
            case "ReversalRequest":
                reversal(serviceId, first(doc, "POITransactionID").getAttribute("TransactionID"));
                break;
            case "InputResponse":
            case "AbortRequest":
                cashierInput.add(doc);
                break;
            default:
                break;
        }
    }

    private void payment(String serviceId, Element request) {
        try {
            Element amounts = (Element) request.getElementsByTagName("AmountsReq").item(0);
            BigDecimal amount = new BigDecimal(amounts.getAttribute("RequestedAmount"));
            BigDecimal cashback = new BigDecimal(amounts.getAttribute("CashBackAmount"));
            boolean refund = "Refund".equals(((Element) request.getElementsByTagName("PaymentData").item(0)).getAttribute("PaymentType"));
            BigDecimal total = amount.add(cashback);

            if (!isLoggedIn()) {
                send(paymentResponse(serviceId, false, "LoggedOut", null, null, total));
                return;
            }
            display("PRESENT CARD", 0, false);
            cashierInput.clear();
            if (waitForCard) {
                Document input = cashierInput.poll(30, TimeUnit.SECONDS);
                if (input != null && input.getDocumentElement().getElementsByTagName("AbortRequest").getLength() > 0) {
                    send(paymentResponse(serviceId, false, "Aborted", "Cancelled by ECR", null, total));
                    return;
                }
            }
            display(refund ? "REFUND " + total : "AMOUNT " + total, 0, false);

            String error = null;
            String info = null;
            if (signatureRequired) {
                display("SIGNATURE REQUIRED", 662, true);
                Document input = cashierInput.poll(30, TimeUnit.SECONDS);
                if (input == null || input.getElementsByTagName("AbortRequest").getLength() > 0) {
                    send(paymentResponse(serviceId, false, "Aborted", "Cancelled by ECR", null, total));
                    return;
                }
                if (!"yes".equals(first(input, "TextInput").getTextContent())) {
                    error = "Refusal";
                    info = "Signature rejected";
                }
            }
            String reference = null;
            synchronized (this) {
                if (error == null && !refund && total.compareTo(balance) > 0) {
                    error = "Refusal";
                    info = "Insufficient funds";
                }
                if (error == null) {
                    reference = String.valueOf(nextTransactionId++);
                    balance = refund ? balance.add(total) : balance.subtract(total);
                    transactions.put(reference, new BigDecimal[]{refund ? total.negate() : total});
                }
            }
            print(reference, refund, error == null, total);
            display(error == null ? "APPROVED" : "DECLINED", 0, false);
            send(paymentResponse(serviceId, error == null, error, info, reference, total));
        } catch (Exception e) {
            // connection gone
        }
    }

    private void reversal(String serviceId, String reference) throws Exception {
        BigDecimal amount;
        synchronized (this) {
            BigDecimal[] entry = transactions.remove(reference);
            amount = entry == null ? null : entry[0];
            if (amount != null) balance = balance.add(amount);
        }
        Document doc = response("Reversal", serviceId, "ReversalResponse", amount != null, amount == null ? "NotFound" : null);
        Element body = (Element) doc.getDocumentElement().getLastChild();
        Element poi = doc.createElement("POITransactionID");
        poi.setAttribute("TransactionID", reference);
        body.appendChild(poi);
        if (amount != null) {
            Element resp = doc.createElement("AmountsResp");
            resp.setAttribute("AuthorizedAmount", amount.abs().toPlainString());
            body.appendChild(resp);
        }
        send(doc);
    }

    private synchronized boolean isLoggedIn() { return loggedIn; }

    private Document paymentResponse(String serviceId, boolean approved, String error, String info, String reference, BigDecimal total) throws Exception {
        Document doc = response("Payment", serviceId, "PaymentResponse", approved, error);
        Element body = (Element) doc.getDocumentElement().getLastChild();
        if (info != null) {
            Element additional = doc.createElement("AdditionalResponse");
            additional.setTextContent(info);
            first(doc, "Response").appendChild(additional);
        }
        Element poiData = doc.createElement("POIData");
        Element poi = doc.createElement("POITransactionID");
        poi.setAttribute("TransactionID", reference == null ? "" : reference);
        poiData.appendChild(poi);
        body.appendChild(poiData);
        Element result = doc.createElement("PaymentResult");
        Element amounts = doc.createElement("AmountsResp");
        amounts.setAttribute("AuthorizedAmount", approved ? total.toPlainString() : "0");
        result.appendChild(amounts);
        body.appendChild(result);
        return doc;
    }

    private Document response(String category, String serviceId, String bodyName, boolean success, String error) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("SaleToPOIResponse");
        doc.appendChild(root);
        root.appendChild(header(doc, "Service", category, "Response", serviceId));
        Element body = doc.createElement(bodyName);
        Element response = doc.createElement("Response");
        response.setAttribute("Result", success ? "Success" : "Failure");
        if (error != null) response.setAttribute("ErrorCondition", error);
        body.appendChild(response);
        root.appendChild(body);
        return doc;
    }

    private void display(String text, int promptId, boolean inputRequired) throws Exception {
        Document doc = request("Service", "Display", "DisplayRequest");
        Element body = (Element) doc.getDocumentElement().getLastChild();
        Element output = doc.createElement("DisplayOutput");
        output.setAttribute("PromptId", String.valueOf(promptId));
        Element outputText = doc.createElement("OutputText");
        outputText.setTextContent(text);
        output.appendChild(outputText);
        body.appendChild(output);
        Element input = doc.createElement("Input");
        input.setAttribute("Required", inputRequired ? "Yes" : "No");
        input.setAttribute("Type", "TextString");
        body.appendChild(input);
        send(doc);
    }

    private void print(String reference, boolean refund, boolean approved, BigDecimal total) throws Exception {
        Document doc = request("Device", "Print", "PrintRequest");
        Element body = (Element) doc.getDocumentElement().getLastChild();
        Element output = doc.createElement("PrintOutput");
        output.setAttribute("DocumentQualifier", "CustomerReceipt");
        body.appendChild(output);
        Element transaction = doc.createElement("Transaction");
        transaction.setAttribute("Status", approved ? "AUTHORISED" : "DECLINED");
        body.appendChild(transaction);
        Element data = doc.createElement("TransactionData");
        data.setAttribute("Type", refund ? "Credit" : "Debit");
        data.setAttribute("CurrencyCode", "NOK");
        data.setAttribute("DateTime", ZonedDateTime.now().format(TIME_FORMAT));
        data.setAttribute("ReferenceNumber", reference == null ? "" : reference);
        data.setAttribute("Amount", total.toPlainString());
        data.setAttribute("Total", total.toPlainString());
        body.appendChild(data);
        Element card = doc.createElement("CardData");
        card.setAttribute("Name", CARD_NAME);
        card.setAttribute("MaskedPan", MASKED_PAN);
        body.appendChild(card);
        Element terminal = doc.createElement("TerminalId");
        synchronized (this) { terminal.setTextContent(terminalId); }
        body.appendChild(terminal);
        send(doc);
    }

    private Document request(String messageClass, String category, String bodyName) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("SaleToPOIRequest");
        doc.appendChild(root);
        root.appendChild(header(doc, messageClass, category, "Request", "T" + (nextTransactionId * 10 + received.size())));
        root.appendChild(doc.createElement(bodyName));
        return doc;
    }

    private static Element header(Document doc, String messageClass, String category, String type, String serviceId) {
        Element header = doc.createElement("MessageHeader");
        header.setAttribute("MessageClass", messageClass);
        header.setAttribute("MessageCategory", category);
        header.setAttribute("MessageType", type);
        header.setAttribute("ServiceID", serviceId);
        return header;
    }

    private static Element first(Document doc, String name) {
        NodeList nodes = doc.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
    }

    private void send(Document doc) throws Exception {
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
        send(writer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(byte[] body) throws IOException {
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }
}
