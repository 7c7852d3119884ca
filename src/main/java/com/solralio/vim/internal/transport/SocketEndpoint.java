/*
 * Holds the socket address a transport uses, created through the nested Builder. The address
 * cannot change after build. If the builder never received an address, getAddress returns null.
 * The endpoint exposes no other value.
 */
package com.solralio.vim.internal.transport;

import java.net.InetSocketAddress;

public class SocketEndpoint {
    private final InetSocketAddress address;

    public final InetSocketAddress getAddress() {
        return this.address;
    }

    private SocketEndpoint(Builder builder) {
        int port = builder.port;
        this.address = builder.address;
    }


    public static final class Builder {
        private int port;
        private InetSocketAddress address;

        public final Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public final Builder setAddress(InetSocketAddress address) {
            this.address = address;
            return this;
        }

        public final SocketEndpoint build() {
            return new SocketEndpoint(this);
        }
    }
}
