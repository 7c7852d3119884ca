package se.galdavel.epas.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import se.galdavel.epas.messages.EpasLoyalty;
import se.galdavel.epas.messages.EpasPrint;
import se.galdavel.epas.responses.SimpleResponse;

/**
 * An EPAS XML message: a SaleToPOIRequest or SaleToPOIResponse whose MessageHeader carries class,
 * category, type and service id. Values of received messages are read by path: "A.B" is attribute
 * B of the first element A (or the text of an element B inside A), a single name is the text of
 * the first such element or the value of the first such attribute. Missing values read as "".
 */
public abstract class EpasMessage {
	/**
	 * Builds outgoing documents only. createFromXml parses received XML with its own factory.
	 */
	public static final DocumentBuilderFactory mDocumentBuilderFactory = DocumentBuilderFactory.newInstance();

	/**
	 * Ids count up from 1 for all requests in the process and are never reset. The counter wraps
	 * to negative values after Integer.MAX_VALUE.
	 */
	private static final AtomicInteger sServiceIdCounter = new AtomicInteger(0);
	// Service id of the last service request sent, the one an abort refers to
	private static volatile String sLastServiceId = null;
	// Service id of the last request received from the terminal, the one a local reply answers
	private static volatile String sLastReceivedRequestServiceId = null;

	public EpasDefinitions.MessageType mMsgType;
	public EpasDefinitions.MessageClass mMsgClass;
	public EpasDefinitions.MessageCategory mMsgCat;

	public String mAssignedServiceId = null;
	/**
	 * For requests, prepareForSending fills this with the service id that was last before this one
	 * got its own.
	 */
	public String mLastServiceId = null;

	public ManualResetEvent mReplyNotification = null;
	/**
	 * The reply matched to this request; the subclasses' parseResponse reads it.
	 */
	public EpasMessage mReply = null;

	public String mSourceXml = null;
	private Document mDocument = null;
	/**
	 * True when Response.Result reads Success. Only createFromXml sets it.
	 */
	public boolean mResponseResult = false;

	protected EpasMessage(EpasDefinitions.MessageType type, EpasDefinitions.MessageClass msgClass, EpasDefinitions.MessageCategory category) {
		mMsgType = type;
		mMsgClass = msgClass;
		mMsgCat = category;
	}

	protected abstract Element renderToXml();

	protected Element createSkeletonHeader(Document document) {
		Element header = document.createElement("MessageHeader");
		header.setAttribute("MessageClass", mMsgClass.value);
		header.setAttribute("MessageCategory", mMsgCat.value);
		header.setAttribute("MessageType", mMsgType.value);
		return header;
	}

	/**
	 * Amounts go out with two decimals and a '.' separator, e.g. 120.5 gives "120.50".
	 */
	protected String epasAmount(double amount) {
		// Locale.ROOT keeps the output the same on every device locale. There is no grouping and
		// rounding is half-even: 1000 gives "1000.00" and 0.125 gives "0.12".
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(amount);
	}

	/**
	 * Assigns the service id on first use and renders the message; null when nothing could be
	 * rendered.
	 */
	public byte[] prepareForSending() {
		// A message keeps its id once assigned, so rendering it again gives the same id.
		if (mAssignedServiceId == null) {
			if (mMsgType == EpasDefinitions.MessageType.REQUEST) {
				// Read before sLastServiceId is updated below, so it holds the previous service's
				// id.
				mLastServiceId = sLastServiceId;
				mAssignedServiceId = String.valueOf(sServiceIdCounter.incrementAndGet());
				// Aborts and non-service requests get an id but leave sLastServiceId pointing at
				// the last service.
				if (mMsgClass == EpasDefinitions.MessageClass.SERVICE && mMsgCat != EpasDefinitions.MessageCategory.ABORT) {
					sLastServiceId = mAssignedServiceId;
				}
			} else {
				// Replies answer the last request received from the terminal; this is null if no
				// request has arrived yet.
				mAssignedServiceId = sLastReceivedRequestServiceId;
			}
		}
		Element root = renderToXml();
		if (root == null) {
			return null;
		}
		try {
			// renderToXml returns an unattached root. It must become the document element, because
			// the whole owner document is serialised.
			if (root.getParentNode() == null) {
				root.getOwnerDocument().appendChild(root);
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(root.getOwnerDocument()), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			Logger.Error("Unable to serialise EPAS message: " + e);
			return null;
		}
	}

	/**
	 * Parses a received message; null when the XML or its header cannot be read.
	 */
	public static EpasMessage createFromXml(String xml) {
		try {
			// A separate factory, so the doctype ban applies only to received XML and not to
			// mDocumentBuilderFactory.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refusing any DOCTYPE stops entity declarations in terminal XML from being
				// expanded.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Android's parser knows no such feature and resolves no external entities.
			}
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
			// Only the first MessageHeader counts, wherever it sits in the document.
			NodeList headers = document.getElementsByTagName("MessageHeader");
			if (headers.getLength() == 0) {
				return null;
			}
			Element header = (Element) headers.item(0);
			EpasDefinitions.MessageType type = null;
			// Matching is exact and case-sensitive. An unknown value leaves the variable null, and
			// the message is rejected below.
			for (EpasDefinitions.MessageType t : EpasDefinitions.MessageType.values())
				if (t.value.equals(header.getAttribute("MessageType"))) type = t;
			EpasDefinitions.MessageClass msgClass = null;
			for (EpasDefinitions.MessageClass c : EpasDefinitions.MessageClass.values())
				if (c.value.equals(header.getAttribute("MessageClass"))) msgClass = c;
			EpasDefinitions.MessageCategory category = null;
			for (EpasDefinitions.MessageCategory c : EpasDefinitions.MessageCategory.values())
				if (c.value.equals(header.getAttribute("MessageCategory"))) category = c;
			if (type == null || msgClass == null || category == null) {
				return null;
			}

			EpasMessage message;
			// Loyalty and print messages get their own classes so replies can be built from them.
			// All other messages are read-only.
			if (category == EpasDefinitions.MessageCategory.LOYALTY) {
				message = new EpasLoyalty(type);
			} else if (category == EpasDefinitions.MessageCategory.PRINT) {
				message = new EpasPrint(type);
			} else {
				message = new ReceivedMessage(type, msgClass, category);
			}
			// The EpasLoyalty constructor always sets SERVICE; this restores the class named in
			// the header.
			message.mMsgClass = msgClass;
			message.mDocument = document;
			message.mSourceXml = xml;
			message.mAssignedServiceId = header.hasAttribute("ServiceID") ? header.getAttribute("ServiceID") : null;
			// A missing Response.Result counts as not successful.
			message.mResponseResult = message.elementIs("Response.Result", "Success");
			// Only requests that carry an id update this, so a reply built later answers the
			// newest of them.
			if (type == EpasDefinitions.MessageType.REQUEST && message.mAssignedServiceId != null) {
				sLastReceivedRequestServiceId = message.mAssignedServiceId;
			}
			return message;
		} catch (Exception e) {
			Logger.Error("Unable to parse EPAS message: " + e);
			return null;
		}
	}

	/**
	 * Returns "" both for a missing value and for an empty one; use elementExists to tell them
	 * apart.
	 */
	public String elementValue(String path) {
		String value = findValue(path);
		return value == null ? "" : value;
	}

	/**
	 * Collects every element of that name at any depth, in document order. The list is empty for
	 * messages that were not parsed.
	 */
	public List<String> elementValues(String name) {
		List<String> values = new ArrayList<>();
		if (mDocument != null) {
			NodeList nodes = mDocument.getElementsByTagName(name);
			for (int i = 0; i < nodes.getLength(); i++) {
				values.add(nodes.item(i).getTextContent());
			}
		}
		return values;
	}

	public boolean elementExists(String path) {
		return findValue(path) != null;
	}

	/**
	 * Matches tag names only, not paths or attributes.
	 */
	public boolean containerExists(String name) {
		return mDocument != null && mDocument.getElementsByTagName(name).getLength() > 0;
	}

	public boolean elementIs(String path, String value) {
		return elementValue(path).equals(value);
	}

	/**
	 * First character of the value, or 0 when it is empty.
	 */
	public char elementChar(String path) {
		String value = elementValue(path);
		// For example, "Y" gives 'Y', and a missing value gives '\0'.
		return value.isEmpty() ? 0 : value.charAt(0);
	}

	public double parseAmount(String path) {
		return SimpleResponse.parseAmount(elementValue(path)).getValue();
	}

	private String findValue(String path) {
		if (mDocument == null || path == null) {
			return null;
		}
		// For example, "Response.Result" splits into the container Response and the name Result.
		String[] parts = path.split("\\.");
		if (parts.length == 1) {
			// A single name looks for an element first, then for an attribute anywhere in the
			// tree.
			NodeList nodes = mDocument.getElementsByTagName(path);
			if (nodes.getLength() > 0) {
				return nodes.item(0).getTextContent();
			}
			return findAttribute(mDocument.getDocumentElement(), path);
		}
		Element container = mDocument.getDocumentElement();
		for (int i = 0; i < parts.length - 1; i++) {
			// Each step takes the first descendant of that name at any depth, not only direct
			// children.
			NodeList nodes = container.getElementsByTagName(parts[i]);
			if (nodes.getLength() == 0) {
				return null;
			}
			container = (Element) nodes.item(0);
		}
		String name = parts[parts.length - 1];
		// An attribute wins over a child element of the same name.
		if (container.hasAttribute(name)) {
			return container.getAttribute(name);
		}
		NodeList nodes = container.getElementsByTagName(name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
	}

	/**
	 * Searches depth-first in document order: the element's own attribute comes before any
	 * descendant's.
	 */
	private static String findAttribute(Element element, String name) {
		Attr attr = element.getAttributeNode(name);
		if (attr != null) {
			return attr.getValue();
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				String value = findAttribute((Element) child, name);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Received messages of other categories cannot be sent again: renderToXml gives null, so
	 * prepareForSending does too.
	 */
	private static class ReceivedMessage extends EpasMessage {
		ReceivedMessage(EpasDefinitions.MessageType type, EpasDefinitions.MessageClass msgClass, EpasDefinitions.MessageCategory category) {
			super(type, msgClass, category);
		}

		@Override
		protected Element renderToXml() {
			return null;
		}
	}
}
