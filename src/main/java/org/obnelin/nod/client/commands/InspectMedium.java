/*
 * Reads an inspectMedium element into fields for the inspected image, independent contract id,
 * description, numeric code and a typed property map, then hands them all to the client's inspect
 * medium listener. parse() walks the parser from its current event to the inspectMedium end tag in
 * NAMESPACE and dispatches each child start tag by name. invokeHandlers() forwards the fields and
 * sets the returned command's result to 200. Properties arrive as pairs: a key element sets a
 * pending key, and the next typed value element is stored under it. XML and I/O failures become
 * MediaContentsListenerException.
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
 * Definition of the INSPECTMEDIUM command.
 * <p>
 * This class parses and executes the inspect medium command.
 */
public class InspectMedium extends AbstractNodClientCommand {

	public static String NAMESPACE = "http://ioas.no/nod/client/commands/inspectmedium";

	public static String NAMESPACEPREFIX = "im";

	// Access to the logging framework.
	private static final Logger LOG = NODClient.LOG;

	/**
	 * Namespace declaration for the command (with prefix).
	 */
	public static String NAMESPACEDECL = "xmlns:" + NAMESPACEPREFIX + "=\"" + NAMESPACE + "\"";

	/**
	 * XML tag name for the command.
	 */
	public static String TAG_INSPECTMEDIUM = "inspectMedium";
	
	/**
	 * Child element names, compared by local name only after the namespace check in parse().
	 */
	private static String TAG_INSPECTEDIMAGE = "inspectedImage";
	private static String TAG_INDEPENDENTCONTRACTID = "independentContractId";
	private static String TAG_CODE = "code";
	private static String TAG_DESCRIPTION = "description";

	private static String TAG_PROPERTIES = "properties";
	private static String TAG_PROPERTY = "property";
	
	/**
	 * Value element names inside a property; each one selects how the text is converted before it
	 * goes into the properties map.
	 */
	private static String TAG_PROPERTIES_key = "key";
	private static String TAG_PROPERTIES_string = "string";
	private static String TAG_PROPERTIES_unsignedInt = "unsignedInt";
	private static String TAG_PROPERTIES_dateTime = "dateTime";
	private static String TAG_PROPERTIES_byteArray =  "byteArray";
	private static String TAG_PROPERTIES_boolean = "boolean";

	String tagName;
	String ns;
	
	String inspectedImage;
	String independentContractId;
	String description;
	/**
	 * Stays null unless a code element is seen.
	 */
	Long code;
	/**
	 * Created only when a properties element starts, so it stays null when none does; a second
	 * properties element replaces the earlier map.
	 */
	Map<String,Object> properties;

	public InspectMedium(XmlPullParser parser, Commands.ReturnedCommand cmd, NODClient client) {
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
	        // Pending property key, carried from a key element to the value element after it. It
	        // is never cleared, so a value element without its own key is stored under the
	        // previous key.
	        String key = null;
	        while (!isEndTag) {
                tagName = parser.getName();
                ns = parser.getNamespace();
	            switch (evtType) {
	                case XmlPullParser.START_TAG:
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("TAG " + tagName + " FOUND"); 
                        }
                        // The inspectMedium wrapper itself is skipped here. Every other start tag
                        // in NAMESPACE or with no namespace is dispatched by name, and tags from
                        // other namespaces are passed over without a warning.
                        if (!(TAG_INSPECTMEDIUM.equals(tagName)) && (NAMESPACE.equals(ns) || ("".equals(ns)))) {
                            if (TAG_INSPECTEDIMAGE.equals(tagName)) {
                                inspectedImage = parser.nextText();
                            } else if (TAG_INDEPENDENTCONTRACTID.equals(tagName)) {
                                independentContractId = parser.nextText();
                            } else if (TAG_DESCRIPTION.equals(tagName)) {
                                description = parser.nextText();
                            } else if (TAG_CODE.equals(tagName)) {
                                // Example: <code>42</code> gives code 42L. Non-numeric text throws
                                // NumberFormatException, which parse() does not catch.
                                code = Long.parseLong(parser.nextText());
                            } else if (TAG_PROPERTIES.equals(tagName)) {
                                this.properties = new HashMap<String,Object>();
                            } else if (TAG_PROPERTY.equals(tagName)) {
                                // Nothing to do since TAG_PROPERTY only is a wrapper
                            } else if (TAG_PROPERTIES_key.equals(tagName)) {
                                key = parser.nextText();
                            } else if (TAG_PROPERTIES_boolean.equals(tagName)) {
                                // Boolean.valueOf yields true only for the text true, ignoring
                                // case; any other text, such as 1, stores false.
                                this.properties.put(key,Boolean.valueOf(parser.nextText()));
                            } else if (TAG_PROPERTIES_byteArray.equals(tagName)) {
                                this.properties.put(key, ByteArrayUtils.stringToByteArray(parser.nextText()));
                            } else if (TAG_PROPERTIES_dateTime.equals(tagName)) {
                                this.properties.put(key, DateUtil.parseXMLDate(parser.nextText()));
                            } else if (TAG_PROPERTIES_string.equals(tagName)) {
                                this.properties.put(key, parser.nextText());
                            } else if (TAG_PROPERTIES_unsignedInt.equals(tagName)) {
                                // unsignedInt values are stored as Long, so the whole unsigned
                                // 32-bit range fits; for example, 4294967295 stays positive.
                                this.properties.put(key, Long.parseLong(parser.nextText()));
                            } else {
                                LOG.warn("TAG " + tagName + " IGNORING UNSUPPORTED TAG FROM NAMESPACE '" + ns + "'");
                            }
                        }
	                    break;
	                case XmlPullParser.END_TAG:
	                    if (LOG.isDebugEnabled()) {
	                        LOG.debug("TAG " + tagName + " END TAG FROM NAMESPACE '" + ns + "'"); 
	                    }
                        // Unlike start tags, the end tag must carry NAMESPACE exactly. The loop
                        // stops on it without calling next().
                        if (TAG_INSPECTMEDIUM.equals(tagName) && NAMESPACE.equals(ns)) {
                            isEndTag = true;
                        }
	                    break;
	            }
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
	    this.client.getInspectMediumListener().inspectMedium(inspectedImage,independentContractId,description,code,properties,this.client);
        returnedCmd.result = 200;
	}

}
