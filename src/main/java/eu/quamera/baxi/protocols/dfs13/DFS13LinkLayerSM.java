package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.io.TerminalIO;

/**
 * Link layer thread between the DFS13 controller and the terminal connection.
 */
public abstract class DFS13LinkLayerSM extends Thread {

    /**
     * The terminal connection that the concrete link layer works on.
     */
    protected TerminalIO _terminalIO;

    public abstract void doMainLinkLayerLoop();

    public abstract void stopThread();
}
