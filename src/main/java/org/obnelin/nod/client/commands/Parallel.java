/*
 * Parses a parallel element that wraps nested commands elements. It writes prl:parallel tags to
 * the returned command's output writer and hands each nested commands element to a new Commands
 * object with its parallel flag set. The writer is shared with those nested Commands, so their
 * output lands in the same stream as the tags written here. parse() sets the result code on the
 * returned command; invokeHandlers() does nothing because all the work happens during parsing. XML
 * and I/O errors become MessageListenerException.
 */
package org.obnelin.nod.client.commands;

import java.io.IOException;
import java.io.Writer;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.listener.CommandListenerException;
import org.obnelin.nod.client.listener.MessageListenerException;
import org.slf4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Definition of the PARALLEL command.
 * <p>
 * This class parses and executes the parallel command.
 */
public class Parallel extends AbstractNodClientCommand {

	public static String NAMESPACE = "http://ioas.no/nod/client/commands/parallel";

	public static String NAMESPACEPREFIX = "prl";

	// Access to the logging framework.
	private static final Logger LOG = NODClient.LOG;

	/**
	 * Namespace declaration for the command (with prefix).
	 */
	public static String NAMESPACEDECL = "xmlns:" + NAMESPACEPREFIX + "=\"" + NAMESPACE + "\"";

	/**
	 * XML tag name for the command.
	 */
	public static String TAG_PARALLEL = "parallel";

	/**
	 * Output writer taken from the returned command at the start of parse(). tagStart() and
	 * tagEnd() depend on it being set first.
	 */
	private Writer response;
	private int result=500;
	
	public Parallel(XmlPullParser parser, Commands.ReturnedCommand cmd, NODClient client) {
		super(parser, cmd, client);
	}
	
	/**
	 * Writes the prefixed opening tag followed by a newline, giving <prl:parallel>.
	 */
	private void tagStart() throws IOException {
		response.write("<"+NAMESPACEPREFIX+":"+TAG_PARALLEL+">\n");
	}

	private void tagEnd() throws IOException {
		response.write("</"+NAMESPACEPREFIX+":"+TAG_PARALLEL+">\n");
	}

	/* (non-Javadoc)
	 * @see org.obnelin.nod.client.commands.AbstractNodClientCommand#parse()
	 */
	@Override
	public void parse() throws CommandListenerException, NODClientException {
	    try {
	    	response=returnedCmd.outputWriter;
	        int evtType = parser.getEventType();
	        boolean isEndTag = false;
	    	result=200;
	        while (!isEndTag) {
                String tagName = parser.getName();
                String ns = parser.getNamespace();
	            switch (evtType) {
	                case XmlPullParser.START_TAG:
                    if (TAG_PARALLEL.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                        LOG.debug("FOUND MESSAGE");
                        tagStart();
                    } else if (Commands.TAG_COMMANDS.equals(tagName) && Commands.NAMESPACE.equals(ns)) {
						Commands commands = new Commands();
						// The true argument marks these commands as running inside parallel; they
						// write into the same writer.
						commands.parseCommands(parser, response, client, true); // Parse all commands in Parallel
                    } else {
                            LOG.warn("TAG " + tagName + " IGNORING UNSUPPORTED START TAG FROM NAMESPACE '" + ns + "'");
                    }
	                    break;
	                case XmlPullParser.END_TAG:
	                    if (LOG.isDebugEnabled()) {
	                        LOG.debug(tagName + " END TAG FROM NAMESPACE '" + ns + "'"); 
	                    }
                        // Only the closing parallel tag in NAMESPACE stops the loop, and the
                        // parser is left on it.
                        if (TAG_PARALLEL.equals(tagName) && NAMESPACE.equals(ns)) {
                    		result = 200;
                            isEndTag = true;
                        }
                		tagEnd();
                        break;
	            }
	            if (!isEndTag) {
	                    evtType = parser.next();
	            }
	        }
	        
	        // Reached only when the loop ends normally; if an exception is thrown, the returned
	        // command's result is left unchanged.
	        this.returnedCmd.result=result;
	    } catch (XmlPullParserException e) {
	        throw new MessageListenerException("Unable to parse XML", e);
		} catch (IOException e) {
			throw new MessageListenerException("Unable to parse XML", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.obnelin.nod.client.commands.AbstractNodClientCommand#invokeHandlers()
	 */
	@Override
	void invokeHandlers() throws NODClientException, CommandListenerException {
	}

}
