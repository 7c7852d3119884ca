/*
 * Tags each reader frame as read, write or no-op; AcrNfcFrame puts getCommand's bytes ahead of the
 * frame's arguments.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

public enum AcrCommand {
    READ(new byte[] {}),
    WRITE(new byte[] {}),
    NOP(new byte[] {});

    byte[] command;

    AcrCommand(byte[] command) {
        this.command = command;
    }

    public byte[] getCommand() {
        return this.command;
    }

}
