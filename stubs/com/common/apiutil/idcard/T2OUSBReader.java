// Stand-in for the Telpo device SDK's T2OUSBReader, the driver of the USB ID card / contactless
// reader. No reader is attached to this host: openReader() finds one only when the USB manager
// lists a device, and no card is ever presented, so every card operation reports "no card".
package com.common.apiutil.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;

import com.common.entity.IdentityMsg;

public class T2OUSBReader {
    private boolean open;

    public synchronized boolean openReader(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        open = usbManager != null && !usbManager.getDeviceList().isEmpty();
        return open;
    }

    public synchronized void closeReader() {
        open = false;
    }

    public boolean findIDCard() {
        return false;
    }

    public boolean selectIDCard() {
        return false;
    }

    public byte[] readIDCard() {
        return null;
    }

    public byte[] readIDCard(boolean auto) {
        return null;
    }

    public IdentityMsg checkIDCard() {
        return null;
    }

    public IdentityMsg checkIDCard(boolean auto) {
        return null;
    }

    public void checkID_IC(ReadCallBack callBack) {
        if (callBack != null) {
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
