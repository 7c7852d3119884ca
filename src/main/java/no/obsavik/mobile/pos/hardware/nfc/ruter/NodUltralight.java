/*
 * Ultralight opcodes matched in NOD frames, plus the single byte returned to NOD after a
 * successful write.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

public enum NodUltralight {
    READ((byte) 0x30),
    WRITE((byte) 0xA2),
    SUCCESS((byte) 0x0A);

    byte command;

    NodUltralight(byte command) {
        this.command = command;
    }

    public byte getCommand() {
        return this.command;
    }

}
