package com.alnolix.pclservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Robolectric has no Unix domain sockets: a LocalServerSocket listens on a loopback TCP port
 * instead, registered under its abstract name for LoopbackLocalSocketShadow.connect().
 */
@Implements(LocalServerSocket.class)
public class LoopbackLocalServerSocketShadow {

    /**
     * Static, so a client socket can find a server created by another instance. It is concurrent
     * because the service thread registers names while the test thread looks them up.
     */
    private static final Map<String, Integer> PORTS = new ConcurrentHashMap<>();

    private String name;
    private ServerSocket serverSocket;

    /**
     * Null when no server listens under the name.
     */
    static Integer portOf(String name) {
        return PORTS.get(name);
    }

    @Implementation
    protected void __constructor__(String name) throws IOException {
        // Port 0 takes any free port. Binding to loopback keeps it reachable only from this
        // machine.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // A second server under a taken name fails like a bound address. The new socket is closed
        // first so that its port does not stay open.
        if (PORTS.putIfAbsent(name, socket.getLocalPort()) != null) {
            socket.close();
            throw new IOException("Address already in use: " + name);
        }
        this.name = name;
        this.serverSocket = socket;
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket accepted = new LocalSocket();
        // The accepted TCP socket is set on its shadow directly, so the returned LocalSocket
        // counts as connected.
        Shadow.<LoopbackLocalSocketShadow>extract(accepted).socket = serverSocket.accept();
        return accepted;
    }

    @Implementation
    protected FileDescriptor getFileDescriptor() {
        return null;
    }

    @Implementation
    protected void close() throws IOException {
        // Removes the entry only while it still maps to this socket's port, so a later server
        // registered under the same name keeps its entry.
        PORTS.remove(name, serverSocket.getLocalPort());
        serverSocket.close();
    }
}
