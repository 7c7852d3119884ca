package org.obnelin.nod.client.listener;

import java.net.URL;
import java.util.Date;

import org.obnelin.nod.client.NODClient;
import org.slf4j.Logger;

/**
 * Logs every outcome; retries and redirects are followed, error statuses end the session.
 */
public class DefaultLoggingCommunicationListenerImpl implements CommunicationListener {
    private static final Logger LOG = NODClient.LOG;

    @Override
    public void sendingRequest(URL url, NODClient client) {
        LOG.debug("Sending request to {}", url);
    }

    @Override
    public boolean communicationExpired(URL url, int retryAfter, NODClient client) {
        LOG.warn("Communication with {} expired, retry after {}ms", url, retryAfter);
        // True asks for a retry; this only logs the wait and does not sleep.
        return true;
    }

    @Override
    public boolean redirect(URL from, URL to, NODClient client) {
        LOG.info("Redirect from {} to {}", from, to);
        // True follows the redirect.
        return true;
    }

    @Override
    public boolean unauthenticated(URL url, String clientID, NODClient client) {
        LOG.error("Client {} not authenticated at {}", clientID, url);
        // Authentication and access failures end the session; nothing here retries them.
        return false;
    }

    @Override
    public boolean forbidden(URL url, String clientID, NODClient client) {
        LOG.error("Client {} forbidden at {}", clientID, url);
        return false;
    }

    @Override
    public boolean resourceNotFound(URL url, NODClient client) {
        LOG.error("Resource not found: {}", url);
        return false;
    }

    @Override
    public boolean resourceConflict(URL url, NODClient client) {
        LOG.error("Resource conflict: {}", url);
        return false;
    }

    @Override
    public boolean resourceGone(URL url, NODClient client) {
        LOG.error("Resource gone: {}", url);
        return false;
    }

    @Override
    public boolean systemUnavailable(URL url, Date nextContact, NODClient client) {
        // nextContact is only logged; false ends the session without scheduling anything.
        LOG.error("System unavailable at {}, next contact {}", url, nextContact);
        return false;
    }

    @Override
    public boolean communicationError(int statusCode, NODHttpResponse response) {
        LOG.error("Communication error, HTTP status {}", statusCode);
        return false;
    }
}
