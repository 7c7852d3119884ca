package com.solralio.vim;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.common.EcrCapabilitiesType;
import com.solralio.vim.api.common.LanguageType;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimLogLevel;
import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.terminal.VimTerminalPeer;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * One VIM per test JVM (its settings are process-wide), listening on a free loopback port, with a
 * terminal stand-in per test that connects in the way a terminal does.
 */
final class TerminalFixture {

    /**
     * WAIT is in seconds. It bounds connecting, readiness and every awaited result.
     */
    static final String ECR_ID = "no.obsavik.mobile.pos";
    static final long WAIT = 15;

    private static Vim vim;
    private static int port;
    private static final BlockingQueue<TerminalReadyEvent> ready = new LinkedBlockingQueue<>();
    /**
     * Counts fixtures for unique serials. It is changed only under the class lock.
     */
    private static int terminalCount;

    final VimTerminalPeer peer;
    final Terminal terminal;
    final Recorder recorder = new Recorder();
    final VimApi api;

    private TerminalFixture(VimTerminalPeer peer, Terminal terminal) {
        this.peer = peer;
        this.terminal = terminal;
        // The recorder serves as the VimApiListener for this terminal.
        this.api = terminal.getVimApi(recorder);
    }

    /**
     * Synchronized, so only the first caller creates the VIM. Later calls, from any thread, get
     * the same port.
     */
    static synchronized int port() throws Exception {
        if (vim == null) {
            // Binding to port 0 yields a free port, and the socket is closed so the VIM can bind
            // it. Another process could take the port in between.
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            File logs = new File(System.getProperty("java.io.tmpdir"), "vim-test-logs");
            logs.mkdirs();
            vim = VimFactory.createVim(new VimConfig.Builder()
                    .logLocation(logs.getAbsolutePath() + "/")
                    .logLevel(VimLogLevel.DEBUG)
                    .defaultCurrency(CurrencyType.NOK)
                    .maxNumberOfConnectedTerminals(100)
                    .terminalListeningPort(port)
                    .build());
            // Every connecting terminal is accepted.
            vim.setTerminalConnectListener(event -> event.acceptTerminal());
            vim.addVimListener(new VimListener() {
                @Override
                public void onTerminalReady(TerminalReadyEvent terminalReadyEvent) {
                    // Ready events of all terminals share one queue, and awaitReady picks its own
                    // by serial.
                    ready.add(terminalReadyEvent);
                }

                @Override
                public void onVimError(VimErrorEvent vimErrorEvent) {
                }
            });
            vim.initialise();
        }
        return port;
    }

    /** A new terminal connects in, is identified and accepted, and its VimApi is taken. */
    static TerminalFixture connect() throws Exception {
        String serial;
        synchronized (TerminalFixture.class) {
            // Gives SN-1, SN-2, and so on, distinct even when tests run in parallel.
            serial = "SN-" + (++terminalCount);
        }
        VimTerminalPeer peer = new VimTerminalPeer(serial, "POI-" + serial);
        assertTrue("terminal not accepted", connectPeer(peer));
        return new TerminalFixture(peer, awaitReady(serial));
    }

    static boolean connectPeer(VimTerminalPeer peer) throws Exception {
        int listeningPort = port();
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (true) {
            try {
                // The connect timeout is the same WAIT, in milliseconds.
                return peer.connect("127.0.0.1", listeningPort, WAIT * 1000);
            } catch (java.net.ConnectException e) {
                // The listener thread may not have bound the port yet.
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                // Retries every 50 ms until WAIT seconds have passed, then rethrows the last
                // refusal.
                Thread.sleep(50);
            }
        }
    }

    private static Terminal awaitReady(String serial) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (System.currentTimeMillis() < end) {
            TerminalReadyEvent event = ready.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            // Ready events for other serials are taken off the queue and not put back.
            if (event != null && serial.equals(event.getTerminal().getTerminalInformation().getSerialNumber())) {
                return event.getTerminal();
            }
        }
        throw new AssertionError("terminal " + serial + " not ready");
    }

    static LoginParameters loginParameters() {
        return new LoginParameters.Builder()
                .ecrId(ECR_ID)
                .ecrSerial("test-device")
                .ecrLanguage(LanguageType.Norwegian)
                .softwareManufacturer("PosMaker")
                .softwareName("aPOS")
                .softwareVersion("1.1.28")
                .addEcrCapability(EcrCapabilitiesType.PrinterReceipt)
                .build();
    }

    LoginResult login() throws InterruptedException {
        api.login(loginParameters(), recorder);
        // A LoginFailureResult or a timeout fails the type check in next().
        LoginResult result = recorder.next(LoginResult.class, WAIT);
        assertNotNull(result);
        return result;
    }

    /**
     * Only this terminal's connection is closed. The VIM stays up for the rest of the JVM.
     */
    void close() {
        peer.close();
    }
}
