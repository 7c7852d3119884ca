package eu.quamera.baxi.protocols.dfs13;

/**
 * Send data received from the terminal as TLD: its type and its TLD field.
 */
public class TLDDataObject {

    private final String tldType;
    private final byte[] tldField;

    /**
     * Holds the array as given, not a copy, so the caller shares it.
     */
    public TLDDataObject(String tldType, byte[] tldField) {
        this.tldType = tldType;
        this.tldField = tldField;
    }

    public String getTldTypeAsString() {
        return tldType;
    }

    public byte[] getTldField() {
        return tldField;
    }
}
