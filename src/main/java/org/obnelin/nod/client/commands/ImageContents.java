/*
 * Reads an imageContents element from a namespace-aware pull parser, keeps the text of its
 * imageDescription child, and later passes that text to the client's media contents listener.
 * parse() must run first, with the parser positioned on the imageContents start tag, and it stops
 * on the matching end tag. invokeHandlers() then reports the stored text and marks the returned
 * command with result 200. XML and I/O failures are rethrown as MediaContentsListenerException.
 */
package org.obnelin.nod.client.commands;

import java.io.IOException;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.listener.CommandListenerException;
import org.obnelin.nod.client.listener.MediaContentsListenerException;
import org.slf4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Definition of the IMAGECONTENTS command.
 * <p>
 * This class parses and executes the image contents command.
 */
public class ImageContents extends AbstractNodClientCommand {

	/**
	 * Namespace URI compared with parser.getNamespace(); elements with an empty namespace are
	 * accepted as well.
	 */
	public static String NAMESPACE = "http://ioas.no/nod/client/commands/imagecontents";

	public static String NAMESPACEPREFIX = "icnts";

	// Access to the logging framework.
	private static final Logger LOG = NODClient.LOG;

	/**
	 * Namespace declaration for the command (with prefix).
	 */
	public static String NAMESPACEDECL = "xmlns:" + NAMESPACEPREFIX + "=\"" + NAMESPACE + "\"";

	/**
	 * XML tag name for the command.
	 */
	public static String TAG_IMAGECONTENTS = "imageContents";
	
	private static String TAG_IMAGEDESCRIPTION = "imageDescription";

	/**
	 * Name and namespace of the current parser event, refreshed on each pass of the loop in
	 * parse().
	 */
	String tagName;
	String ns;
	
	/**
	 * Text of the last imageDescription element seen; it stays null when none appears, and
	 * invokeHandlers() passes that null on.
	 */
	String mediaContents;

	public ImageContents(XmlPullParser parser, Commands.ReturnedCommand cmd, NODClient client) {
		super(parser, cmd, client);
	}

	/* (non-Javadoc)
	 * @see org.obnelin.nod.client.commands.AbstractNodClientCommand#parse()
	 */
	@Override
	public void parse() throws CommandListenerException {
	    try {
	        // Starts from the parser's current event, so the caller must have moved the parser
	        // onto the command element before calling parse().
	        int evtType = parser.getEventType();
	        boolean isEndTag = false;
	        while (!isEndTag) {
                tagName = parser.getName();
                ns = parser.getNamespace();
	            switch (evtType) {
	                case XmlPullParser.START_TAG:
                        // Start tags are accepted with this namespace or none, as is the closing
                        // imageContents tag that sets isEndTag.
                        if (TAG_IMAGECONTENTS.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("TAG " + tagName + " FOUND");
                            }
                        } else if (TAG_IMAGEDESCRIPTION.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("TAG " + tagName + " FOUND");
                            }
                            // nextText() reads through the matching end tag, so the
                            // imageDescription end tag never reaches the END_TAG branch.
                            mediaContents=parser.nextText();
                        } else {
                            LOG.warn("TAG " + tagName + " IGNORING UNSUPPORTED START TAG FROM NAMESPACE '" + ns + "'");
                        }
                        break;
	                case XmlPullParser.END_TAG:
	                    if (LOG.isDebugEnabled()) {
	                        LOG.debug("TAG " + tagName + " END TAG FROM NAMESPACE '" + ns + "'"); 
	                    }
                        if (TAG_IMAGECONTENTS.equals(tagName) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                            isEndTag = true;
                        }
	                    break;
	            }
                // On the closing imageContents tag the parser is not advanced, which leaves it on
                // that tag for the code that reads after this command.
                if (!isEndTag) {
                    evtType = parser.next();
                }
	        }
	    } catch (XmlPullParserException e) {
	        throw new MediaContentsListenerException("Unable to parse XML", e);
		} catch (IOException e) {
	        throw new MediaContentsListenerException("Unable to parse XML", e);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.obnelin.nod.client.commands.AbstractNodClientCommand#invokeHandlers()
	 */
	@Override
	public void invokeHandlers() throws NODClientException, CommandListenerException {
	    // Delivers the parsed text even when it is null, then records 200 on the shared returned
	    // command.
	    client.getMediaContentsListener().mediaContents(mediaContents, client);
        returnedCmd.result = 200;
	}

}
