/*
 * Holds one reader reply for the Ultralight processor. status is the trailing two bytes, while
 * response keeps the whole reply with the status included, and responseLength equals its length.
 */
package no.obsavik.mobile.pos.hardware.nfc.ruter;

public class AcrResponse {

    /** ACR 1252U status bytes of the response */
    byte[] status;
    byte[] response;
    int responseLength;

    public AcrResponse(byte[] status, byte[] response, int responseLength) {
        this.status = status;
        this.response = response;
        this.responseLength = responseLength;
    }

    public byte[] getStatus() {
        return this.status;
    }

    public byte[] getResponse() {
        return this.response;
    }

    public int getResponseLength() {
        return this.responseLength;
    }
}
