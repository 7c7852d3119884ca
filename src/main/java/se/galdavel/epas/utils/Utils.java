package se.galdavel.epas.utils;

import java.util.ArrayList;
import java.util.List;

public class Utils {

	public enum ActionType {
		NON,
		RAW_MESSAGE_HANDLER,
		BUSY_STATUS,
		LINK_STATUS,
		CARD_ACCEPTED,
		CARD_STATUS,
		PRINT_RECEIPT,
		PRINT_REPORT,
		DISPLAY,
		CHECK_DCC_ORIGINAL_PURCHASE,
		CHECK_SIGNATURE,
		DO_VOICE_REFERRAL,
		GET_PAYMENT_CODE,
		GET_VAT_AMOUNT,
		CHECK_PARAMETER_DOWNLOAD,
		HANDLE_LOYALTY_REQUEST
	}

	/**
	 * A merchant category code is optional; when given it has four digits (0 to 9999).
	 */
	public static boolean verifyMCC(Integer mcc) {
		// A null code passes, because the code is optional.
		return mcc == null || (mcc >= 0 && mcc <= 9999);
	}

	/**
	 * Breaks text into lines of at most lineLength characters, at spaces where possible; null for
	 * null text or a length below 1.
	 */
	public static List<String> autoSplit(String text, int lineLength) {
		if (text == null || lineLength < 1) {
			return null;
		}
		List<String> lines = new ArrayList<>();
		// The -1 limit keeps trailing empty paragraphs, so "a\n" gives two lines, the second
		// empty.
		for (String paragraph : text.split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			// An empty or all-space paragraph yields one empty word, so it still produces one
			// empty line.
			for (String word : paragraph.trim().split(" +")) {
				// Over-long words are cut into pieces of exactly lineLength: with 4, "abcdefghij"
				// gives "abcd", "efgh", then "ij" continues.
				while (word.length() > lineLength) {
					if (line.length() > 0) {
						lines.add(line.toString());
						line.setLength(0);
					}
					lines.add(word.substring(0, lineLength));
					word = word.substring(lineLength);
				}
				// The 1 counts the space that joins the word to the line.
				if (line.length() > 0 && line.length() + 1 + word.length() > lineLength) {
					lines.add(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0) {
					line.append(' ');
				}
				line.append(word);
			}
			lines.add(line.toString());
		}
		return lines;
	}
}
