package org.obnelin.nod.client.commands;

import java.io.Reader;
import java.io.Writer;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;

/**
 * A parser reads a server response body, runs the commands it contains and writes their output;
 * the boolean result follows the implementation.
 */
public interface ResponseParser {
	/**
	 * Supported Accept header.
	 * 
	 * @return Accept.
	 */
	public String getAccept();

	/**
	 * Supported Content-Type header.
	 * 
	 * @return Content type.
	 */
	public String getContentType();

	/**
	 * Parse response, invoke handlers and write output from the different Commands.
	 */
	public boolean parse(Reader response, Writer output, NODClient client) throws NODClientException;
}
