package com.solralio.vim.internal.core;

public final class ProtocolVersions {
    
    public static final MessageHeaderFactory EPAS_VERSION = new MessageHeaderFactory.Builder()
            .protocolName("EPAS").protocolVersion("2.0").build();

    public static final MessageHeaderFactory VF_NEXO_RETAILER_VERSION = new MessageHeaderFactory.Builder()
            .protocolName("VF-NEXO-RETAILER").protocolVersion("1.0").build();

    /**
     * Listed in order of preference, with the Solralio nexo retailer header ahead of EPAS.
     */
    public static final MessageHeaderFactory[] VERSIONS = { VF_NEXO_RETAILER_VERSION, EPAS_VERSION };
}
