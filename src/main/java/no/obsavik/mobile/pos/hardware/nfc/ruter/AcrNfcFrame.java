package no.obsavik.mobile.pos.hardware.nfc.ruter;

import no.obsavik.mobile.pos.Utilities;

public class AcrNfcFrame {

    /**
     * ACR 1252U status bytes for a successful command:
     * 0x90 0x00 = Success: Normal ending of command
     */
    public static byte[] ACR_1252_SUCCESS = new byte[] { -112, 0 };

    /** The command that determines how to interpret the payload */
    private AcrCommand acrCommand;
    /** The command specific payload */
    private byte[] arguments;

    public AcrNfcFrame(AcrCommand acrCommand, byte[] arguments) {
        this.acrCommand = acrCommand;
        this.arguments = arguments;
    }

    public AcrCommand getAcrCommand() {
        return this.acrCommand;
    }

    public byte[] getBytes() {
        return Utilities.concatenateByteArrays(this.acrCommand.getCommand(), this.arguments);
    }
}
