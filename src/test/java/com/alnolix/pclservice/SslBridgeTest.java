package com.alnolix.pclservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alnolix.pclutilities.SslObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLSocket;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The TLS bridge: a client's TLS connection is bridged to the terminal's local TCP port, here an
 * echoing peer on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class SslBridgeTest {

    /**
     * Protects both the key store file and its key entry, and is passed to SslObject for both.
     */
    private static final String PASSWORD = "secret";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SslServerThread server;

    @After
    public void stop() throws Exception {
        // Asks the thread to stop, then waits at most 5 s.
        if (server != null) {
            server.setSocketRunning(false);
            server.join(5000);
        }
    }

    private static int freePort() throws Exception {
        // The probe is closed before the port is returned, so the thread can bind it.
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Test
    public void clientBytesCrossTheBridgeAndTheTerminalsAnswerComesBack() throws Exception {
        HeldCertificate held = new HeldCertificate.Builder().commonName("localhost").build();
        // SslObject takes a file path, so the key is written to a PKCS12 file.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded before use. Loading from null creates an empty one.
        keyStore.load(null, null);
        keyStore.setKeyEntry("pcl", held.keyPair().getPrivate(), PASSWORD.toCharArray(),
                new Certificate[]{held.certificate()});
        File keyFile = folder.newFile("key.p12");
        try (FileOutputStream out = new FileOutputStream(keyFile)) {
            keyStore.store(out, PASSWORD.toCharArray());
        }

        // The echo peer stands in for the terminal's local TCP port.
        final ServerSocket terminal = new ServerSocket(0);
        Thread echo = new Thread(() -> {
            try (Socket socket = terminal.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                // read() returns -1 at end of stream, which ends the loop once the bridge closes
                // its side. Exceptions are ignored because closing the server socket ends a
                // waiting accept().
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
            } catch (Exception ignored) {
            }
        });
        echo.start();

        int sslPort = freePort();
        server = new SslServerThread(RuntimeEnvironment.getApplication(),
                new SslObject(keyFile.getAbsolutePath(), null, null, PASSWORD), sslPort, terminal.getLocalPort(), null);
        server.start();

        HandshakeCertificates trust = new HandshakeCertificates.Builder().addTrustedCertificate(held.certificate()).build();
        SSLSocket client = null;
        long end = System.currentTimeMillis() + 15000;
        // The thread listens asynchronously, so refused connections are retried every 100 ms for
        // up to 15 s.
        while (client == null) {
            try {
                client = (SSLSocket) trust.sslSocketFactory().createSocket("127.0.0.1", sslPort);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        try {
            // A stalled readFully fails after 15 s instead of blocking the test.
            client.setSoTimeout(15000);
            client.getOutputStream().write("PING".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            byte[] answer = new byte[4];
            new DataInputStream(client.getInputStream()).readFully(answer);
            assertEquals("PING", new String(answer, StandardCharsets.US_ASCII));
        } finally {
            client.close();
            // Also ends the echo thread if it is still waiting in accept().
            terminal.close();
        }
    }

    @Test
    public void missingKeyStoreStopsTheBridgeBeforeItListens() throws Exception {
        // The key store file does not exist. The thread must end on its own within 10 s, and
        // neither port is ever used.
        server = new SslServerThread(RuntimeEnvironment.getApplication(),
                new SslObject(new File(folder.getRoot(), "none.p12").getAbsolutePath(), null, null, PASSWORD),
                freePort(), freePort(), null);
        server.start();
        server.join(10000);
        assertFalse(server.isAlive());
    }
}
