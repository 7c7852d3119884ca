package com.alnolix.pclservice;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A LocalSocket over the loopback TCP connection to the port LoopbackLocalServerSocketShadow
 * listens on under the same name.
 */
@Implements(LocalSocket.class)
public class LoopbackLocalSocketShadow {

    /**
     * Package-private so the server shadow's accept() can set it. Null until connect() or
     * accept().
     */
    Socket socket;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        Integer port = LoopbackLocalServerSocketShadow.portOf(endpoint.getName());
        // An unknown name is reported like a refused local connection, which the tests' connect
        // loops retry.
        if (port == null) {
            throw new IOException("Connection refused: " + endpoint.getName());
        }
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return connected().getInputStream();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return connected().getOutputStream();
    }

    /** Both ends are in this process, so the peer's credentials are this process's. */
    @Implementation
    protected Credentials getPeerCredentials() throws IOException {
        connected();
        return new Credentials(Process.myPid(), Process.myUid(), 0);
    }

    @Implementation
    protected void setSoTimeout(int n) throws IOException {
        connected().setSoTimeout(n);
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        connected().shutdownInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        connected().shutdownOutput();
    }

    /**
     * Closing a socket that never connected does nothing.
     */
    @Implementation
    protected void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Every stream or option call before connecting fails with IOException rather than a
     * NullPointerException.
     */
    private Socket connected() throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        return socket;
    }
}
