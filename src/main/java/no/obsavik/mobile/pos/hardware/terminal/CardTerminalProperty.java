/*
 * Keys for a terminal's connection properties; RenbeZaCloudTerminal reads ADDITIONAL as its app
 * id.
 */
package no.obsavik.mobile.pos.hardware.terminal;

public enum CardTerminalProperty {

    DEVICE("device"),
    IP("ip"),
    ADDITIONAL("additional"),
    MULTIBAX("multibax");

    String val;

    CardTerminalProperty(String val) {
        this.val = val;
    }
}
