package no.obsavik.mobile.pos.hardware.terminal;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * One row of the TERMINAL table: the terminal's uuid and name, its connection type, its provider
 * and the connection properties (ip, device, additional parameter, multibax).
 */
@Data
public class CardTerminalConfig {
    /**
     * Keyed by property; starts empty, so a lookup of an unset property gives null.
     */
    private String uuid;
    private String name;
    private String type;
    private String provider;
    private Map<CardTerminalProperty, String> connectionProperties = new HashMap<>();
}
