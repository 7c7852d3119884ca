/*
 * Runs a pickup session against a NOD server: pickupWithGroup builds the session URL,
 * performPickup posts the client context XML, and communicateWithNOD drives the exchange. In each
 * round it sends data, retries failed attempts up to five times, may follow one 303 redirect,
 * reports error statuses to the CommunicationListener, and lets a ResponseParser read the reply
 * and write the next request body. Rounds continue at the server's next URL while the status is
 * 1xx or 2xx and the parser returns true. PerfMon times each phase, and threads registered for
 * parallel commands are joined on request.
 */
package org.obnelin.nod.client;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;

import org.obnelin.nod.client.commands.NodClientCommandResponseParser;
import org.obnelin.nod.client.commands.ResponseParser;
import org.obnelin.nod.client.listener.APDUListener;
import org.obnelin.nod.client.listener.BuzzerListener;
import org.obnelin.nod.client.listener.CommunicationListener;
import org.obnelin.nod.client.listener.DefaultLoggingCommunicationListenerImpl;
import org.obnelin.nod.client.listener.HTTPListener;
import org.obnelin.nod.client.listener.HTTPListenerException;
import org.obnelin.nod.client.listener.InspectMediumListener;
import org.obnelin.nod.client.listener.LedListener;
import org.obnelin.nod.client.listener.LoggingMessageListenerImpl;
import org.obnelin.nod.client.listener.MediaContentsListener;
import org.obnelin.nod.client.listener.MessageListener;
import org.obnelin.nod.client.listener.NODHttpResponse;
import org.obnelin.nod.client.listener.QrTicketListener;
import org.obnelin.nod.client.util.PerfMon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NODClient {
    public static final Logger LOG = LoggerFactory.getLogger("NODClient");
    private String nodServerUrl = "";
    private APDUListener apduListener = null;
    /**
     * Must be set before a pickup, because communicateWithNOD calls it without a null check.
     */
    private HTTPListener httpListener = null;
    /**
     * Messages and communication events get logging defaults, while the other listeners stay null
     * until they are set.
     */
    private MessageListener messageListener = new LoggingMessageListenerImpl();
    private BuzzerListener buzzerListener = null;
    private LedListener ledListener = null;
    private CommunicationListener communicationListener = new DefaultLoggingCommunicationListenerImpl();
    private MediaContentsListener mediaContentsListener = null;
    /**
     * Only touched by the synchronized register and join methods, which share this client's
     * monitor with performPickup.
     */
    private HashSet<Thread> parallelThreads = new HashSet<Thread>();
    /**
     * Collects timings for the current pickup; pickupWithGroup clears it at the start of each
     * call.
     */
    private PerfMon perfMon = new PerfMon();

    private final ClientContext clientContext;

    public PerfMon getPerfMon() {
        return perfMon;
    }

    public NODClient (ClientContext clientContext) {
        this.clientContext = clientContext;
        // Reports the active log level once, and the debug case is written at info level.
        if (LOG.isDebugEnabled()) {
            LOG.info("LOGGING ON LOGLEVEL DEBUG. THIS MAY IMPACT PERFORMANCE");
        } else if (LOG.isInfoEnabled()) {
            LOG.info("LOGGING ON LOGLEVEL INFO");
        } else if (LOG.isWarnEnabled()) {
            LOG.warn("LOGGING ON LOGLEVEL WARN");
        } else if (LOG.isErrorEnabled()) {
            LOG.error("LOGGING ON LOGLEVEL ERROR");
        }
    }

    /**
     * Synchronized, so one client runs one pickup at a time. The parser delegates to
     * NodClientCommandResponseParser with this client, passes a NODClientException through
     * unchanged and wraps any other throwable in one.
     */
    private synchronized void performPickup(URL nodURL) throws NODClientException {
        //Start accountability processing
        try {
            perfMon.begin("performPickup");
            LOG.info("PerformPickup on URL {}", nodURL);
            final NODClient finalNodClient = this;
            communicateWithNOD(nodURL, clientContext.toXML(), new ResponseParser() {
                @Override
                public boolean parse(Reader responseFromNOD, Writer dataToNOD, NODClient client) throws NODClientException {
                    try {
                        return new NodClientCommandResponseParser().parseResponse(responseFromNOD, dataToNOD, finalNodClient);
                    } catch (Throwable e) {
                        LOG.error("Pickup failed", e);
                        if (e instanceof NODClientException) {
                            throw (NODClientException)e;
                        }
                        throw new NODClientException("Internal error: Pickup Failed", e);
                    }
                }

                @Override
                public String getAccept() {
                    return "application/xml";
                }

                @Override
                public String getContentType() {
                    return "application/xml";
                }
            });
        } finally {
            perfMon.end("performPickup");
        }
    }

    private void communicateWithNOD(URL nodURL, String dataToNOD, ResponseParser responseParser) throws NODClientException {
        int attemptNumber;
        boolean recall = true ;                                          // True if nod has to be called again
        NODHttpResponse nodHttpResponse = null;
        // Each pass of this loop is one round with the server, and the end of the pass sets nodURL
        // to the next URL or to null.
        while (nodURL != null) {                                         // 303 redirects will return here
            //Retry up to 5 times
            boolean tryAgain = true;
            // Zero on the first attempt; after that it holds the delay in milliseconds from the
            // last HTTPListenerException and is used as the sleep before the next attempt.
            int retryAfter = 0;
            attemptNumber = 0;
            // Cleared for each round so that a failed round is not judged by the previous round's
            // response.
            nodHttpResponse = null;
            do {
                try {
                    if (attemptNumber > 0) {
                        try {
                            Thread.sleep(retryAfter);                   //Just sleep if we are not on first run
                        } catch (InterruptedException e) {
                            //Do nothing
                        }
                    }
                    attemptNumber++;

                    // The listener is told of every attempt, retries included.
                    communicationListener.sendingRequest(nodURL, this);
                    try {
                        perfMon.begin("httpListener");
                        // A body means a POST and no body means a GET; from performPickup the body
                        // is the context XML.
                        if (dataToNOD != null) {
                            nodHttpResponse = httpListener.nodHttpPost(nodURL, clientContext, dataToNOD, responseParser,  this);
                        } else {
                            nodHttpResponse = httpListener.nodHttpGet(nodURL, clientContext, responseParser, this);
                        }
                    } finally {
                        // Runs even if the listener throws, so the PerfMon timer is always closed
                        // and the server's reported time is recorded whenever it is known.
                        if (nodHttpResponse!= null && nodHttpResponse.getNodUsedMillis() != null) {
                            perfMon.addResult("NOD_USEDMILLIS", nodHttpResponse.getNodUsedMillis());
                        }
                        perfMon.end("httpListener");
                    }

                    // A 408 is turned into a failure with a 200 ms retry delay, so it goes through
                    // the same retry path as a transport error.
                    if (nodHttpResponse!= null && nodHttpResponse.getStatus() == 408) {
                        //408 is sort of okay I guess, but it still means things timed out
                        throw new HTTPListenerException("HTTP 408 Request Timeout received", 200);
                    }
                    tryAgain = false;


                } catch (HTTPListenerException e) {
                    LOG.warn("Communication attempt number " + attemptNumber + " with NOD failed. Possible retry after {}ms...", e.getRetryAfter(), e);
                    retryAfter = e.getRetryAfter();
                    // The listener decides whether to retry, and returning false ends the attempts
                    // at once.
                    tryAgain = communicationListener.communicationExpired(nodURL, retryAfter, this);
                }
            } while (attemptNumber < 5 & tryAgain);

            // The loop stops on success, on a refused retry, or after five attempts, and only the
            // last case throws. When the listener refuses, the method goes on with whatever
            // response it has; with none, the round ends without parsing.
            if (tryAgain & attemptNumber >= 5) {
                throw new NODClientException("System currently unavailable");
            }

            //TODO: Assumption is that recall is false. Maybe we need to rethink this
            recall = false;
            // recall stays true only when a response exists and its final status is 1xx or 2xx,
            // because every error status clears it below.
            Integer statusCode = null;
            if (nodHttpResponse != null) {
                statusCode = nodHttpResponse.getStatus();
                recall = true;
            }
            boolean postToNOD = false;
            if (statusCode != null) {

                // On a 303 the listener may approve one GET to the redirect target. That GET is
                // not retried, and its status replaces the 303 for the checks below.
                if (statusCode == 303) {
                    recall = communicationListener.redirect(nodURL, nodHttpResponse.getNextUrl(), this);  //If listener returns true, redirect should continue
                    if (recall) {
                        nodURL = nodHttpResponse.getNextUrl();
                        LOG.warn("Following NOD Redirect to URL {}", nodURL);
                        nodHttpResponse = httpListener.nodHttpGet(nodURL, clientContext, responseParser, this);

                        if (nodHttpResponse != null) {
                            statusCode = nodHttpResponse.getStatus();
                        } else {
                            recall = false;
                        }
                    }
                }

                // Any 1xx or 2xx status, for example 200 or 204, counts as success and lets the
                // body be parsed.
                if (statusCode >= 100 & statusCode <= 299) {
                    LOG.info("NOD Returned Response statuscode OK: {}", statusCode);
                    postToNOD = true;
                } else {
                    // Each handler returns whether the body should still be parsed, and either way
                    // no further round follows because recall is cleared.
                    switch (statusCode) {
                        case 401: postToNOD = communicationListener.unauthenticated(nodURL, clientContext.getClientID(), this);
                            break;
                        case 403: postToNOD = communicationListener.forbidden(nodURL, clientContext.getClientID(), this);
                            break;
                        case 404: postToNOD = communicationListener.resourceNotFound(nodURL, this);
                            break;
                        case 409: postToNOD = communicationListener.resourceConflict(nodURL, this);
                            break;
                        case 410: postToNOD = communicationListener.resourceGone(nodURL, this);
                            break;
                        // The next contact time is now plus the Retry-After seconds, or just now
                        // when that value is missing; for example a Retry-After of 30 gives now +
                        // 30 s.
                        case 503:
                            Calendar nextContact = Calendar.getInstance();
                            if (nodHttpResponse.getRetryAfter() != null) {
                                nextContact.setLenient(true);
                                nextContact.add(Calendar.SECOND, nodHttpResponse.getRetryAfter());
                            }
                            postToNOD = communicationListener.systemUnavailable(nodURL, nextContact.getTime(), this);
                            break;
                        default:
                            postToNOD = communicationListener.communicationError(statusCode, nodHttpResponse);
                    }
                    recall = false;
                }
            }

            // Collects what the parser writes, which becomes the body of the next round.
            StringWriter dataToNODBuffered = new StringWriter(1024);
            boolean responseParsed = false;
            if (postToNOD) {
                try {
                    perfMon.begin("PARSE");
                    // The response body is read as UTF-8, and the PARSE timer is closed in finally
                    // even if parsing throws.
                    responseParsed = responseParser.parse(new InputStreamReader(nodHttpResponse.getInputStream(), "utf-8"), dataToNODBuffered, this);
                } catch (UnsupportedEncodingException e) {
                    throw new NODClientException("Unable to communicate with NOD", e);
                } finally {
                    perfMon.end("PARSE");
                }
            }

            // Another round runs only when the status was successful and the parser returned true.
            // It posts the buffered output to the response's next URL, and a null next URL ends
            // the loop.
            if (recall & responseParsed) {
                dataToNOD = dataToNODBuffered.toString();
                nodURL = nodHttpResponse.getNextUrl();
            } else {
                nodURL = null;
            }
        }
    }

    /**
     * Resets the PerfMon results, then builds nodServerUrl + /services/client/group/ + groupID +
     * /nodsession and runs one pickup there. With the default empty nodServerUrl the string has no
     * protocol, so URL parsing fails and a NODClientException is thrown; setNodServerUrl must be
     * called first.
     */
    public void pickupWithGroup(String groupID) throws NODClientException {
        try {
            perfMon.clear();
            perfMon.beginAccumulated("pickupWithGroupID");
            StringBuilder sb = new StringBuilder();
            sb.append(nodServerUrl);
            sb.append("/services/client/group/");
            sb.append(groupID);
            sb.append("/nodsession");

            try {
                URL url = new URL(sb.toString());
                performPickup(url);
            } catch (MalformedURLException e) {
                throw new NODClientException("Illegal NOD URL" + sb, e);
            }
        } finally {
            perfMon.endAccumulated("pickupWithGroupID");
        }

	}

	public void setAPDUListener(APDUListener apduListener) {
		this.apduListener = apduListener;
	}

    public APDUListener getApduListener() {
        return apduListener;
    }

	public MessageListener getMessageListener() {
		return messageListener;
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

    public BuzzerListener getBuzzerListener() {
        return buzzerListener;
    }

    public void setBuzzerListener(BuzzerListener buzzerListener) {
        this.buzzerListener = buzzerListener;
    }

    public LedListener getLedListener() {
        return ledListener;
    }

    public void setLedListener(LedListener ledListener) {
        this.ledListener = ledListener;
    }

    public MediaContentsListener getMediaContentsListener() {
        return mediaContentsListener;
    }

    public void setMediaContentsListener(MediaContentsListener mediaContentsListener) {
        this.mediaContentsListener = mediaContentsListener;
    }

    public void setHTTPListener(HTTPListener httpListener) {
	    this.httpListener = httpListener;
    }

    public void setNodServerUrl(String nodServerUrl) {
        this.nodServerUrl = nodServerUrl;
    }

    public ClientContext getClientContext() {
        return clientContext;
    }

    public synchronized void registerParallelThread(Thread parallelThread) {
        parallelThreads.add(parallelThread);
    }

    /**
     * Waits for each registered thread to finish, then empties the set so the next round starts
     * fresh. An interrupt aborts with a NODClientException and leaves the remaining threads in the
     * set.
     */
    public synchronized void joinParallelThreads() throws NODClientException {
        for (Thread t : parallelThreads) {
            try {
                t.join();                                   //Parallel commands in NOD pickup session must complete before next pickup round
            } catch (InterruptedException e) {
                throw new NODClientException("Internal error: Parallel processing of commands failed.", e);
            }
        }
        parallelThreads.clear();
    }

    /**
     * Returns null, so callers get no QR ticket listener from this client.
     */
    public QrTicketListener getQrTicketListener() {
        // TODO: QR TICKET STORAGE LISTENER
        return null;
    }
    /**
     * Also returns null, so callers must cope with having no inspect-medium listener.
     */
    public InspectMediumListener getInspectMediumListener() {
        // TODO: DO WE NEED INSPECT MEDIUM.
        return null;
    }

}
