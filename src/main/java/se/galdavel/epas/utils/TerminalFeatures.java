package se.galdavel.epas.utils;

import java.util.List;

import se.galdavel.epas.utils.export.Pair;

/**
 * Features the terminal announced at login, as name and version pairs.
 */
public class TerminalFeatures {
	private static final String ALTERNATIVE_PAYMENT_METHODS = "AlternativePaymentMethods";

	private final List<Pair<String, String>> mFeatures;

	public TerminalFeatures(List<Pair<String, String>> features) {
		mFeatures = features;
	}

	/**
	 * Checks names only, so any version counts; a null list means no features.
	 */
	public boolean isAlternativePaymentMethodsAvailable() {
		if (mFeatures != null) {
			for (Pair<String, String> feature : mFeatures) {
				// The name must match exactly, including case.
				if (ALTERNATIVE_PAYMENT_METHODS.equals(feature.getKey())) {
					return true;
				}
			}
		}
		return false;
	}
}
