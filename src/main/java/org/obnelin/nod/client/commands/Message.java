/*
 * Reads a message element into a message id, a list of text lines and a minimum and maximum
 * duration, then hands them to the client's message listener. parse() walks the pull parser from
 * its current event. The message start tag supplies the msgID attribute, each line element appends
 * its text, and a duration element sets the bounds. invokeHandlers() must follow parse(); it
 * passes the collected values and sets result 200. XML and I/O failures are rethrown as
 * MessageListenerException.
 */
package org.obnelin.nod.client.commands;

import java.io.IOException;
import java.util.ArrayList;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.listener.CommandListenerException;
import org.obnelin.nod.client.listener.MessageListenerException;
import org.slf4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Definition of the MESSAGE command.
 * <p>
 * This class parses and executes the message command.
 */
public class Message extends AbstractNodClientCommand {

	public static String NAMESPACE = "http://ioas.no/nod/client/commands/message";

	public static String NAMESPACEPREFIX = "msg";

	// Access to the logging framework.
	private static final Logger LOG = NODClient.LOG;

	/**
	 * Namespace declaration for the command (with prefix).
	 */
	public static String NAMESPACEDECL = "xmlns:" + NAMESPACEPREFIX + "=\"" + NAMESPACE + "\"";

	/**
	 * XML tag name for the command.
	 */
	public static String TAG_MESSAGE = "message";
	private static String TAG_LINE = "line";
	private static String TAG_DURATION = "duration";

	String tagName;
	String ns;
	/**
	 * Null unless the message start tag carries an unqualified msgID attribute.
	 */
	String msgID = null;
	/**
	 * Lines in document order; the list is empty when no line element appears.
	 */
	ArrayList<String> lines = new ArrayList<String>();
    /**
     * Defaults used when no duration element is present: a minimum of 0 and a maximum of 3000.
     */
    long minDuration = 0;
	long maxDuration = 3000;
	
	public Message(XmlPullParser parser, Commands.ReturnedCommand cmd, NODClient client) {
		super(parser, cmd, client);
	}

	/* (non-Javadoc)
	 * @see org.obnelin.nod.client.commands.AbstractNodClientCommand#parse()
	 */
	@Override
	public void parse() throws CommandListenerException {
	    try {
	        int evtType = parser.getEventType();
	        boolean isEndTag = false;
	        while (!isEndTag) {
                tagName = parser.getName();
                ns = parser.getNamespace();
	            switch (evtType) {
	                case XmlPullParser.START_TAG:
                        if (TAG_MESSAGE.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("TAG " + tagName + " FOUND MESSAGE ");
                            }
                            // getAttributeValue with a null namespace matches the attribute by its
                            // name alone.
                            msgID = parser.getAttributeValue(null, "msgID");
                        } else if (TAG_LINE.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                            if (LOG.isDebugEnabled()) {
    	                        LOG.debug("TAG " + tagName + " FOUND LINE ");
    	                    }
                            lines.add(parser.nextText());
                        } else if (TAG_DURATION.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
    	                    if (LOG.isDebugEnabled()) {
    	                        LOG.debug("TAG " + tagName + " FOUND DURATION ");
    	                    }
    	                    // The minimum comes from the optional min attribute. It must be read
    	                    // before nextText(), which moves the parser past the start tag and its
    	                    // attributes.
    	                    String minDuration_ = parser.getAttributeValue(null, "min");
                            if (minDuration_ != null) {
                                minDuration = Long.parseLong(minDuration_);
                            }
                            // The element text is the maximum. For example, <duration
                            // min="500">2000</duration> gives min 500 and max 2000, while
                            // <duration>1000</duration> leaves min at its current value.
                            // Non-numeric text throws NumberFormatException, which is not caught
                            // here.
                            String maxDuration_ = parser.nextText();
                            if (maxDuration_ != null) {
                                maxDuration = Long.parseLong(maxDuration_);
                            }
    	                } else {
                            LOG.warn("TAG " + tagName + " UNSUPPORTED START TAG FROM NAMESPACE '" + ns + "'");
                        }
	                    break;
	                case XmlPullParser.END_TAG:
	                    if (LOG.isDebugEnabled()) {
	                        LOG.debug("TAG " + tagName + " END TAG FROM NAMESPACE '" + ns + "'"); 
	                    }
                        // An end tag in NAMESPACE closes the message, as does the unqualified form
                        // accepted at start tags.
                        if (TAG_MESSAGE.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                            isEndTag = true;
                        }
	                    break;
	            }
                // The parser is left on the closing message tag instead of being advanced past it.
                if (!isEndTag) {
                    evtType = parser.next();
                }
	        }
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
	public void invokeHandlers() throws NODClientException, CommandListenerException {
	    // The lines field is passed by reference, so the listener receives this command's own
	    // list.
	    client.getMessageListener().message(msgID, minDuration, maxDuration, lines, client);
		returnedCmd.result = 200;
	}

}
