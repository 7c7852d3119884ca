/*
 * Three terminal states, each storing a string identical to its constant name in the
 * package-visible field val.
 */
package no.obsavik.mobile.pos.hardware.terminal;

public enum CardTerminalStatus {
    IDLE("IDLE"),
    IN_USE("IN_USE"),
    ERROR("ERROR");

    String val;

    CardTerminalStatus(String val){
        this.val = val;
    }
}
