/*
 * Connects to a local TCP port and pumps every byte read from it into the output stream of the
 * paired SslServerThread, forming one direction of a bridge. The connection is retried every
 * second for as long as the server thread's getSocketRunning() reports true. Copying then runs
 * under the same condition. When copying ends or fails, the finally block closes this thread's own
 * streams, the server thread's input stream and SSL socket, and the local socket, so ending this
 * side also tears down the SSL connection. The SSL port in each log line is read from the server
 * thread.
 */
package com.alnolix.pclservice;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class SslToIpBridgeThread extends Thread {
    /**
     * Public and null until the local connection is made; the stream fields are closed in the
     * finally block on every exit.
     */
    public DataInputStream m_is;
    public DataOutputStream m_os;
    /**
     * Port on InetAddress.getLocalHost() that the bridge connects to.
     */
    private int m_port;
    public SslServerThread m_sslServerThread;

    public SslToIpBridgeThread(int port, SslServerThread sslServerThread) {
        this.m_port = port;
        this.m_sslServerThread = sslServerThread;
    }

    @Override
    public void run() {
        PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) START THREAD", this.m_sslServerThread.m_sslPort, this.m_port));
        // Stays null if the server thread stops before any connect attempt succeeds.
        Socket socket = null;
        try {
            // Retry the local connection every second until it succeeds or the SSL server stops
            while (this.m_sslServerThread.getSocketRunning()) {
                try {
                    socket = new Socket(InetAddress.getLocalHost(), this.m_port);
                    PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) CONNECTED", this.m_sslServerThread.m_sslPort, this.m_port));
                    break;
                } catch (IOException e) {
                    PclService.PclLog.e("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", this.m_sslServerThread.m_sslPort, this.m_port) + Log.getStackTraceString(e));
                    try {
                        // An interrupt is ignored here, so only getSocketRunning() or a successful
                        // connect ends the retry loop.
                        Thread.sleep(1000L);
                    } catch (InterruptedException ie) {
                    }
                }
            }
            // With socket still null, getInputStream throws NullPointerException, which the second
            // catch handles, skipping the bridge.
            this.m_is = new DataInputStream(socket.getInputStream());
            this.m_os = new DataOutputStream(socket.getOutputStream());
            PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) START BRIDGE", this.m_sslServerThread.m_sslPort, this.m_port));
            while (this.m_sslServerThread.getSocketRunning()) {
                // A read returns at most 1024 bytes per pass, or -1 once the local peer closes.
                byte[] buf = new byte[1024];
                int len = this.m_is.read(buf);
                // Fetched on every pass, so the copy always uses the stream the server thread
                // currently holds.
                DataOutputStream sslOs = this.m_sslServerThread.m_os;
                if (sslOs == null || len <= 0) {
                    if (sslOs == null) {
                        PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION os == null", this.m_sslServerThread.m_sslPort, this.m_port));
                    } else {
                        PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION len=%d", this.m_sslServerThread.m_sslPort, this.m_port, len));
                    }
                    // Turns a closed peer or a missing output into the shared cleanup path; for
                    // example, a read returning -1 logs "len=-1" and lands in the IOException
                    // handler.
                    throw new IOException();
                }
                // Forwards only the len bytes actually read, not the whole buffer.
                sslOs.write(buf, 0, len);
            }
            PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) STOP BRIDGE", this.m_sslServerThread.m_sslPort, this.m_port));
        } catch (IOException e) {
            PclService.PclLog.e("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", this.m_sslServerThread.m_sslPort, this.m_port) + Log.getStackTraceString(e));
        } catch (NullPointerException e2) {
            PclService.PclLog.e("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", this.m_sslServerThread.m_sslPort, this.m_port) + Log.getStackTraceString(e2));
        } finally {
            if (this.m_is != null) {
                try {
                    this.m_is.close();
                } catch (IOException e3) {
                    PclService.PclLog.e("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) IOException: ", this.m_sslServerThread.m_sslPort, this.m_port) + Log.getStackTraceString(e3));
                }
            }
            if (this.m_os != null) {
                try {
                    this.m_os.close();
                } catch (IOException e3) {
                    PclService.PclLog.e("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) Exception: ", this.m_sslServerThread.m_sslPort, this.m_port) + Log.getStackTraceString(e3));
                }
            }
            // Closes the SSL side even when the bridge ended normally, so the pair never outlives
            // this thread.
            try {
                if (this.m_sslServerThread.m_is != null) {
                    this.m_sslServerThread.m_is.close();
                }
                if (this.m_sslServerThread.m_sslSocket != null) {
                    this.m_sslServerThread.m_sslSocket.close();
                }
            } catch (Exception e3) {
                PclService.PclLog.e("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) Exception: ", this.m_sslServerThread.m_sslPort, this.m_port) + Log.getStackTraceString(e3));
            }
            try {
                if (socket != null) {
                    socket.close();
                }
                PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) Socket closed", this.m_sslServerThread.m_sslPort, this.m_port));
            } catch (IOException e3) {
                PclService.PclLog.e("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) Exception:", this.m_sslServerThread.m_sslPort, this.m_port) + Log.getStackTraceString(e3));
            }
        }
        // Reached after the finally block on every exit path, including a NullPointerException
        // caught before bridging began.
        PclService.PclLog.d("PCLSERVICELIB_2.13.00", this.getClass().getName() + String.format("(%d<->%d) STOP THREAD", this.m_sslServerThread.m_sslPort, this.m_port));
    }
}
