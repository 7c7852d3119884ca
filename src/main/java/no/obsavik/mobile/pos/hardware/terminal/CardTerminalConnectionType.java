/*
 * Maps stored connection-type strings to constants, ignoring case; fromString returns null when
 * nothing matches, including for a null input.
 */
package no.obsavik.mobile.pos.hardware.terminal;

public enum CardTerminalConnectionType {
    NETWORK("NETWORK"),
    BLUETOOTH("BLUETOOTH"),
    SERVICE("SERVICE");
    
    String val;
    
    CardTerminalConnectionType(String val) {
        this.val = val;
    }
    
    public static CardTerminalConnectionType fromString(String value) {
        for (CardTerminalConnectionType v : values()) {
            if (v.val.equalsIgnoreCase(value)) return v;
        }
        return null;
    }
    
    public String getValue() {
        return val;
    }
}
