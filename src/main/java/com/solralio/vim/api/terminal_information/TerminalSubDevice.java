/*
 * Pairs a sub-device type with its id as an immutable value.
 */
package com.solralio.vim.api.terminal_information;

public class TerminalSubDevice {
    
    private final TerminalSubDeviceType type;
    
    private final String id;

    /**
     * Neither argument is checked, so the getters and toString may show null.
     */
    public TerminalSubDevice(TerminalSubDeviceType type, String id) {
        this.type = type;
        this.id = id;
    }

    public TerminalSubDeviceType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "TerminalSubDevice{" +
                "type=" + type +
                ", id='" + id + '\'' +
                '}';
    }
}
