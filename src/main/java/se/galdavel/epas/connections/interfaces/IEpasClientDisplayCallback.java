package se.galdavel.epas.connections.interfaces;

/**
 * Passes prompts from the terminal to the application, most of them as raw prompt text.
 */
public interface IEpasClientDisplayCallback {
	void checkSignature(String prompt);
	void doVoiceReferral(String prompt, int promptType);
	void getPaymentCode(String rawPrompt);
	void getVatAmount(String rawPrompt, int promptId);
	void checkDccOriginalPurchase(String rawPrompt);
	void checkParameterDownload(String rawPrompt);
}
