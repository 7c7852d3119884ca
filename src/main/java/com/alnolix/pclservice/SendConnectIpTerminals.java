/*
 * Runs a background loop that broadcasts a connect request by UDP while a flag says the PCL link
 * is down and the device has a network. The request names this device's IPv4 address, a terminal
 * name and MAC address, and an SSL flag. Its bytes come from a native encoder, and the address is
 * the first non-loopback IPv4 address found on any interface. Other threads steer the loop through
 * quit, setPclIsConnected and setBroadcastAdress, which write plain fields the loop reads on each
 * pass.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * This class is send a connect request timely for terminal
 */
class SendConnectIpTerminals extends AsyncTask<Void, Void, Boolean> {
    String macAddress;
    String name;
    Context context;
    boolean isSSL;
    /**
     * Polled by doInBackground on each pass. Setting it true ends the loop once the current pass
     * finishes.
     */
    private boolean exitTask = false;
    private boolean pclIsConnected = false;
    InetAddress broadcastAdress ;
    /**
     * UDP port that each connect request is broadcast to.
     */
    private final static int DISCOVER_SEND_PORT = 65004;
    static final String TAG = "PCLSERVICELIB_2.13.00";

    /**
     * constructor
     * @param name terminal name
     * @param macAddress terminal Mac Address
     * @param context activity
     * @param isSSL  true is the current connexion is wit SSL
     * @param broadcastAdress network broadcast adress
     */
    public SendConnectIpTerminals(String name, String macAddress, Context context, boolean isSSL, InetAddress broadcastAdress) {
        this.name = name;
        this.macAddress = macAddress;
        this.context = context;
        this.isSSL = isSSL;
        this.broadcastAdress = broadcastAdress;
    }

    /**
     * quit the task loop
     */
    public void quit() {
        this.exitTask = true;
    }

    /**
     * flag if the PCL is connected
     * @param pclIsConnected true if PCL is connected
     */
    public void setPclIsConnected(boolean pclIsConnected) {
        this.pclIsConnected = pclIsConnected;
    }

    /**
     * set the broadcast adress
     * @param broadcastAdress broadcast adress
     */
    public void setBroadcastAdress(InetAddress broadcastAdress) {
        this.broadcastAdress = broadcastAdress;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean nRet = false;

        // When the PCL is connected or there is no network, the loop re-checks the flags at once
        // without sending or pausing.
        while (!exitTask) {

            if (!pclIsConnected && NetworkUtils.isConnected(this.context)) {
                DatagramSocket client = null;
                try {
                    // The native encoder writes into this 200-byte buffer and stores the encoded
                    // length in resultBufferSize2[0]. That length decides how many bytes are sent.
                    byte[] buffer2 = new byte[200];
                    int[] resultBufferSize2 = new int[1];
                    long ipVal = getIPAddress();
                    byte[] macaddr = macStringToByteArray(macAddress);
                    // The SSL flag is passed as 1 or 0. nRet also becomes the task's result after
                    // quit.
                    nRet = encodeConnectRequestC((int)ipVal, name.getBytes(), name.length(), macaddr, macaddr.length, isSSL?1  :0, buffer2, resultBufferSize2);
                    PclService.PclLog.d(TAG,"encodeConnectRequest:name=" + name + " mac=" + macAddress);

                    if (!nRet) {
                        throw new Exception("Unable to encode TLV_Tree");
                    }

                    client = new DatagramSocket();
                    client.setBroadcast(true);
                    DatagramPacket sendPacket = new DatagramPacket(buffer2, resultBufferSize2[0], broadcastAdress, DISCOVER_SEND_PORT);
                    client.send(sendPacket);

                    // The half-second pause limits sending to about two requests per second while
                    // disconnected. An exception earlier in the pass skips the pause.
                    Thread.sleep(500);
                } catch (Exception e)
                {
                    Log.e(getClass().getName(), "Exception", e);
                } finally {
                    if (client != null)
                    {
                        client.close();
                    }
                }
            }
        }
        // Returns the result of the last encode attempt, or false if none ran.
        return nRet;
    }

    /**
     * Parses colon-separated hex pairs, so "0A:1b:FF:00:00:01" gives bytes 0x0A, 0x1B, 0xFF, 0x00,
     * 0x00, 0x01. The array has 6 bytes, and with fewer parts the trailing bytes stay zero.
     */
    private static byte[] macStringToByteArray(String macStr) {
        String[] macAddressParts = macStr.toLowerCase().split(":");
        byte[] macAddressBytes = new byte[6];
        for (int i = 0; i < macAddressParts.length; i++) {
            Integer hex = Integer.parseInt(macAddressParts[i], 16);
            macAddressBytes[i] = hex.byteValue();
        }
        return macAddressBytes;
    }

    /**
     * Returns the first non-loopback address without a colon, converted by ipToLong. It gives 0 if
     * none is found or enumeration throws. Interface order decides which address wins.
     */
    public long getIPAddress() {
        long result = 0;
        String ipv4;
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        ipv4 = address.getHostAddress();
                        if (ipv4.indexOf(':') < 0)
                        {// IPv6 addresses contain a colon
                            result = ipToLong(ipv4);
                            return result;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(getClass().getName(), "Error:" + e);
        }
        return result;
    }



    public long ipToLong(String strIP) {
        String[] ip = strIP.split("\\.");

        long result = 0;
        for (int i = 0; i < ip.length; i++) {
            // first octet goes into the lowest byte
            result += Integer.parseInt(ip[i]) * Math.pow(256, (double)(i+0));
        }
        return result;
    }

    private InetAddress getBroadcastAdress(Context context)
    {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wifi.getDhcpInfo();

            int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++)
                quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
            try {
                return InetAddress.getByAddress(quads);
            } catch (UnknownHostException e) {
                Log.i(getClass().getName(), "Error" + e);
                return null;
            }
    }

    /**
     * Native encoder. The loop treats a false return as an encoding failure and sends only the
     * resultBufferSize[0] bytes it reports.
     */
    private native boolean encodeConnectRequestC(int ipVal, byte[] name, int nameSize, byte[] mac, int macSize, int isSSL, byte[] resultAddr, int[] resultBufferSize);
}
