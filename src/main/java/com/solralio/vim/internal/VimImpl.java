/*
 * Implements the Vim entry point that sets up global settings, accepts or creates terminals, and
 * keeps one TerminalContext per terminal serial number. initialise starts a ConnectionServer for
 * sockets that terminals open, unless the mode is EcrConnectMode. Terminals arrive by two paths.
 * createTerminal builds an outbound EPAS transport on a worker thread. Incoming sockets pass
 * through TerminalIdentificationHandler, the optional TerminalConnectListener decision, and
 * onTerminalIdentificationFinished. Both paths end in storeTerminalAndNotifyReadyEvent, which
 * fills terminalMap and tells the VimListeners on a new thread. initialise needs a registered
 * VimListener, and unInitialise clears the map and the TerminalCounter so a later initialise
 * starts empty.
 */
package com.solralio.vim.internal;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.api.Vim;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.api.configuration.VimConnectMode;
import com.solralio.vim.api.events.ConnectionChangedEvent;
import com.solralio.vim.api.events.ConnectionChangedEventType;
import com.solralio.vim.api.events.TerminalConnectEvent;
import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;
import com.solralio.vim.api.listeners.TerminalConnectListener;
import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionInitiationType;
import com.solralio.vim.api.terminal_information.terminal_connection.TcpTerminalConnection;
import com.solralio.vim.api.terminal_information.terminal_connection.TerminalConnection;
import com.solralio.vim.internal.connection.ConnectionListener;
import com.solralio.vim.internal.connection.ConnectionServer;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.core.ProtocolVersions;
import com.solralio.vim.internal.core.SettingsHolder;
import com.solralio.vim.internal.core.TerminalCounter;
import com.solralio.vim.internal.converters.SignatureConverter;
import com.solralio.vim.internal.converters.TerminalContext;
import com.solralio.vim.internal.protocol.VimRequestSender;
import com.solralio.vim.internal.protocol.epas.EpasProtocolHandler;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.system_information_collector.SystemInformationCollector;
import com.solralio.vim.internal.terminal_identification.DecisionCallback;
import com.solralio.vim.internal.terminal_identification.IdentificationListener;
import com.solralio.vim.internal.terminal_identification.TerminalIdentificationHandler;
import com.solralio.vim.internal.transport.Transport;
import com.solralio.vim.internal.transport.epas.EpasTransportHandler;
import com.solralio.vim.internal.transport.ethernet.EthernetTransportHandler;
import com.solralio.vim.internal.transport.tip.TipTransportHandler;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VimImpl implements Vim, ConnectionListener, IdentificationListener {

  private static final Logger logger = LoggerFactory.getLogger(VimImpl.class);

  /**
   * Stays null in EcrConnectMode or before the first initialise, which is why
   * stopConnectionServerIfEnabled checks for null.
   */
  private ConnectionServer connectionServer;
  /**
   * Only one listener is held at a time. While it is null, every incoming terminal is accepted
   * without asking anyone.
   */
  private TerminalConnectListener terminalConnectListener;
  /**
   * Gates createTerminal through checkState, and initialise refuses to run twice while it is
   * INITIALISED.
   */
  private VimState state = VimState.UNINITIALISED;
  /**
   * Receives errors and TerminalReady events. Null and equal listeners are kept out by
   * addVimListener.
   */
  private final ArrayList<VimListener> vimListeners = new ArrayList<>();
  /**
   * Keyed by serial number, so a serial has at most one entry. storeTerminalInMap replaces an
   * older one under the same key.
   */
  private final Map<String, TerminalContext> terminalMap = new HashMap<>();

  /**
   * The config is pushed into the static SettingsHolder, and later methods read it back through
   * SettingsHolder.getInstance() rather than from a field here.
   */
  public VimImpl(VimConfig vimConfig) {
    setVimGlobal(vimConfig);
  }

  /**
   * Initialize (set) global state
   */
  private void setVimGlobal(VimConfig vimConfig) {
      SettingsHolder.configure(vimConfig, SystemInformationCollector.getSystemInformation());
  }

  @Override
  public void setTerminalConnectListener(TerminalConnectListener terminalConnectListener) {
    // Replaces any previous listener, because only the latest one is asked about incoming
    // terminals.
    this.terminalConnectListener = terminalConnectListener;
  }

  @Override
  public void removeTerminalConnectListener() {
    terminalConnectListener = null;
  }

  @Override
  public void addVimListener(VimListener vimListener) {
    // contains uses equals, so registering the same listener twice leaves a single entry.
    if (vimListener != null && !vimListeners.contains(vimListener)) {
      vimListeners.add(vimListener);
    }
  }

  @Override
  public void removeVimListener(VimListener vimListener) {
    if (state == VimState.INITIALISED && vimListeners.size() <= 0) {
      throw new IllegalStateException("At least one VimListener must be registered");
    }
    vimListeners.remove(vimListener);
  }

  /**
   * Initialize VIM
   */
  @Override
  public void initialise() {
    logger.info("initialise");
    // The listener check comes first, so a Vim without listeners fails here even if it is already
    // initialised.
    if (vimListeners.isEmpty()) {
      throw new IllegalStateException("No vimListener registered");
    }
    if (state == VimState.INITIALISED) {
      throw new IllegalStateException("Already initialised");
    }
    // The server starts before the state flips to INITIALISED. This object is the server's
    // ConnectionListener, so onConnect and onUnableToListenOnPort receive its callbacks.
    startConnectionServerIfEnabled();
    initialiseProtocolHandlers();
    state = VimState.INITIALISED;
  }

  private void startConnectionServerIfEnabled() {
    VimConfig config = SettingsHolder.getInstance().getConfig();
    // In EcrConnectMode nothing listens for terminals, and terminals can only be added through
    // createTerminal.
    if (config.getConnectMode()==VimConnectMode.EcrConnectMode) {
      logger.info("EcrConnectMode: Not starting connection server");
    } else {
      int port = SettingsHolder.getInstance().getConfig().getTerminalListeningPort();
      connectionServer = new ConnectionServer(port, this);
      connectionServer.start();
    }
  }

  private void initialiseProtocolHandlers() {
    for (VimRequestSender terminalProtocolHandler : getTerminalProtocolHandlersFromMap()) {
      terminalProtocolHandler.shutdown();
    }
  }

  /**
   * Uninitialized VIM
   */
  @Override
  public void unInitialise() {
    logger.info("unInitialise");
    // The server is stopped before handlers disconnect, and the map is cleared afterwards so the
    // handlers can still be read from it. Resetting TerminalCounter then frees every slot for the
    // next initialise.
    stopConnectionServerIfEnabled();
    unInitialiseProtocolHandlers();
    state = VimState.UNINITIALISED;
    terminalMap.clear();
    TerminalCounter.reset();
  }

  private void stopConnectionServerIfEnabled() {
    if (connectionServer != null) {
      connectionServer.stop();
    }
  }

  private void unInitialiseProtocolHandlers() {
    for (VimRequestSender terminalProtocolHandler : getTerminalProtocolHandlersFromMap()) {
      terminalProtocolHandler.disconnect();
    }
  }

  @Override
  public void createTerminal(final TerminalInformation information) {
    logger.info("createTerminal: {}", information);
    // All validation runs on the caller's thread, so bad input surfaces as an exception from
    // createTerminal itself. Only the building happens on the worker thread, so the caller returns
    // before the terminal is ready and learns of it through onTerminalReady.
    checkState();
    checkTerminalInformation(information);
    // A slot is taken only after every check has passed, so a rejected request never uses up the
    // terminal limit.
    updateTerminalCount();
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The transport, protocol handler and Terminal are built in this order because each takes
        // the previous one as input.
        Transport transportHandler = createTransportHandler(information);
        VimRequestSender protocolHandler = createProtocolHandler(transportHandler, information);
        Terminal terminal = createNewTerminal(information, protocolHandler);
        storeTerminalAndNotifyReadyEvent(terminal, protocolHandler);
      }
    }).start();
  }

  private void checkState() {
    if (state == VimState.UNINITIALISED) {
      String message = "VIM not initialised";
      logger.error(message);
      throw new IllegalStateException(message);
    }
    VimConfig config = SettingsHolder.getInstance().getConfig();
    // Terminals cannot be created in TerminalConnectMode. Both other mode checks in this class
    // leave createTerminal open.
    if (config.getConnectMode()==VimConnectMode.TerminalConnectMode) {
      String message = "Cannot create terminal in TerminalConnectMode";
      logger.error(message);
      throw new IllegalStateException(message);
    }
  }

  private void checkTerminalInformation(TerminalInformation information) {
    if (information == null) {
      String message = "TerminalInformation cannot be null";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }
    // A serial number already in terminalMap is rejected, whether it arrived through
    // createTerminal or an incoming connection.
    if (isTerminalAlreadyInMap(information)) {
      String message = "Terminal already exist: " + information.getSerialNumber();
      logger.error(message);
      throw new IllegalArgumentException(message);
    }
    // The protocol is checked before the connection, so an unknown protocol is reported even when
    // the connection type is also wrong.
    checkProtocolSupport(information);
    checkTerminalConnection(information.getTerminalConnection());
  }

  private void checkProtocolSupport(TerminalInformation information) {
    // Builds a header holding only the protocol name and version. List.contains then compares it
    // with equals against each entry of ProtocolVersions.VERSIONS.
    MessageHeaderFactory version = new MessageHeaderFactory.Builder()
        .protocolName(information.getProtocolName())
        .protocolVersion(information.getProtocolVersion())
        .build();
    List<MessageHeaderFactory> supportedVersions = Arrays.asList(ProtocolVersions.VERSIONS);
    if (!supportedVersions.contains(version)) {
      logger.error("Cannot create TransportHandler for unknown protocol: '{} {}'",
          information.getProtocolName(), information.getProtocolVersion());
      throw new IllegalArgumentException(
          "Unknown protocol: " + information.getProtocolName() + " "
              + information.getProtocolVersion());
    }
  }

  private void checkTerminalConnection(TerminalConnection terminalConnection) {
    // Only TCP connections pass, and any other TerminalConnection class is refused with its class
    // name in the message.
    if (terminalConnection instanceof TcpTerminalConnection) {
      checkTCPTerminalConnection((TcpTerminalConnection) terminalConnection);
    } else {
      String message = "Unhandled TerminalConnection type: " + terminalConnection.getClass();
      logger.error(message);
      throw new IllegalArgumentException(message);
    }
  }

  private void checkTCPTerminalConnection(TcpTerminalConnection terminalConnection) {
    // Only EcrInitiated is accepted here. Terminal-initiated connections reach this class through
    // the ConnectionServer instead.
    if (terminalConnection.getConnectionInitiationType() != ConnectionInitiationType.EcrInitiated) {
      String message = "ConnectionInitiationType not allowed: "
          + terminalConnection.getConnectionInitiationType();
      logger.error(message);
      throw new IllegalArgumentException(message);
    }
  }

  private void updateTerminalCount() {
    // tryAcquire returns false once the configured maximum is reached. The message names the
    // config setting to raise.
    if (!TerminalCounter.tryAcquire()) {
      String message = "Terminal count already at max level. Check '"
          + "maxNumberOfConnectedTerminals"
          + "' setting in VimConfig.";
      logger.error(message);
      throw new IllegalArgumentException(message);
    }
  }

  private Transport createTransportHandler(TerminalInformation information) {
    // An EPAS transport is always built, whatever the protocol. The cast in
    // createEpasTransportHandler holds because checkTerminalConnection already required a
    // TcpTerminalConnection.
    return createEpasTransportHandler(information);
  }

  private Transport createEpasTransportHandler(TerminalInformation information) {
    TcpTerminalConnection connection = (TcpTerminalConnection) information.getTerminalConnection();
    InetSocketAddress socketAddress = connection.getSocketAddress();
    return new EpasTransportHandler(socketAddress);
  }

  private VimRequestSender createProtocolHandler(Transport transportHandler,
      TerminalInformation information) {
    // Name and version must both match. A known name with another version falls through to the
    // next test, and after both tests this returns null and logs. On the createTerminal path,
    // checkProtocolSupport has already refused protocols outside VERSIONS.
    if (information.getProtocolName().equals(ProtocolVersions.EPAS_VERSION.getProtocolName())
        && information.getProtocolVersion()
        .equals(ProtocolVersions.EPAS_VERSION.getProtocolVersion())) {
      return createEpasProtocolHandler(transportHandler, information);
    }
    if (information.getProtocolName().equals(ProtocolVersions.VF_NEXO_RETAILER_VERSION.getProtocolName())
            && information.getProtocolVersion()
            .equals(ProtocolVersions.VF_NEXO_RETAILER_VERSION.getProtocolVersion())) {
      return createNexoProtocolHandler(transportHandler, information);
    }
    logger.error("Cannot create ProtocolHandler for unknown protocol: {} {}",
        information.getProtocolName(), information.getProtocolVersion());
    return null;
  }

  private VimRequestSender createEpasProtocolHandler(Transport transportHandler,
      TerminalInformation information) {
    EpasProtocolHandler protocolHandler = new EpasProtocolHandler(transportHandler, information);
    protocolHandler.shutdown();
    return protocolHandler;
  }

  private VimRequestSender createNexoProtocolHandler(Transport transportHandler,
                                                     TerminalInformation information) {
    NexoProtocolHandler protocolHandler = new NexoProtocolHandler(transportHandler, information);
    protocolHandler.shutdown();
    return protocolHandler;
  }

  private Terminal createNewTerminal(TerminalInformation information,
      VimRequestSender protocolHandler) {
    return new Terminal(information, protocolHandler);
  }

  /* ######### Callbacks: ########  */

  @Override
  public void onUnableToListenOnPort(int port) {
    // No cause is attached because the port number is all that is known. Listeners are called on
    // the calling thread, in registration order.
    String message = "Unable to start listening for connections on terminalListeningPort: " + port;
    VimErrorEvent errorEvent = new VimErrorEvent(message, null);
    for (VimListener vimListener : vimListeners) {
      vimListener.onVimError(errorEvent);
    }
  }

  /**
   * Callback: New incoming connection
   * → Create a new TerminalIdentificationHandler
   * @param socket of new connection
   */
  @Override
  public void onConnect(Socket socket) {
    logger.info("New connect...");
    // Each socket gets its own identification handler, so several terminals can identify at once.
    createTerminalIdentificationHandler(socket);
  }

  private void createTerminalIdentificationHandler(Socket socket) {
    // Identify the terminal over the incoming socket before creating its protocol handler
    TipTransportHandler tipTransportHandler = new TipTransportHandler(socket);
    // This object is passed as the IdentificationListener, so the handler reports back through
    // onTerminalIdentificationReceived and onTerminalIdentificationFinished.
    new TerminalIdentificationHandler(tipTransportHandler, this).start();
  }

  /**
   * Callback: TerminalIdentification received from TerminalIdentificationHandler
   */
  @Override
  public void onTerminalIdentificationReceived(final SignatureConverter signatureConverter) {
    // Serials already in the map, and any terminal when no listener is set, are accepted at once.
    // Only a new serial with a listener registered is put to that listener, which answers through
    // the DecisionCallback inside the event.
    if (isTerminalAlreadyInMap(signatureConverter.getTerminalInformation()) || !hasTerminalAcceptListener()) {
      acceptTerminal(signatureConverter.getTerminalIdentification(), signatureConverter.getTerminalInformation());
    } else {
      notifyTerminalAcceptEvent(signatureConverter);
    }
  }

  private void acceptTerminal(DecisionCallback terminalIdentificationHandlerCallback, TerminalInformation information) {
    logger.info("VIM terminal accept: {}", information.getSerialNumber());
    // The decision goes back to the identification handler through the callback, not to this
    // class.
    terminalIdentificationHandlerCallback.accept();
  }

  private boolean hasTerminalAcceptListener() {
    return terminalConnectListener != null;
  }

  private void notifyTerminalAcceptEvent(final SignatureConverter signatureConverter) {
    DecisionCallback callback = signatureConverter.getTerminalIdentification();
    TerminalInformation info = signatureConverter.getTerminalInformation();
    final TerminalConnectEvent event = new TerminalConnectEvent(callback, info);
    logTerminalConnectEvent(event);
    // The listener is read once here. Removing it afterwards does not cancel this event, and the
    // new thread lets the listener take its time without blocking identification.
    notifyTerminalConnectOnNewThread(terminalConnectListener, event);
  }

  private void logTerminalConnectEvent(TerminalConnectEvent event) {
    logger.info("Terminal connected: {}", event);
  }

  private void notifyTerminalConnectOnNewThread(final TerminalConnectListener listener,
      final TerminalConnectEvent event) {
    // Checked again because the listener may have been removed after hasTerminalAcceptListener
    // returned true.
    if (listener == null) {
      logger.debug("No connect listener");
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          listener.onTerminalConnect(event);
        }
      }).start();
    }
  }

  /**
   * Callback: Terminal identification finished
   * → Hand the transport over to a known terminal or create a new Terminal with its protocol handler
   */
  @Override
  public void onTerminalIdentificationFinished(TerminalInformation information,
      Transport transportHandler) {
    // There are three outcomes. A known serial with matching details keeps its Terminal and
    // handler, takes over the new transport and gets a Reestablished event. A known serial whose
    // details changed is removed and rebuilt as new. An unknown serial is built as new.
    if (isTerminalAlreadyInMap(information)) {
      if (isTerminalInformationMatch(information)) {
        logger.debug("Terminal: {} TransportHandler handover", information.getSerialNumber());
        handoverTerminalTransportHandler(information, transportHandler);
        notifyTerminalReconnectionEvent(information);
        return;
      }
      logger.warn("Terminal: {} Information changed. TerminalId: '{}' Protocol: '{} {}'",
          information.getSerialNumber(), information.getTerminalId(),
          information.getProtocolName(), information.getProtocolVersion());
      // Removing the old entry first leaves handleNewTerminal to store a fresh context under the
      // same serial.
      removeTerminalProtocolFromMap(information);
    }

    handleNewTerminal(information, transportHandler);
  }

  private boolean isTerminalInformationMatch(TerminalInformation information) {
    // Assumes the serial is in the map, which onTerminalIdentificationFinished checks just before
    // calling this.
    TerminalContext terminalContext = getTerminalProtocolFromMap(information);
    TerminalInformation currentInformation = terminalContext.getTerminal().getTerminalInformation();
    // The serial number already matched as the map key. For example, the same serial arriving with
    // a different terminalId gives false, and the terminal is rebuilt.
    return currentInformation.getTerminalId().equals(information.getTerminalId()) &&
        currentInformation.getProtocolName().equals(information.getProtocolName()) &&
        currentInformation.getProtocolVersion().equals(information.getProtocolVersion()) &&
        isTerminalConnectionMatch(currentInformation.getTerminalConnection(),
            information.getTerminalConnection());
  }

  private boolean isTerminalConnectionMatch(TerminalConnection terminalConnection1,
      TerminalConnection terminalConnection2) {
    // Different connection classes never match. Two connections of the same class other than TCP
    // always match, because isMatch starts as true.
    if (terminalConnection1.getClass() != terminalConnection2.getClass()) {
      return false;
    }
    boolean isMatch = true;
    if (terminalConnection1 instanceof TcpTerminalConnection
        && terminalConnection2 instanceof TcpTerminalConnection) {
      TcpTerminalConnection tcpTerminalConnection1 = (TcpTerminalConnection) terminalConnection1;
      TcpTerminalConnection tcpTerminalConnection2 = (TcpTerminalConnection) terminalConnection2;
      // Only initiation and management types are compared, not socket addresses. Two EcrInitiated
      // connections with equal management types match, while a changed management type forces a
      // rebuild.
      isMatch = tcpTerminalConnection1.getConnectionInitiationType()
          == tcpTerminalConnection2.getConnectionInitiationType()
          && tcpTerminalConnection1.getConnectionManagementType()
          == tcpTerminalConnection2.getConnectionManagementType();
    }
    return isMatch;
  }

  private void handoverTerminalTransportHandler(TerminalInformation information,
      Transport transportHandler) {
    // The existing protocol handler takes over the new transport, so the Terminal object the ECR
    // already holds keeps working.
    VimRequestSender terminal = getTerminalProtocolFromMap(information).getProtocol();
    terminal.takeOverTransport(transportHandler);
  }

  private void notifyTerminalReconnectionEvent(TerminalInformation information) {
    Terminal terminal = getTerminalFromMap(information);
    final ConnectionChangedEvent connectionChangedEvent = buildConnectionReestablishedEvent(
        information);
    logConnectionChangedEvent(connectionChangedEvent);
    // The Reestablished event goes only to that terminal's API listener, not to the VimListeners.
    notifyConnectionChangedOnNewThread(terminal.getApiListener(), connectionChangedEvent);
  }

  private ConnectionChangedEvent buildConnectionReestablishedEvent(
      TerminalInformation information) {
    return new ConnectionChangedEvent.Builder()
        .terminalId(information.getTerminalId())
        .terminalInformation(information)
        .timestamp(new Date())
        .type(ConnectionChangedEventType.Reestablished)
        .build();
  }

  private void logConnectionChangedEvent(ConnectionChangedEvent connectionChangedEvent) {
    logger.warn("Terminal connection change: {}", connectionChangedEvent);
  }

  private void notifyConnectionChangedOnNewThread(final VimApiListener apiListener,
      final ConnectionChangedEvent connectionChangedEvent) {
    // Without an API listener the change is only logged, and no thread is started.
    if (apiListener == null) {
      logger.error("Unable to notify ECR about connection change: {}. No apiListener available",
          connectionChangedEvent.getType());
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          apiListener.onConnectionChangedEvent(connectionChangedEvent);
        }
      }).start();
    }
  }

  private void handleNewTerminal(TerminalInformation information, Transport transportHandler) {
    // The identification transport is swapped for an EPAS transport before the protocol handler is
    // built, so it carries the handler's traffic.
    Transport convertedTransportHandler = convertTransportHandler(transportHandler);
    VimRequestSender protocolHandler = createProtocolHandler(convertedTransportHandler, information);
    Terminal terminal = createNewTerminal(information, protocolHandler);
    storeTerminalAndNotifyReadyEvent(terminal, protocolHandler);
  }

  private Transport convertTransportHandler(Transport transportHandler) {
    // Built without an address, because it takes its connection from the identification transport
    // through takeOverTransport.
    EthernetTransportHandler ethernetTransportHandler = new EpasTransportHandler();
    ethernetTransportHandler.takeOverTransport(transportHandler);
    return ethernetTransportHandler;
  }

  private void storeTerminalAndNotifyReadyEvent(Terminal terminal,
      VimRequestSender protocolHandler) {
    // The terminal is stored before listeners hear of it, so a listener reacting to
    // onTerminalReady already sees it through isTerminalAlreadyAccepted.
    storeTerminalInMap(terminal, protocolHandler);
    notifyTerminalReadyEvent(terminal);
  }

  private void notifyTerminalReadyEvent(Terminal terminal) {
    final TerminalReadyEvent event = new TerminalReadyEvent(terminal);
    logTerminalReadyEvent(event);
    notifyTerminalReadyOnNewThread(vimListeners, event);
  }

  private void logTerminalReadyEvent(TerminalReadyEvent event) {
    logger.info("Terminal ready: {}, {}", event.getTerminal().getTerminalInformation().getSerialNumber(), event);
  }

  private void notifyTerminalReadyOnNewThread(final ArrayList<VimListener> vimListeners,
      final TerminalReadyEvent event) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // All listeners run in turn on one worker thread. A listener that throws stops the ones
        // after it for this event.
        for (VimListener vimListener : vimListeners) {
          vimListener.onTerminalReady(event);
        }

      }
    }).start();
  }

  /* ######### Helper methods: ########  */
  /**
   * Checks if terminal is already in terminalMap.
   * @return true if terminal is already accepted.
   */
  @Override
  public boolean isTerminalAlreadyAccepted(TerminalInformation information) {
    // The check is by serial number only, so it also returns true for a terminal whose other
    // details have changed.
    return isTerminalAlreadyInMap(information);
  }

  private boolean isTerminalAlreadyInMap(TerminalInformation information) {
    return terminalMap.containsKey(information.getSerialNumber());
  }

  private Terminal getTerminalFromMap(TerminalInformation information) {
    return getTerminalProtocolFromMap(information).getTerminal();
  }

  private TerminalContext getTerminalProtocolFromMap(TerminalInformation information) {
    // Returns null for an absent serial, which is why callers test isTerminalAlreadyInMap first.
    return terminalMap.get(information.getSerialNumber());
  }

  private List<VimRequestSender> getTerminalProtocolHandlersFromMap() {
    // Collects the handlers into a new list, so the loops in initialise and unInitialise do not
    // run directly over the map's values.
    List<VimRequestSender> vimRequestSenders = new ArrayList<>();
    for (TerminalContext terminalContext : terminalMap.values()) {
      vimRequestSenders.add(terminalContext.getProtocol());
    }
    return vimRequestSenders;
  }

  private void storeTerminalInMap(Terminal terminal, VimRequestSender protocolHandler) {
    TerminalContext protocol = new TerminalContext(terminal, protocolHandler);
    // put overwrites any context already stored under this serial.
    terminalMap.put(terminal.getTerminalInformation().getSerialNumber(), protocol);
  }

  private void removeTerminalProtocolFromMap(TerminalInformation information) {
    terminalMap.remove(information.getSerialNumber());
  }

  /**
   * There are only two states. unInitialise returns to UNINITIALISED, so a later initialise is
   * allowed.
   */
  enum VimState {
    UNINITIALISED,
    INITIALISED
  }

}
