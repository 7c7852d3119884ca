/*
 * Sends card-payment requests to a payment terminal on the local network over HTTPS, and turns its
 * JSON replies into PaymentResponse objects or WorldlineException errors. A client is built with a
 * CA certificate stream, the terminal's IP and an integration key. init must then run once to
 * build an SSL socket factory whose trust store holds just that certificate. doPayment reuses that
 * factory on every POST, writes the request as JSON, and reads either the success body or the
 * error body depending on the status code. The public timeout field is read on each call, so a
 * change applies to the next payment.
 */
package no.obsavik.globalone.integration.worldline.tetra;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import no.obsavik.globalone.integration.worldline.tetra.exception.WorldlineException;
import no.obsavik.globalone.integration.worldline.tetra.model.PaymentRequest;
import no.obsavik.globalone.integration.worldline.tetra.model.PaymentResponse;
import no.obsavik.globalone.integration.worldline.tetra.utils.Json;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorldlineTetraClient {

    private static final Logger log = LoggerFactory.getLogger(WorldlineTetraClient.class);

    /**
     * Fallback messages keyed by HTTP status, used when an error reply has no readable
     * description; statuses not listed here map to an empty message via getOrDefault.
     */
    public static final Map<Integer, String> errorCodes;

    static {
        errorCodes = new HashMap<>();
        errorCodes.put(400, "Client side error");
        errorCodes.put(405, "Request method is not allowed on this route");
        errorCodes.put(429, "Too many operations");
        errorCodes.put(503, "Terminal is busy");
    }

    /**
     * Stays null until init succeeds; doPayment passes it to setSSLSocketFactory, which rejects
     * null with IllegalArgumentException, so init must be called first.
     */
    private SSLSocketFactory sslSocketFactory;

    /**
     * In seconds, applied to both connect and read. Each call multiplies it by 1000, so the
     * default 120 becomes 120000 ms; zero means wait indefinitely and a negative value makes the
     * setters throw IllegalArgumentException.
     */
    public int timeout = 120;

    private String integrationKey;
    private String ip;
    /**
     * Read only by init; the stream is never closed here, so closing it stays with the caller.
     */
    private InputStream certificate;
    private Json json;

    /**
     * Only stores the arguments and does no I/O, so a bad certificate surfaces in init, not here.
     */
    public WorldlineTetraClient(InputStream certificate, String ip, String integrationKey) {
        this.integrationKey = integrationKey;
        this.ip = ip;
        this.certificate = certificate;
        this.json = new Json();
    }

    /**
     * Any failure to parse the certificate or build the context propagates out of this method and
     * leaves sslSocketFactory unset.
     */
    public void init() throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // generateCertificate reads one certificate from the stream's current position, so a
        // second init on the same stream would start where the first stopped.
        X509Certificate caCertificate = (X509Certificate) cf.generateCertificate(certificate);

        // Create a KeyStore containing our trusted CAs
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty in-memory store; without it setCertificateEntry
        // throws KeyStoreException because the store is uninitialised.
        caKeyStore.load(null);
        caKeyStore.setCertificateEntry("caCert", caCertificate);
        trustManagerFactory.init(caKeyStore);

        // Create an SSLContext that uses our TrustManagerFactory
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so the client presents no certificate of its own; the null
        // SecureRandom lets the provider use its default source.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        sslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * Sends one payment and blocks until the terminal answers or the timeout expires. A 200 reply
     * with a non-blank body is parsed into PaymentResponse; every other status ends in a
     * WorldlineException carrying that status, with the terminal's own description when it can be
     * read.
     */
    public PaymentResponse doPayment(PaymentRequest paymentRequest) throws Exception {

        HttpsURLConnection connection = null;

        try {

            // The IP is inserted verbatim, so it may also carry a port in host:port form.
            URL obj = new URL("https://" + ip + "/api/v1/Payments");

            connection = (HttpsURLConnection) obj.openConnection();

            connection.setConnectTimeout(timeout * 1000);
            connection.setReadTimeout(timeout * 1000);

            connection.setSSLSocketFactory(sslSocketFactory);

            // The terminal is addressed by IP; trust comes from the pinned CA certificate
            connection.setHostnameVerifier((hostname, session) ->
                    true
            );

            // The integration key travels as a request header on every payment.
            connection.setRequestProperty("Integration-Key", integrationKey);

            connection.setRequestMethod("POST");

            connection.setDoInput(true);
            // getOutputStream throws ProtocolException unless doOutput is set before it is called.
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            log.debug("url = " + obj);
            log.debug("request = " + json.getGson().toJson(paymentRequest));
            System.out.println("url = " + obj);
            System.out.println("request = " + json.getGson().toJson(paymentRequest));

            // payload
            try (OutputStream os = connection.getOutputStream()) {
                // The request is sent as UTF-8 bytes; try-with-resources closes the stream, so the
                // whole body is written before the status is read.
                byte[] input = json.getGson().toJson(paymentRequest).getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            // Completes the exchange and blocks for the reply; for 4xx and 5xx statuses
            // getInputStream would throw, which is why errors take the error-stream branch.
            int responseCode = connection.getResponseCode();

            log.debug("Sending 'POST' request to URL : {}", obj);
            log.debug("Response Code : {}", responseCode);
            System.out.println("Sending 'POST' request to URL = " + obj);
            System.out.println("Response Code = " + responseCode);

            // Collects either the error body or the success body; readLine drops line breaks, so
            // the lines are joined into one string, which is harmless for JSON.
            StringBuilder response = new StringBuilder();

            // Anything but exactly 200 is a failure, including other 2xx codes such as 201 or 204.
            if (responseCode != 200) {

                try {
                    // getErrorStream returns null when no error body was sent; response then stays
                    // empty and the status fallback below is used.
                    if (connection.getErrorStream() != null) {
                        // Error
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        String inputLine;

                        while ((inputLine = in .readLine()) != null) {
                            response.append(inputLine);
                        }
                        in.close();
                    }

                    log.debug("Response: {}", response.toString());
                    System.out.println("Response = " + response.toString());
                    // A non-blank error body is expected to be a JSON object with a description
                    // field, whose text becomes the exception message.
                    if (StringUtils.isNotBlank(response)) {
                        JsonObject jsonObject = json.getGson().fromJson(response.toString(), JsonObject.class);
                        if (jsonObject != null) {
                            // If description is absent, get returns null and getAsString throws
                            // NullPointerException, which the generic catch swallows so the status
                            // fallback applies.
                            throw new WorldlineException(responseCode, jsonObject.get("description").getAsString());
                        }
                    }
                } catch (WorldlineException e) {
                    // Rethrown unchanged so the generic catch below cannot replace the terminal's
                    // description with the fallback.
                    throw e;
                } catch (Exception e) {
                    // Failures while reading or parsing the error body are only printed; control
                    // then reaches the fallback throw, so a failing status still ends in an
                    // exception.
                    e.printStackTrace();
                }

                // Example: a 503 with no body gives WorldlineException(503, "Terminal is busy"),
                // while a 404 with no body gives an empty message because 404 is not in
                // errorCodes.
                throw new WorldlineException(responseCode, errorCodes.getOrDefault(responseCode, ""));
            }

            // Reached only for status 200.
            if (connection.getInputStream() != null) {
                // results
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;

                while ((inputLine = in .readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
            } else {
                throw new WorldlineException(responseCode, "Response is blank");
            }

            log.debug("Response: {}", response.toString());
            System.out.println("Response = " + response.toString());

            // A 200 reply whose body is empty or only whitespace is rejected instead of being
            // parsed.
            if (StringUtils.isNotBlank(response.toString())) {
                // Uses the shared Gson instance; malformed JSON escapes this method as Gson's
                // JsonSyntaxException rather than WorldlineException.
                return json.getGson().fromJson(response.toString(), PaymentResponse.class);
            } else {
                throw new WorldlineException(responseCode, "Response is blank");
            }

        } finally {
            // Disconnect errors are only logged, so they never replace the returned response or an
            // exception already in flight.
            try {
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                log.error("Error: ", e);
            }
        }

    }

    /**
     * Parses a sample terminal reply held as a string literal and prints its merchant, exercising
     * the PaymentResponse mapping without a terminal or network.
     */
    public static void main(String[] args) {

        PaymentResponse response = new Json().getGson().fromJson("{\"amounts\":{\"base\":120.00,\"total\":120.00,\"currency\":{\"code\":\"578\",\"symbol\":\"NOK\",\"exponent\":2}},\"approvalCode\":\"151338\",\"authorizationMethod\":{\"id\":\"1\",\"description\":\"Online\"},\"authorizationResponder\":{\"id\":\"3\",\"description\":\"Authorized by DPC\"},\"batchNumber\":\"004\",\"cardProductName\":\"BankAxept\",\"emvData\":{\"aed\":\"211101\",\"aid\":\"D5780000021010\",\"atc\":\"00466\",\"psn\":\"01\",\"tvr\":\"8000008000\",\"ac\":{\"arqc\":\"F55D0950BA8AB405\"}},\"entryMode\":{\"id\":\"K\",\"description\":\"Contactless EMV\"},\"financialInstitution\":\"DUM\",\"internalKernelStatus\":\"0x203\",\"isoResponseCode\":\"00\",\"maskedPan\":\"**************0298\",\"merchant\":{\"acquirerId\":\"12345678\",\"id\":\"65860122\",\"name\":\"Example Shop - DEMO\",\"address\":\"Example Street 1\",\"city\":\"0000 Example City\",\"organizationNumber\":\"999999999\",\"phoneNumber\":\"012345678\"},\"receiptNumber\":\"000017\",\"receipt\":{\"customer\":{\"shouldPrint\":true,\"escpos\":\"GyEbUBtBU3Vzb2Z0IC0gREVNTwpTdG9yZWJvdG4gMTEKNTMwOSBLbGVwcGVzdG8KVGVsLjogMDEyMzQ1Njc4Ck9SRy5OUjogOTMxNDU2MjM3CgobJhtQG0BURVJNSU5BTDobQjI0MDkzNzMzMzAxMTEwMTA1NTQ2MzMyMwobQE1FUkNIQU5UOhtCMTIzNDU2NzggNjU4NjAxMjIKG0BEQVRFOjIwMjQtMTItMTIbQlRJTUU6MTM6NTkKG0AbQQobUlNBTEUKQVBQUk9WRUQKG1IbcSoKG1AbVE5PIFBST09GIE9GIFBVUkNIQVNFG1AKG1IbcSobUAobUAobQEFNT1VOVBtCTk9LIDEyMCwwMAobQBtSVE9UQUwbQk5PSyAxMjAsMDAKG0AbUApDb250YWN0bGVzcyBjaGlwCkJhbmtBeGVwdAoqKioqKioqKioqKioqKjAyOTgbQlBTTjowMQobQAobQVNBTSBLLzEgMyAwMDAgRFVNIDAwNCAxNTEzMzgKG0BSRUNFSVBUOjAwMDAxNxtCUkVGOjMwODA1Nzc0ODc2MwobQApBVEM6MDA0NjYgIEFFRDoyMTExMDEbQgobQEFJRDpENTc4MDAwMDAyMTAxMApUVlI6ODAwMDAwODAwMApBUlFDOkY1NUQwOTUwQkE4QUI0MDUKChskG1AbQVNBVkUgUkVDRUlQVCwgQ1VTVE9NRVInUyBDT1BZCgobJwAA\",\"plain\":\"\\tExample Shop - DEMO\\n\\tExample Street 1\\n\\t0000 Example City\\n\\tTel.: 012345678\\n\\tORG.NR: 999999999\\n\\nTERMINAL:\\t\\t240937333011101055463323\\nMERCHANT:\\t\\t12345678 65860122\\nDATE:2024-12-12\\t\\tTIME:13:59\\n\\t\\n\\tSALE\\n\\tAPPROVED\\n\\n\\tNO PROOF OF PURCHASE\\n\\n\\nAMOUNT\\t\\tNOK 120,00\\nTOTAL\\t\\tNOK 120,00\\n\\nContactless chip\\nBankAxept\\n**************0298\\t\\tPSN:01\\n\\n\\tSAM K\\/1 3 000 DUM 004 151338\\nRECEIPT:000017\\t\\tREF:308057748763\\n\\nATC:00466  AED:211101\\t\\t\\nAID:D5780000021010\\nTVR:8000008000\\nARQC:F55D0950BA8AB405\\n\\n\\tSAVE RECEIPT, CUSTOMER'S COPY\\n\\n\"},\"merchant\":{\"shouldPrint\":false,\"escpos\":\"GyEbUBtBU3Vzb2Z0IC0gREVNTwpTdG9yZWJvdG4gMTEKNTMwOSBLbGVwcGVzdG8KVGVsLjogMDEyMzQ1Njc4Ck9SRy5OUjogOTMxNDU2MjM3CgobJhtQG0BURVJNSU5BTDobQjI0MDkzNzMzMzAxMTEwMTA1NTQ2MzMyMwobQE1FUkNIQU5UOhtCMTIzNDU2NzggNjU4NjAxMjIKG0BEQVRFOjIwMjQtMTItMTIbQlRJTUU6MTM6NTkKG0AbQQobUlNBTEUKQVBQUk9WRUQKG1IbcSoKG1AbVE5PIFBST09GIE9GIFBVUkNIQVNFG1AKG1IbcSobUAobUAobQEFNT1VOVBtCTk9LIDEyMCwwMAobQBtSVE9UQUwbQk5PSyAxMjAsMDAKG0AbUApDb250YWN0bGVzcyBjaGlwCkJhbmtBeGVwdAoqKioqKioqKioqKioqKjAyOTgbQlBTTjowMQobQAobQVNBTSBLLzEgMyAwMDAgRFVNIDAwNCAxNTEzMzgKG0BSRUNFSVBUOjAwMDAxNxtCUkVGOjMwODA1Nzc0ODc2MwobQApBVEM6MDA0NjYgIEFFRDoyMTExMDEbQgobQEFJRDpENTc4MDAwMDAyMTAxMApUVlI6ODAwMDAwODAwMApBUlFDOkY1NUQwOTUwQkE4QUI0MDUKChskG1AbQVNBVkUgUkVDRUlQVCwgTUVSQ0hBTlQnUyBDT1BZCgobJwAA\",\"plain\":\"\\tExample Shop - DEMO\\n\\tExample Street 1\\n\\t0000 Example City\\n\\tTel.: 012345678\\n\\tORG.NR: 999999999\\n\\nTERMINAL:\\t\\t240937333011101055463323\\nMERCHANT:\\t\\t12345678 65860122\\nDATE:2024-12-12\\t\\tTIME:13:59\\n\\t\\n\\tSALE\\n\\tAPPROVED\\n\\n\\tNO PROOF OF PURCHASE\\n\\n\\nAMOUNT\\t\\tNOK 120,00\\nTOTAL\\t\\tNOK 120,00\\n\\nContactless chip\\nBankAxept\\n**************0298\\t\\tPSN:01\\n\\n\\tSAM K\\/1 3 000 DUM 004 151338\\nRECEIPT:000017\\t\\tREF:308057748763\\n\\nATC:00466  AED:211101\\t\\t\\nAID:D5780000021010\\nTVR:8000008000\\nARQC:F55D0950BA8AB405\\n\\n\\tSAVE RECEIPT, MERCHANT'S COPY\\n\\n\"}},\"spdhResponseCode\":\"000\",\"terminal\":{\"id\":\"240937333011101055463323\",\"dateTime\":\"2024-12-12T13:59\",\"uptimeSeconds\":33304,\"software\":{\"current\":\"WL Samport POS 1.0.22+7148.1.0.0\"},\"rebootTime\":\"04:37\"},\"terminalResponse\":{\"id\":0,\"description\":\"Successful\"},\"terminalRrn\":\"241212135907\",\"timestamp\":\"241212135907\",\"transactionId\":\"308057748763\",\"transactionOutcome\":\"Approved\",\"transactionType\":\"Payment\",\"verificationMethod\":{\"id\":\"\\/\",\"description\":\"No CVM required\"}}", PaymentResponse.class);
        // What is printed comes from the merchant object's own string form.
        System.out.println("response.getMerchant() = " + response.getMerchant());
    }

}
