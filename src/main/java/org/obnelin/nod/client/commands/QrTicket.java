/*
 * Reads a qrTicketCommand element that carries a QR code string, an animation string and a typed
 * property map, and passes them to the client's QR ticket listener. parse() advances the pull
 * parser from its current event to the qrTicketCommand end tag in NAMESPACE and dispatches child
 * start tags by local name. invokeHandlers() then forwards the fields and sets result 200 on the
 * returned command. Properties arrive as a key element followed by a typed value element. The last
 * key and value text read are kept so that a parse failure message can show them.
 */
package org.obnelin.nod.client.commands;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.listener.CommandListenerException;
import org.obnelin.nod.client.listener.MediaContentsListenerException;
import org.obnelin.nod.client.util.ByteArrayUtils;
import org.obnelin.nod.client.util.DateUtil;
import org.slf4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Definition of the QrTicket command.
 * <p>
 * This class parses and executes the qr ticket command.
 */
public class QrTicket extends AbstractNodClientCommand {

	public static String NAMESPACE = "http://ioas.no/nod/client/commands/qr";

	public static String NAMESPACEPREFIX = "qr";

	// Access to the logging framework.
	private static final Logger LOG = NODClient.LOG;

	/**
	 * Namespace declaration for the command (with prefix).
	 */
	public static String NAMESPACEDECL = "xmlns:" + NAMESPACEPREFIX + "=\"" + NAMESPACE + "\"";

	/**
	 * XML tag name for the command.
	 */
	public static String TAG_QRTICKETCMD = "qrTicketCommand";
	
	/**
	 * Child tags read by parse(), matched by local name once the namespace check passes.
	 */
	private static String TAG_QRCODE = "qrCode";
	private static String TAG_ANIMATION = "animation";

	private static String TAG_PROPERTIES = "properties";
	private static String TAG_PROPERTY = "property";
	
	/**
	 * Typed property value tags; each one converts its text before storing it under the pending
	 * key.
	 */
	private static String TAG_PROPERTIES_key = "key";
	private static String TAG_PROPERTIES_string = "string";
	private static String TAG_PROPERTIES_unsignedInt = "unsignedInt";
	private static String TAG_PROPERTIES_dateTime = "dateTime";
	private static String TAG_PROPERTIES_byteArray =  "byteArray";
	private static String TAG_PROPERTIES_boolean = "boolean";

	String tagName;
	String ns;
	/**
	 * Both stay null when their element is absent, and invokeHandlers() passes them on unchanged.
	 */
	String qrCode;
	String animation;
	/**
	 * Created when a properties start tag appears, so it is null when none does; another
	 * properties tag replaces it.
	 */
	Map<String,Object> properties;

	
	public QrTicket(XmlPullParser parser, Commands.ReturnedCommand cmd, NODClient client) {
		super(parser, cmd, client);
	}

	/* (non-Javadoc)
	 * @see org.obnelin.nod.client.commands.AbstractNodClientCommand#parse()
	 */
	@Override
	public void parse() throws CommandListenerException {
	    // Declared outside the try block so the catch blocks can report the property being read
	    // when parsing fails. The key persists across pairs, so a value element without its own
	    // key reuses the previous key.
	    String key = null;
	    String value = null;
        try {
	        int evtType = parser.getEventType();
	        boolean isEndTag = false;
	        while (!isEndTag) {
                tagName = parser.getName();
                ns = parser.getNamespace();
	            switch (evtType) {
	                case XmlPullParser.START_TAG:
                  if (LOG.isDebugEnabled()) {
	                   LOG.debug("TAG " + tagName + " FOUND");
                 }
                 // The qrTicketCommand wrapper and tags from other namespaces fall through without
                 // any action; all other tags are dispatched by name.
                 if (!(TAG_QRTICKETCMD.equals(tagName)) && (NAMESPACE.equals(ns)
                     || ("".equals(ns)))) {
    	                 if (TAG_QRCODE.equals(tagName)) {
    	                     qrCode = parser.nextText();
       	                  } else if (TAG_ANIMATION.equals(tagName)) {
               	              animation = parser.nextText();
    	                 } else if (TAG_PROPERTIES.equals(tagName)) {
    	                     properties = new HashMap<String,Object>();
    	                 } else if (TAG_PROPERTY.equals(tagName)) {
    	                     // Nothing to do since TAG_PROPERTY only is a wrapper
    	                 } else if (TAG_PROPERTIES_key.equals(tagName)) {
    	                     key = parser.nextText();
    	                 } else if (TAG_PROPERTIES_boolean.equals(tagName)) {
    	                     value = parser.nextText();
    	                     // Boolean.valueOf stores true only for the text true, ignoring case,
    	                     // so yes or 1 become false.
    	                     properties.put(key,Boolean.valueOf(value));
    	                 } else if (TAG_PROPERTIES_byteArray.equals(tagName)) {
    	                     value = parser.nextText();
    	                     properties.put(key, ByteArrayUtils.stringToByteArray(value));
    	                 } else if (TAG_PROPERTIES_dateTime.equals(tagName)) {
    	                     value = parser.nextText();
    	                     properties.put(key, DateUtil.parseXMLDate(value));
    	                 } else if (TAG_PROPERTIES_string.equals(tagName)) {
    	                     value = parser.nextText();
    	                     properties.put(key, value);
       	                  } else if (TAG_PROPERTIES_unsignedInt.equals(tagName)) {
               	              value = parser.nextText();
                              // unsignedInt text is stored as a Long. Non-numeric text throws
                              // NumberFormatException, which the RuntimeException handler below
                              // turns into a MediaContentsListenerException naming the key and
                              // value.
                              properties.put(key, Long.parseLong(value));
               	                  } else {
    	                     LOG.warn("TAG " + tagName + " IGNORING UNSUPPORTED TAG FROM NAMESPACE '" + ns + "'");
                      }
                 }
	                    break;
	                case XmlPullParser.END_TAG:
                 if (LOG.isDebugEnabled()) {
	                        LOG.debug("TAG " + tagName + " END TAG FROM NAMESPACE '" + ns + "'"); 
	                    }
                        // Stopping without next() leaves the parser on the closing tag for the
                        // caller.
                        if (TAG_QRTICKETCMD.equals(tagName) && NAMESPACE.equals(ns)) {
                            isEndTag = true;
                        }
	                    break;
	            }
                if (!isEndTag) {
                    evtType = parser.next();
                }
	        }
	    } catch (XmlPullParserException e) {
	        throw new MediaContentsListenerException("Unable to parse XML. Current property Key: " + key + " Value: " + value, e);
		} catch (IOException e) {
	        throw new MediaContentsListenerException("Unable to parse XML. Current property Key: " + key + " Value: " + value, e);
       } catch(java.lang.RuntimeException e) {
           // Runtime failures from the value conversions, such as NumberFormatException from
           // Long.parseLong, end up here. The message names the last key and value read.
           throw new MediaContentsListenerException("An error occurred while parsing XML. Current property Key: " + key + " Value: " + value);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.obnelin.nod.client.commands.AbstractNodClientCommand#invokeHandlers()
	 */
	@Override
	public void invokeHandlers() throws NODClientException, CommandListenerException {
	    // Hands over the fields as parsed, including any null ones, then records 200 on the
	    // returned command.
	    client.getQrTicketListener().qrTicket(this.qrCode, this.animation, this.properties, this.client);
        returnedCmd.result = 200;
	}

}
