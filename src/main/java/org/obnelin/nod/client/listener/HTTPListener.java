package org.obnelin.nod.client.listener;

import java.net.URL;

import org.obnelin.nod.client.ClientContext;
import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.commands.ResponseParser;

public interface HTTPListener {
    /**
     * HTTPListenerException, a NODClientException, fits the throws clause of both methods.
     */
    NODHttpResponse nodHttpPost(URL url, ClientContext clientContext, String body, ResponseParser parser, NODClient client) throws NODClientException;

    NODHttpResponse nodHttpGet(URL url, ClientContext clientContext, ResponseParser parser, NODClient client) throws NODClientException;
}
