package se.galdavel.epas.utils;

/**
 * Both fields are final, so an instance never changes once built.
 */
public class LanguageMetaData {
	public final StringLibrary.Languages mLanguageId;
	public final String Iso639_1;

	public LanguageMetaData(StringLibrary.Languages languageId, String languageTag, String iso639_1, String iso639_2) {
		mLanguageId = languageId;
		Iso639_1 = iso639_1;
	}
}
