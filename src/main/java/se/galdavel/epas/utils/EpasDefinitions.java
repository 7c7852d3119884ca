package se.galdavel.epas.utils;

import java.util.HashMap;
import java.util.Map;

public class EpasDefinitions {
	
	public static final String NEW_LINE = System.getProperty("line.separator");

	public enum DisplayId
	{
		DCC_ON_ORIGINAL_PURCHASE(134), // Ask if "dynamic currency conversion" should be applied
		PAYMENT_CODE_REQUIRED(642),    // Request a payment code
		VAT_AMOUNT_REQUIRED(6410),     // Request VAT amount
		VAT_AMOUNT_TOO_HIGH(645),      // The entered VAT amount was too high
		SIGNATURE_REQUIRED(662),       // Request customer signature
		VOICE_REFERRAL_REQUIRED(664),  // A voice referral is required
		VOICE_REFERRAL_CODE_WRONG(6619), // Code entered for voice referral was incorrect
		PARAMETER_DOWNLOAD_NEEDED(676); // A parameter download should be initiated

		/**
		 * Filled once in the static block; duplicate codes would let the later constant overwrite
		 * the earlier one.
		 */
		private static final Map<Integer, DisplayId> lookup = new HashMap<Integer, DisplayId>();

		static {
			for (DisplayId d : DisplayId.values()) {
				lookup.put(d.value, d);
			}
		}

		/**
		 * Returns null for codes not listed, so callers must handle an unknown display id.
		 */
		public static DisplayId getEnumByConstantValue(int value) {
			return lookup.get(value);
		}

		public final int value;

		DisplayId(int val) {
			value = val;
		}
	}

	/**
	 * toString returns the exact text used in messages, so these strings must not be renamed.
	 */
	public enum MessageType {
		REQUEST("Request"),
		RESPONSE("Response"),
		NOTIFICATION("Notification"),
		PUBLISH("Publish"),
		ACKNOWLEDGE("Acknowledge");

		public final String value;

		MessageType(String val) {
			value = val;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public enum MessageCategory {
		ABORT("Abort"), ADMIN("Admin"), ENABLESERVICE("EnableService"),
		EVENT("Event"), LOGIN("Login"), LOGOUT("Logout"), LOYALTY("Loyalty"),
		PAYMENT("Payment"), REVERSAL("Reversal"),
		DISPLAY("Display"), PRINT("Print"), INPUT("Input"),
		GETLASTTRANSACTION("GetLastTransaction"),
		GETTOTALS("GetTotals"),
		PPL_DOWNLOAD("PPLDownload"),
		SPDH_AUTH("SPDHAuth");

		public final String value;

		MessageCategory(String val) {
			value = val;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	public enum MessageClass {
		SERVICE("Service"), DEVICE("Device"), EVENT("Event");

		public final String value;

		MessageClass(String val) {
			value = val;
		}

		@Override
		public String toString() {
			return value;
		}
	}
}
