/*
 * Connects payment terminals through the Vim SDK and ties each terminal that becomes ready to a
 * stored card terminal configuration. The first getInstance call builds and initialises the SDK.
 * addTerminal records each configuration in a lookup keyed by a connection property and in a FIFO
 * queue. When a terminal is ready, the listener picks a configuration by serial number or else the
 * oldest queued one, stores the terminal under that uuid and logs in the matching VimTerminal.
 * Later connection events use the same uuid to log in again or mark the card terminal
 * disconnected.
 */
package no.obsavik.mobile.pos.hardware.terminal;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.VimApi;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimConfigException;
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

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;

public class VimTerminalFactory {

    /**
     * Created lazily by getInstance; the private constructor leaves that as the only path.
     */
    private static VimTerminalFactory instance;

    /**
     * Stays null if the configuration fails to build.
     */
    private Vim vim = null;

    /**
     * Ready SDK terminals keyed by the configuration uuid they were matched to.
     */
    private final Map<String, Terminal> terminals = new HashMap<>();
    /**
     * Configurations from addTerminal keyed by uuid, read when a terminal becomes ready and on
     * each connection change.
     */
    private final Map<String, CardTerminalConfig> configs = new HashMap<>();
    /**
     * Maps a configuration's IP connection property to its uuid, and is looked up with a ready
     * terminal's serial number.
     */
    private final Map<String, String> serialNumbers = new HashMap<>();
    /**
     * Uuids in the order addTerminal received them; a uuid leaves the queue once a terminal is
     * matched to it.
     */
    private final Queue<String> queue = new ArrayDeque<>();

    private VimTerminalFactory() {
        try {
            // Logs go to the app logs folder at debug level, NOK is the default currency and at
            // most ten terminals may be connected at once.
            vim = VimFactory.createVim(
                    new VimConfig.Builder()
                            .logLocation(MainActivity.logsFolder() + "/")
                            .logLevel(VimLogLevel.DEBUG)
                            .defaultCurrency(CurrencyType.NOK)
                            .maxNumberOfConnectedTerminals(10)
                            .build());
        }
        catch (VimConfigException ex) {
            // The exception is only logged, so construction carries on with vim unset.
            L.e(ex);
        }

        // Every connecting terminal is accepted; its information is read but not checked.
        vim.setTerminalConnectListener(terminalConnectEvent -> {
            terminalConnectEvent.getTerminalInformation();
            terminalConnectEvent.acceptTerminal();
        });

        vim.addVimListener(new VimListener() {
            @Override
            public void onTerminalReady(TerminalReadyEvent terminalReadyEvent) {

                Terminal terminal = terminalReadyEvent.getTerminal();

                // Match the terminal by its serial number, otherwise take the next waiting configuration
                String uuid;
                // Example: config A with property value X and config B with none give queue [A,
                // B]; a terminal with serial X takes A, leaving [B], and a next terminal with
                // another serial polls B.
                if (terminal.getTerminalInformation() != null && StringUtils.isNotBlank(terminal.getTerminalInformation().getSerialNumber()) && serialNumbers.containsKey(terminal.getTerminalInformation().getSerialNumber())) {
                    uuid = serialNumbers.get(terminal.getTerminalInformation().getSerialNumber());
                    // Removing the matched uuid stops a later unmatched terminal from polling the
                    // same configuration.
                    queue.remove(uuid);
                }
                else {
                    // poll returns null when no configuration waits, so the terminal is then
                    // neither stored nor logged in.
                    uuid = queue.poll();
                }

                L.d("onTerminalReady = " + (terminal.getTerminalInformation() != null ? terminal.getTerminalInformation().getSerialNumber() : "null"));
                L.d("uuid from queue = " + uuid);

                if (uuid != null) {
                    terminals.put(uuid, terminal);
                }

                VimTerminal cardTerminal = null;
                // With a null uuid this lookup finds nothing, so cardTerminal stays null.
                CardTerminalConfig config = configs.get(uuid);
                if (config != null) {
                    L.d("Config uuid = " + config.getUuid());
                    cardTerminal = (VimTerminal) CardTerminalFactory.getInstance().getCardTerminal(config.getUuid());
                    L.d("onTerminalReady CardTerminal = " + cardTerminal);
                }

                // A copy the listener below can capture, since uuid is assigned in two branches
                // and is not effectively final.
                String finalUuid = uuid;
                VimApi vimApi = terminal.getVimApi(new VimApiListener() {

                    @Override
                    public void onConnectionChangedEvent(ConnectionChangedEvent connectionChangedEvent) {
                        L.d("onConnectionChangedEvent = " + (connectionChangedEvent.getTerminalInformation() != null ? connectionChangedEvent.getTerminalInformation().getSerialNumber() : "null"));
                        L.d("Terminal = " + terminal);
                        L.d("Terminal Id = " + connectionChangedEvent.getTerminalId());
                        L.d("Uuid = " + finalUuid);

                        // Events without terminal information are only logged.
                        if (connectionChangedEvent.getTerminalInformation() != null) {
                            CardTerminalConfig config = configs.get(finalUuid);
                            if (config != null) {
                                L.d("Config uuid = " + config.getUuid());
                                VimTerminal cardTerminal = (VimTerminal) CardTerminalFactory.getInstance().getCardTerminal(config.getUuid());
                                L.d("onConnectionChangedEvent CardTerminal = " + cardTerminal);

                                // A reestablished link logs in again only if the card terminal
                                // reports itself disconnected; any other event type marks it
                                // disconnected.
                                if (connectionChangedEvent.getType() == ConnectionChangedEventType.Reestablished) {
                                    if (cardTerminal != null && !cardTerminal.isConnected()) {
                                        cardTerminal.login();
                                    }
                                }
                                else if (cardTerminal != null) {
                                    cardTerminal.setConnected(false);
                                }
                            }
                            else {
                                L.d("Config not found");
                            }
                        }
                    }
                    // Communication errors and card events are only logged.
                    @Override
                    public void onCommunicationErrorEvent(CommunicationErrorEvent communicationErrorEvent) {
                        L.d("onCommunicationErrorEvent = " + communicationErrorEvent.getTerminalId());
                    }

                    @Override
                    public void onCardEvent(CardEvent cardEvent) {
                        L.d("onCardEvent = " + cardEvent.getTerminalId());
                    }

                    // Account search, barcode and maintenance events are ignored.
                    @Override
                    public void onAccountSearchEvent(AccountSearchEvent accountSearchEvent) {
                    }

                    @Override
                    public void onBarcodeScanEvent(BarcodeScanEvent barcodeScanEvent) {
                    }

                    @Override
                    public void onTerminalMaintenanceEvent(MaintenanceEvent maintenanceEvent) {
                    }
                });

                L.d("Vim ready..");

                // Login takes the API just obtained, so it must follow getVimApi; without a
                // matching card terminal no login happens.
                if (cardTerminal != null) {
                    cardTerminal.login(vimApi);
                }
            }

            @Override
            public void onVimError(VimErrorEvent vimErrorEvent) {
                L.d(vimErrorEvent.toString());
            }
        });
        vim.initialise();
    }

    /**
     * Builds the instance on the first call, which also creates and initialises the SDK; later
     * calls return the same object.
     */
    public static VimTerminalFactory getInstance() {
        if (instance == null) {
            instance = new VimTerminalFactory();
        }
        return instance;
    }

    /**
     * Must run before the matching terminal becomes ready, since onTerminalReady only sees
     * configurations already added. A blank IP property skips the serial lookup, so the
     * configuration can only be taken from the queue; the same uuid added twice is queued twice
     * while the maps keep the last config.
     */
    public void addTerminal(CardTerminalConfig config) {

        String serialNumber = config.getConnectionProperties().get(CardTerminalProperty.IP);
        if (StringUtils.isNotBlank(serialNumber)) {
            serialNumbers.put(serialNumber, config.getUuid());
        }

        queue.add(config.getUuid());

        configs.put(config.getUuid(), config);

    }

}
