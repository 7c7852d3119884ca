// Stand-in for the Telpo device SDK's T2OUSBReader, the driver of the USB ID card / contactless
// reader. No reader is attached to this host: openReader() finds one only when the USB manager
// lists a device. The reader holds the ID card put on it (putCard; one reader, so one card for
// every instance): while it is open, finding, selecting and reading answer from that card, the raw
// read with its text fields at their fixed widths in UCS-2 (little-endian). Without a card, and for
// contactless (type A) cards, every card operation reports "no card".
package com.common.apiutil.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;

import com.common.entity.IdentityMsg;

import java.nio.charset.StandardCharsets;

public class T2OUSBReader {
    private static volatile IdentityMsg card;
    private boolean open;

    /** Puts [identityMsg] on the reader; null takes the card off. */
    public static void putCard(IdentityMsg identityMsg) {
        card = identityMsg;
    }

    public synchronized boolean openReader(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Any listed USB device counts as the reader, and none is opened, unlike the Telpo SDK,
        // which opens its reader.
        open = usbManager != null && !usbManager.getDeviceList().isEmpty();
        return open;
    }

    public synchronized void closeReader() {
        open = false;
    }

    public boolean findIDCard() {
        return checkIDCard() != null;
    }

    public boolean selectIDCard() {
        return checkIDCard() != null;
    }

    public byte[] readIDCard() {
        IdentityMsg msg = checkIDCard();
        if (msg == null) {
            return null;
        }
        String[] fields = {msg.getName(), msg.getSex(), msg.getNation(), msg.getBorn(), msg.getAddress(), msg.getNo(),
                msg.getApartment(), msg.getPeriod()};
        int[] widths = {15, 1, 2, 8, 35, 18, 15, 16};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            text.append(String.format("%-" + widths[i] + "." + widths[i] + "s", fields[i] == null ? "" : fields[i]));
        }
        return text.toString().getBytes(StandardCharsets.UTF_16LE);
    }

    public byte[] readIDCard(boolean auto) {
        return readIDCard();
    }

    public synchronized IdentityMsg checkIDCard() {
        return open ? card : null;
    }

    public IdentityMsg checkIDCard(boolean auto) {
        return checkIDCard();
    }

    public void checkID_IC(ReadCallBack callBack) {
        IdentityMsg msg = checkIDCard();
        if (callBack != null && msg != null) {
            callBack.checkIDSuccess(msg);
        } else if (callBack != null) {
            callBack.checkIDfailed();
            callBack.checkICfailed();
        }
    }

    public String getVersion() {
        return null;
    }

    public String getIDSam() {
        return null;
    }

    public byte[] getIDPhyAddr() {
        return null;
    }

    public byte[] getIDImage(IdentityMsg identityMsg) {
        return identityMsg == null ? null : identityMsg.getHead_photo();
    }

    public Bitmap decodeIDImage(byte[] image) {
        return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public byte[] getIDFinger(IdentityMsg identityMsg) {
        return null;
    }

    public byte[] sendAPDU(byte[] cmd) {
        return null;
    }

    public String readUIDTypeA() {
        return null;
    }

    public String readUIDTypeA(boolean needVerify) {
        return null;
    }

    public String readUIDTypeA(int index) {
        return null;
    }

    public String readUIDTypeA(int index, boolean isPlus) {
        return null;
    }

    public boolean passwordCheckTypeA(String pwd, String uid) {
        return false;
    }

    public boolean passwordCheckTypeA(String pwd, String uid, int keyModel) {
        return false;
    }

    public String readDataTYPEA() {
        return null;
    }

    public boolean addSubCommand(int optcode, String value) {
        return false;
    }

    public String readWalletCommand() {
        return null;
    }

    public boolean writeWalletCommand(String value) {
        return false;
    }

    public boolean changePassword(String pwd) {
        return false;
    }

    public boolean writeDataTypeA(String data) {
        return false;
    }

    public synchronized boolean usbModuleUpdate(Context context) {
        return false;
    }

    public byte[] decodeProjectBin() {
        return null;
    }
}
