package se.galdavel.posapplib;

/**
 * Represents a reply from when the terminal sends the initialisation action.
 */
public class InitialisationResponse extends GenericResponse {
    /**
     * Read from the same intent as the generic fields by TerminalStatusSerialiser.
     */
    private TerminalStatus terminalStatus;

    public TerminalStatus getTerminalStatus() {
        return terminalStatus;
    }

    public void setTerminalStatus(TerminalStatus terminalStatus) {
        this.terminalStatus = terminalStatus;
    }
}
