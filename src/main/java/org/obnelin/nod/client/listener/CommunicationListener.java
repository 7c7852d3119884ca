package org.obnelin.nod.client.listener;

import java.net.URL;
import java.util.Date;

import org.obnelin.nod.client.NODClient;

/**
 * Decides how the client reacts to each communication outcome; a true return continues (retry,
 * follow the redirect or parse the body), false stops.
 */
public interface CommunicationListener {
    /**
     * Notification only; it returns nothing, so it cannot stop the request.
     */
    void sendingRequest(URL url, NODClient client);

    boolean communicationExpired(URL url, int retryAfter, NODClient client);

    boolean redirect(URL from, URL to, NODClient client);

    boolean unauthenticated(URL url, String clientID, NODClient client);

    boolean forbidden(URL url, String clientID, NODClient client);

    boolean resourceNotFound(URL url, NODClient client);

    boolean resourceConflict(URL url, NODClient client);

    boolean resourceGone(URL url, NODClient client);

    boolean systemUnavailable(URL url, Date nextContact, NODClient client);

    /**
     * Unlike the others it gets no client, only the status code and the response.
     */
    boolean communicationError(int statusCode, NODHttpResponse response);
}
