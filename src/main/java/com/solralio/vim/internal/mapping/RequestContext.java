package com.solralio.vim.internal.mapping;

import com.solralio.vim.internal.protocol.ProtocolEvent;

/**
 * One event for a protocol handler's event loop: its type, the message text it carries and the
 * timeout that goes with it.
 */
public class RequestContext {

    private final ProtocolEvent protocol;
    private final String name;
    private final TimeoutConfig timeoutConfig;

    /**
     * Every field is final and set only here, so a context cannot change once it is built.
     */
    public RequestContext(ProtocolEvent protocol, String name, TimeoutConfig timeoutConfig) {
        this.protocol = protocol;
        this.name = name;
        this.timeoutConfig = timeoutConfig;
    }

    public ProtocolEvent getProtocol() {
        return protocol;
    }

    public String getName() {
        return name;
    }

    public TimeoutConfig getTimeoutConfig() {
        return timeoutConfig;
    }
}
