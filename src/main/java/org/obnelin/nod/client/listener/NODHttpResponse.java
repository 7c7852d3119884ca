package org.obnelin.nod.client.listener;

import java.io.InputStream;
import java.net.URL;

/**
 * Holds one HTTP response: the status, the next URL, the body stream and the optional server
 * values.
 */
public class NODHttpResponse {
    /**
     * Reads 0 until setStatus is called.
     */
    private int status;
    private URL nextUrl;
    private InputStream inputStream;
    /**
     * Boxed so that a missing header stays null instead of reading as 0.
     */
    private Integer retryAfter;
    /**
     * Null when no value was set, so a missing value is kept apart from a real 0.
     */
    private Long nodUsedMillis;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public URL getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(URL nextUrl) {
        this.nextUrl = nextUrl;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * Seconds from the Retry-After header, or null when the server sent none.
     */
    public Integer getRetryAfter() {
        return retryAfter;
    }

    public void setRetryAfter(Integer retryAfter) {
        this.retryAfter = retryAfter;
    }

    public Long getNodUsedMillis() {
        return nodUsedMillis;
    }

    public void setNodUsedMillis(Long nodUsedMillis) {
        this.nodUsedMillis = nodUsedMillis;
    }
}
