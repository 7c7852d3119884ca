/*
 * Stand-in for a Star network printer (StarLine emulation) that the StarIO library
 * (com.starmicronics:stario) reaches over TCP/IP. It listens on 127.0.0.1 only, on the ports the
 * library uses: UDP 22222, where it answers the library's "STR_BCAST" search request with its model
 * name at byte 36; TCP 9100, the data port, whose bytes it takes in; and TCP 9101, the status port,
 * where it answers each status request ('2' and 50 filler bytes) with a 7-byte automatic status
 * built from its state: online/offline (offline also while the cover is open or the paper is out),
 * cover open/closed, paper ready/near empty/empty and the drawer switch (high = drawer open).
 * The ports are fixed by the library, so the constructor fails if one of them is taken.
 */
package com.starmicronics;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StarPrinterPeer implements Closeable {

    private static final int DATA_PORT = 9100;
    private static final int STATUS_PORT = 9101;
    private static final int SEARCH_PORT = 22222;

    public enum Paper { READY, NEAR_EMPTY, EMPTY }

    private static final String MODEL = "LOOPBACK-STARLINE";
    private static final int MODEL_OFFSET = 36;
    private static final byte STATUS_REQUEST = '2';
    private static final int STATUS_REQUEST_FILLER = 50;

    private final ServerSocket dataServer;
    private final ServerSocket statusServer;
    private final DatagramSocket searchSocket;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    private boolean online = true;
    private boolean coverOpen;
    private Paper paper = Paper.READY;
    private boolean drawerOpen;

    public StarPrinterPeer() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        dataServer = bind(loopback, DATA_PORT);
        ServerSocket status = null;
        DatagramSocket search = null;
        try {
            status = bind(loopback, STATUS_PORT);
            search = new DatagramSocket(new InetSocketAddress(loopback, SEARCH_PORT));
        } catch (IOException e) {
            dataServer.close();
            if (status != null) {
                status.close();
            }
            throw e;
        }
        statusServer = status;
        searchSocket = search;
        start("star-data", new Runnable() {
            @Override
            public void run() {
                accept(dataServer, false);
            }
        });
        start("star-status", new Runnable() {
            @Override
            public void run() {
                accept(statusServer, true);
            }
        });
        start("star-search", new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        });
    }

    public synchronized void setOnline(boolean online) {
        this.online = online;
    }

    public synchronized void setCoverOpen(boolean coverOpen) {
        this.coverOpen = coverOpen;
    }

    public synchronized void setPaper(Paper paper) {
        this.paper = paper;
    }

    public synchronized void setDrawerOpen(boolean drawerOpen) {
        this.drawerOpen = drawerOpen;
    }

    /** The automatic status: a header byte (7 bytes long), a second header byte, then 5 status bytes. */
    private synchronized byte[] status() {
        byte[] status = new byte[7];
        status[0] = 0x0f;
        status[1] = (byte) 0x80;
        if (coverOpen) {
            status[2] |= 0x20;
        }
        if (!online || coverOpen || paper == Paper.EMPTY) {
            status[2] |= 0x08;
        }
        if (drawerOpen) {
            status[2] |= 0x04;
        }
        if (paper == Paper.EMPTY) {
            status[5] |= 0x08;
        } else if (paper == Paper.NEAR_EMPTY) {
            status[5] |= 0x04;
        }
        return status;
    }

    @Override
    public void close() throws IOException {
        searchSocket.close();
        dataServer.close();
        statusServer.close();
        for (Socket client : clients) {
            client.close();
        }
    }

    private static ServerSocket bind(InetAddress address, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        try {
            server.bind(new InetSocketAddress(address, port));
        } catch (IOException e) {
            server.close();
            throw new IOException("port " + port + " on 127.0.0.1 is taken", e);
        }
        return server;
    }

    private static void start(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void accept(ServerSocket server, final boolean statusPort) {
        while (true) {
            final Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            clients.add(client);
            start(statusPort ? "star-status-client" : "star-data-client", new Runnable() {
                @Override
                public void run() {
                    try {
                        if (statusPort) {
                            answerStatusRequests(client);
                        } else {
                            takeData(client);
                        }
                    } catch (IOException e) {
                        // the client went away
                    } finally {
                        clients.remove(client);
                        try {
                            client.close();
                        } catch (IOException e) {
                            // already closed
                        }
                    }
                }
            });
        }
    }

    /** The data port takes what it is sent until the client shuts its side, then closes. */
    private void takeData(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        byte[] buffer = new byte[1024];
        // Every byte is read and dropped here, and nothing sent on the data port changes the
        // status. A real printer prints the data and carries out the commands.
        while (in.read(buffer) >= 0) {
            // print data and commands are taken in; the status is answered on the status port
        }
    }

    private void answerStatusRequests(Socket client) throws IOException {
        DataInputStream in = new DataInputStream(client.getInputStream());
        int request;
        while ((request = in.read()) >= 0) {
            if (request == STATUS_REQUEST) {
                in.readFully(new byte[STATUS_REQUEST_FILLER]);
                client.getOutputStream().write(status());
                client.getOutputStream().flush();
            }
        }
    }

    private void answerSearches() {
        byte[] buffer = new byte[512];
        byte[] search = "STR_BCAST".getBytes(StandardCharsets.US_ASCII);
        byte[] model = MODEL.getBytes(StandardCharsets.US_ASCII);
        while (true) {
            DatagramPacket request = new DatagramPacket(buffer, buffer.length);
            try {
                searchSocket.receive(request);
            } catch (IOException e) {
                return;
            }
            if (request.getLength() < search.length || !startsWith(buffer, search)) {
                continue;
            }
            // the reply repeats the request's head, then carries the model name, zero-terminated
            byte[] reply = new byte[MODEL_OFFSET + model.length + 1];
            System.arraycopy(buffer, 0, reply, 0, Math.min(request.getLength(), MODEL_OFFSET));
            System.arraycopy(model, 0, reply, MODEL_OFFSET, model.length);
            try {
                searchSocket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException e) {
                // the searcher is gone; a closed socket ends the loop at the next receive
            }
        }
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
