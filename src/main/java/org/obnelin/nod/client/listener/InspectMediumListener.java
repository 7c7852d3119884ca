package org.obnelin.nod.client.listener;

import java.util.Map;

import org.obnelin.nod.client.NODClient;

public interface InspectMediumListener {
    /**
     * code is a boxed Long and may be null; failure throws MediaContentsListenerException.
     */
    void inspectMedium(String inspectedImage, String independentContractId, String description, Long code,
                       Map<String, Object> properties, NODClient client) throws MediaContentsListenerException;
}
