package no.obsavik.globalone.integration.worldline.tetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import no.obsavik.globalone.integration.worldline.tetra.exception.WorldlineException;
import no.obsavik.globalone.integration.worldline.tetra.model.Amounts;
import no.obsavik.globalone.integration.worldline.tetra.model.PaymentRequest;
import no.obsavik.globalone.integration.worldline.tetra.model.PaymentResponse;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The terminal's HTTPS API is played by a loopback server with a certificate of its own. */
public class WorldlineTetraClientTest {

    private MockWebServer terminal;
    private WorldlineTetraClient client;

    @Before
    public void setUp() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        terminal = new MockWebServer();
        terminal.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        terminal.start();
        client = new WorldlineTetraClient(
                new ByteArrayInputStream(certificate.certificatePem().getBytes(StandardCharsets.US_ASCII)),
                "127.0.0.1:" + terminal.getPort(), "integration-key");
        client.init();
    }

    @After
    public void tearDown() throws Exception {
        terminal.shutdown();
    }

    private PaymentRequest payment() {
        Amounts amounts = new Amounts();
        amounts.setTotal(120.0);
        PaymentRequest request = new PaymentRequest();
        request.setAmounts(amounts);
        return request;
    }

    @Test
    public void paymentIsPostedAndTheApprovalRead() throws Exception {
        terminal.enqueue(new MockResponse().setBody("{\"amounts\":{\"total\":120.00},\"approvalCode\":\"151338\","
                + "\"emvData\":{\"aid\":\"D5780000021010\",\"ac\":{\"arqc\":\"F55D0950BA8AB405\"}},"
                + "\"terminal\":{\"id\":\"2409\",\"uptimeSeconds\":33304,\"software\":{\"current\":\"1.0.22\"}},"
                + "\"terminalResponse\":{\"id\":0,\"description\":\"Successful\"},"
                + "\"transactionOutcome\":\"Approved\",\"verificationMethod\":{\"id\":\"/\",\"description\":\"No CVM required\"}}"));

        PaymentResponse response = client.doPayment(payment());

        RecordedRequest sent = terminal.takeRequest();
        assertEquals("POST /api/v1/Payments HTTP/1.1", sent.getRequestLine());
        assertEquals("integration-key", sent.getHeader("Integration-Key"));
        assertTrue(sent.getBody().readUtf8().contains("\"total\":120.0"));
        assertEquals("Approved", response.getTransactionOutcome());
        assertEquals(120.0, response.getAmounts().getTotal(), 0);
        assertEquals("F55D0950BA8AB405", response.getEmvData().getAc().getArqc());
        assertEquals(Integer.valueOf(0), response.getTerminalResponse().getId());
        assertEquals(Integer.valueOf(33304), response.getTerminal().getUptimeSeconds());
        assertEquals("No CVM required", response.getVerificationMethod().getDescription());
    }

    @Test
    public void errorAnswersBecomeWorldlineExceptions() {
        terminal.enqueue(new MockResponse().setResponseCode(400).setBody("{\"description\":\"Amount missing\"}"));
        terminal.enqueue(new MockResponse().setResponseCode(503));

        WorldlineException described = assertThrows(WorldlineException.class, () -> client.doPayment(payment()));
        assertEquals(400, described.getErrorCode());
        assertEquals("Amount missing", described.getMessage());

        WorldlineException busy = assertThrows(WorldlineException.class, () -> client.doPayment(payment()));
        assertEquals(503, busy.getErrorCode());
        assertEquals("Terminal is busy", busy.getMessage());
    }
}
