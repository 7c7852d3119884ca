/*
 * Callbacks the host application implements to receive terminal events and answer prompts. The
 * four Is...Enabled methods report which optional notifications the app wants. Action calls the
 * notification, print and display methods on this interface.
 */
package se.galdavel.epas.services;

import se.galdavel.epas.connections.classes.ReceiptData;
import se.galdavel.epas.utils.export.Pair;

public interface IClientApp {

    public boolean IsRawMessageHandlerEnabled();
    public boolean IsBusyStatusNotificationEnabled();
    public boolean IsCardAcceptedNotificationEnabled();
    public boolean IsCardActionNotificationEnabled();
    
    

	  /**
	   * Called by Action with its first argument cast to the parameter type.
	   */
	  public void EpasMessageReceiver(String rawMessage);
	  public void BusyStatusNotification(boolean isBusy);
	  public void LinkStatusNotification(boolean isLinked);
	  public void CardAcceptedNotification(ApiDefinitions.CardAcceptedEventArgs args);
	  public void CardActionNotification(boolean cardInserted);
	  public void PrintReceipt(ReceiptData receiptData);
	  public void PrintReport(String reportData);
	  /**
	   * Methods returning Pair give a two-part answer; Action calls none of them, since it routes
	   * the matching prompts to IEpasClientDisplayCallback or IEpasClientMiscCallback instead.
	   */
	  public Pair<Boolean, Boolean> CheckDccOnOriginalTransaction(String text);
	  public void Display(String text);
	  public Pair<Boolean, Boolean> VerifySignature(String text);
	  public Pair<Boolean, String> HandleVoiceReferral(String dealerPhone);
	  public Pair<Boolean, Double> VatAmountRequired(String tipAmount);
	  public Pair<Boolean, String> PaymentCodeRequired(String text);
	  public boolean ParameterDownloadAvailable(String text);
	  public Pair<Boolean, Boolean> LoyaltyCardPresented(String cardData);
	  public void Log(ApiDefinitions.LogLevel logLevel, String text);
}
