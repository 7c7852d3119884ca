/*
 * Drives one namespace-aware pull parser over a whole response document. Each commands element in
 * the Commands namespace goes to a new Commands object, which parses it and writes its output to
 * the given writer. parseResponse() reuses the same parser on every call by resetting its input,
 * times the work under the PARSE XML performance label, and returns whether any Commands instance
 * reported expected results. XML and I/O errors become NODClientException.
 */
package org.obnelin.nod.client.commands;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.slf4j.Logger;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser for NOD Client server responses.
 * <p>
 * This class parses the response from the server as a file of {@link Commands}.
 */
public class NodClientCommandResponseParser {

    // Access to the logging framework.
	private static final Logger LOG = NODClient.LOG;
	
	/**
	 * Created once per instance; setNamespaceAware(true) is needed because commands are matched by
	 * namespace URI.
	 */
	private XmlPullParserFactory factory;
	private XmlPullParser parser;
	
	public NodClientCommandResponseParser() throws ParserConfigurationException, SAXException, XmlPullParserException {
		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		parser = factory.newPullParser();
	}

	public boolean parseResponse(Reader reader, Writer writer, NODClient client) throws NODClientException {
		// Stays false for a response with no commands element. Each Commands result is ORed in, so
		// a single true is enough.
		boolean anyExpectedResults = false;
		try {
	        client.getPerfMon().begin("PARSE XML");

			parser.setInput(reader);
			
			int eventType = parser.getEventType();
			String tagName = null;
			String ns = null;
			
			if (LOG.isDebugEnabled()) {
			    LOG.debug("NodClientResponseParser", "EventType " + eventType);
			}
			
	        boolean isEndDocument = false;
			while (eventType != XmlPullParser.END_DOCUMENT && !isEndDocument) {
				tagName = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						LOG.debug("NodClientResponseParser START DOCUMENT");
						break;
					case XmlPullParser.START_TAG:
						ns = parser.getNamespace();
						if (Commands.TAG_COMMANDS.equals(tagName) && Commands.NAMESPACE.equals(ns)) {
							Commands commands = new Commands();
							// Commands reads the element's content from the shared parser, and the
							// loop's next() then carries on from wherever that left the parser.
							commands.parseCommands(parser,writer,client,false); // Parse all commands
							anyExpectedResults=anyExpectedResults | commands.isAnyExpectedResults();
						} else {
							LOG.warn("Commands", "TAG " + tagName + " UNSUPPORTED START TAG FROM NAMESPACE '" + ns + "'");
						}
						break;
					case XmlPullParser.END_TAG:
						ns = parser.getNamespace();
						if (LOG.isDebugEnabled()) {
						    LOG.debug("NodClientResponseParser","TAG " + tagName + " END TAG FROM NAMESPACE '" + ns + "'"); 
						}
						break;
					case XmlPullParser.END_DOCUMENT:
                        LOG.debug("NodClientResponseParser END DOCUMENT");
                        isEndDocument = true;
						break;
				}
				eventType = parser.next();
			}
	        
		} catch (XmlPullParserException e) {
	        throw new NODClientException("Unable to parse response", e);
		} catch (IOException e) {
			throw new NODClientException("Unable to parse response", e);
		} finally {
			// Runs on failure as well, so each begin has a matching end.
			client.getPerfMon().end("PARSE XML");
		}
		return anyExpectedResults;
	}
}
