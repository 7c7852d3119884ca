package no.obsavik.mobile.pos.hardware.terminal;

public enum CardTerminalProvider {
    NETS("NETS"),
    SOLRALIO("SOLRALIO"),
    /**
     * Stored values contain a space rather than the constant's underscore, so configs must use
     * this spelling.
     */
    SOLRALIO_VIM("SOLRALIO VIM"),
    SOLRALIO_VIS("SOLRALIO VIS"),
    SUMUP("SUMUP"),
    GALDAVEL("GALDAVEL"),
    GALDAVEL_EPAS("GALDAVEL EPAS"),
    RENBEZA("RENBEZA"),
    RENBEZA_CLOUD("RENBEZA CLOUD");
    
    String val;
    
    CardTerminalProvider(String val) {
        this.val = val;
    }
    
    /**
     * Matching ignores case but not spacing, so "solralio vim" resolves while "SOLRALIO_VIM" or
     * extra spaces return null.
     */
    public static CardTerminalProvider fromString(String value) {
        for (CardTerminalProvider v : values()) {
            if (v.val.equalsIgnoreCase(value)) return v;
        }
        return null;
    }
    
    public String getValue() {
        return val;
    }
}
