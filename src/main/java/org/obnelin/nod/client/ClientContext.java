/*
 * Collects typed key/value properties of a client and serializes them into an XML context
 * document, while subclasses supply the user agent, client ID, password and capabilities.
 * NODClient posts the result of toXML as the opening request of a pickup.
 */
package org.obnelin.nod.client;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public abstract class ClientContext {
	/**
	 * Property key names meant for use with the put methods.
	 */
	public static String KEY_DEVICE_ID = "deviceID";
	public static String KEY_LOCATION = "location";
	public static String KEY_NETWORK = "network";
	public static String KEY_SERVICEPROVIDER_ID = "serviceProviderID";
    public static String KEY_QR_SIZE = "qrSize";
    public static String KEY_ANIMATION_TYPE = "V821-25_animation_type";
    public static String KEY_QR_TYPE = "V821-25_qr_type";

	/**
	 * The Z pattern produces offsets like +0100, and toXML inserts a colon to turn that into
	 * +01:00.
	 */
	protected static SimpleDateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	/**
	 * Values keep their boxed type (String, Long, byte[]), and toXML uses that type to choose the
	 * element name.
	 */
	private HashMap<String, Object> ctx = new HashMap<>();

	public final void put(String key, String value) {
		ctx.put(key, value);
	}

	public final void put(String key, long value) {
		ctx.put(key, value);
	}


	public final void put(String key, byte [] value) {
		ctx.put(key, value);
	}

	// Escapes XML special characters in text content
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped a second time; for example a<b becomes a&lt;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
		sb.append("<ctx:context xmlns:ctx=\"http://ioas.no/nod/client/context\">\n");
		// Entries come out in the HashMap's iteration order, which is not the insertion order.
		for (String key : ctx.keySet()) {
			Object o = ctx.get(key);
			if (o == null) {
				// A null value is skipped; the entries after it in the map's iteration order are
				// still written.
				continue;
			}
			sb.append("<property>");
			sb.append("<key>");
			sb.append(escapeXml(key));
			sb.append("</key>");
			if (o instanceof String) {
				sb.append("<string>");
				sb.append(escapeXml(o.toString()));
				sb.append("</string>");
			}

			if (o instanceof Long) {
				sb.append("<unsignedInt>");
				sb.append(o.toString());
				sb.append("</unsignedInt>");
			}

			if (o instanceof Boolean) {
				sb.append("<boolean>");
				sb.append(((Boolean) o) ? "true" : "false");
				sb.append("</boolean>");
			}

			if (o instanceof byte[]) {
				sb.append("<byteArray>");
				for (byte b : (byte[])o) {
					// Each byte becomes two uppercase hex digits, so the bytes 0x0A, 0x1F are
					// written as 0A1F.
					sb.append(String.format("%02X", b));
				}
				sb.append("</byteArray>");
			}

			if (o instanceof Date) {
				sb.append("<dateTime>");
				String s = xmlDateFormat.format((Date) o);
		 		int l = s.length();
		 		sb.append(s.substring(0, l - 2) + ":" + s.substring(l - 2, l));
				sb.append("</dateTime>");
			}
			sb.append("</property>\n");

		}
		sb.append("</ctx:context>\n");
		return sb.toString();
	}

	public abstract String getUserAgent();

	/**
	 * NODClient passes this ID to the communication listener when the server answers 401 or 403.
	 */
	public abstract String getClientID();

	public abstract String getPassword();

	public abstract Capabilities getCapabilities();

}
