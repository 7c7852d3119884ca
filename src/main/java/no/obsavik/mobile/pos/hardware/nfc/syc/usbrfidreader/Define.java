/*
 * Package-visible byte constants: frame start and end markers, plus two command codes.
 */
package no.obsavik.mobile.pos.hardware.nfc.syc.usbrfidreader;

public class Define {
    static byte STX = (byte) 0xAA; //Start Byte
    static byte ETX = (byte) 0xBB;    //End Byte
    static byte MF_Read = 0x20;
    static byte MF_Write = 0x21;

}
