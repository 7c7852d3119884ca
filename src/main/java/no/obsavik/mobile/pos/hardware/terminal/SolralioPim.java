package no.obsavik.mobile.pos.hardware.terminal;

import com.solralio.vim.api.Vim;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimConnectMode;
import com.solralio.vim.api.configuration.VimLogLevel;
import com.solralio.vim.api.events.AccountSearchEvent;
import com.solralio.vim.api.events.BarcodeScanEvent;
import com.solralio.vim.api.events.CardEvent;
import com.solralio.vim.api.events.CommunicationErrorEvent;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.events.MaintenanceEvent;
import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;

import java.net.InetSocketAddress;

import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

/**
 * Solralio terminal on the network (SOLRALIO provider): the POS connects to the terminal's ip
 * (host or host:port) through the VIM library, in a Vim of its own, and then drives it
 * as a VIM terminal.
 */
public class SolralioPim extends VimTerminal {

    /**
     * Port used when the ip has no colon after its first character.
     */
    private static final int DEFAULT_PORT = 9600;

    private final Vim vim;

    public SolralioPim(CardTerminalConfig config) {
        // Building the Vim in the argument list makes it exist before super(config) runs, which a
        // statement cannot do ahead of the super call.
        this(config, createVim());
    }

    /**
     * The first VIM of the app fixes the settings of every later one and VimTerminal's constructor
     * creates one (VimTerminalFactory's), so this VIM comes first; mixed mode keeps terminals that
     * connect in working beside the ones the POS connects to.
     */
    private SolralioPim(CardTerminalConfig config, Vim vim) {
        super(config);
        this.vim = vim;
        terminalType = 2;
        connect(config.getConnectionProperties().get(CardTerminalProperty.IP));
    }

    /**
     * Null if the configuration is rejected; connect then does nothing.
     */
    private static Vim createVim() {
        try {
            return VimFactory.createVim(new VimConfig.Builder()
                    .logLocation(MainActivity.logsFolder() + "/")
                    .logLevel(VimLogLevel.DEBUG)
                    .connectMode(VimConnectMode.MixedConnectMode)
                    .defaultCurrency(CurrencyType.NOK)
                    .maxNumberOfConnectedTerminals(10)
                    .build());
        } catch (VimConfigException e) {
            L.e(e);
            return null;
        }
    }

    private void connect(String ip) {
        if (ip == null || ip.trim().isEmpty()) {
            L.d("SolralioPim", "No ip configured");
            return;
        }
        if (vim == null) {
            return;
        }
        String host = ip.trim();
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }

        // The listener is added before initialise and createTerminal, so it is in place when this
        // terminal reports ready.
        vim.addVimListener(new VimListener() {
            @Override
            public void onTerminalReady(TerminalReadyEvent terminalReadyEvent) {
                login(terminalReadyEvent.getTerminal().getVimApi(new VimApiListener() {
                    @Override
                    public void onAccountSearchEvent(AccountSearchEvent event) {
                    }

                    @Override
                    public void onBarcodeScanEvent(BarcodeScanEvent event) {
                    }

                    @Override
                    public void onCardEvent(CardEvent event) {
                    }

                    @Override
                    public void onCommunicationErrorEvent(CommunicationErrorEvent event) {
                        L.d("SolralioPim", "onCommunicationErrorEvent = " + event.getTerminalId());
                    }

                    @Override
                    public void onConnectionChangedEvent(ConnectionChangedEvent event) {
                        // Reestablished logs in again only if not already connected; any other
                        // change marks the terminal disconnected.
                        if (event.getType() == ConnectionChangedEventType.Reestablished) {
                            if (!isConnected()) {
                                login();
                            }
                        } else {
                            setConnected(false);
                        }
                    }

                    @Override
                    public void onTerminalMaintenanceEvent(MaintenanceEvent event) {
                    }
                }));
            }

            @Override
            public void onVimError(VimErrorEvent vimErrorEvent) {
                L.d("SolralioPim", vimErrorEvent.toString());
            }
        });
        vim.initialise();

        // The serial number is the trimmed ip as configured, port included; the POS opens the
        // connection and keeps it (EcrInitiated, persistent).
        vim.createTerminal(new TerminalInformation.Builder()
                .serialNumber(ip.trim())
                .protocolName("EPAS")
                .protocolVersion("2.0")
                .terminalConnection(new TcpTerminalConnection.Builder()
                        .socketAddress(new InetSocketAddress(host, port))
                        .connectionInitiationType(ConnectionInitiationType.EcrInitiated)
                        .connectionManagementType(ConnectionManagementType.ConnectionPersistent)
                        .build())
                .build());
    }
}
