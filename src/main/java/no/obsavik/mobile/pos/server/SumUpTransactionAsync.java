/*
 * Turns the result Intent of a SumUp payment into a TerminalResponse. On result code 1 it loads
 * the transaction's receipt JSON from the server and marks the payment approved (result 0), adding
 * the amount, card issuer and a printable receipt text. Any other code is marked rejected (result
 * 2), with the code kept as the rejection source. onPostExecute then passes the response and text
 * to the SumUp terminal registered under the uuid.
 */
package no.obsavik.mobile.pos.server;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.hardware.terminal.SumUpTerminal;
import no.obsavik.mobile.pos.hardware.terminal.TerminalResponse;
import no.obsavik.mobile.pos.network.Server;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class SumUpTransactionAsync extends AsyncTask<Intent, Void, TerminalResponse> {

  /**
   * Filled in the background and read in onPostExecute. It stays empty when the payment is
   * rejected or the receipt cannot be parsed.
   */
  private final StringBuilder printText = new StringBuilder();
  /**
   * Key used in onPostExecute to find the terminal in CardTerminalFactory.
   */
  private final String uuid;

  public SumUpTransactionAsync(final String uuid) {
    this.uuid = uuid;
  }

  @Override
  protected TerminalResponse doInBackground(Intent... intent) {
    TerminalResponse response = new TerminalResponse();

    int resultCode = intent[0].getExtras().getInt("smp-result-code");
    String resultDescription = intent[0].getExtras().getString("smp-message");

    L.d("TerminalResponse = " + response);

    // Only code 1 counts as success. Every other value goes to the rejection branch.
    if(resultCode == 1) {
      DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
      String transactionCode = intent[0].getExtras().getString("smp-tx-code");
      String merchantId = DbAPI.Parameters.getString("SUMUP_MERCHANTID");

      try {
        Call<JsonObject> responseCall = Server.getInstance().getSumupService().loadReceipt(transactionCode, merchantId);
        Response<JsonObject> resp = responseCall.execute();


        JsonObject receipt = resp.body();

        // Returns before any field is set, so the response keeps the values it had when
        // constructed and printText stays empty.
        if(receipt == null) return response;

        JsonObject transaction_data = receipt.getAsJsonObject("transaction_data");
        JsonObject card_reader = transaction_data.getAsJsonObject("card_reader");
        JsonObject card = transaction_data.getAsJsonObject("card");

        JsonObject card_application_data = receipt.getAsJsonObject("card_application_data");
        JsonObject emv_data = receipt.getAsJsonObject("emv_data");

        // Only card is checked for null; a missing card_reader, card_application_data, emv_data or
        // field throws and is caught below, returning the approved result without receipt details.
        String amount = transaction_data.get("amount").getAsString();
        String currency = transaction_data.get("currency").getAsString();

        String readerCode = card_reader.get("code").getAsString();
        String readerType = card_reader.get("type").getAsString();

        String last_4_digits = "";
        String cardType = "";
        if (card != null) {
          last_4_digits = card.get("last_4_digits").getAsString();
          cardType = card.get("type").getAsString();
        }

        String aid = card_application_data.get("aid").getAsString();

        String tvr = emv_data.get("tvr").getAsString();
        String tsi = emv_data.get("tsi").getAsString();
        String cvr = emv_data.get("cvr").getAsString();


        response.setResult(0);
        response.setResultData(resultDescription);
        response.setTimestamp(dateFormat.format(new Date()));
        response.setSessionNumber(transactionCode);
        // The decimal amount string is converted to minor units. For example, "125.50" becomes
        // 12550.
        response.setTotalAmount(Decimal.make(amount).multiply(Decimal.HUNDRED).toInteger());
        response.setAcquirerMerchantID(merchantId);
        response.setCardIssuerName(cardType);

        // 998 is kept for any card type other than VISA and MASTERCARD, compared
        // case-insensitively, including the empty type used when card is missing.
        int id = 998;
        if (cardType.equalsIgnoreCase("VISA")) {
          id = 3;
        } else  if (cardType.equalsIgnoreCase("MASTERCARD")) {
          id = 4;
        }

        response.setIssuerId(id);

        SimpleDateFormat sdfPrint = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        printText.append(readerType + ": " + readerCode + "\n");
        printText.append(sdfPrint.format(new Date()) + "\n\n");
        printText.append(cardType + "\n");
        // When card is missing, only the mask is printed, with no digits after it.
        printText.append("*************" + last_4_digits + "\n");
        printText.append("AID:" + aid + "\n");
        printText.append("TVR:" + tvr + "\n");
        printText.append("TSI:" + tsi + "\n");
        printText.append("CVR:" + cvr + "\n");
        printText.append("RESP:" + resultCode + " GODKJENT\n\n");
        // The amount is padded on the left to 16 characters. For example, "125.50" gets 10 leading
        // spaces after the currency code and "=".
        printText.append(currency + "=" + StringUtils.leftPad(amount, 16, ' ') + "\n");

      } catch (Exception e) {
        // The payment is still reported as approved, with its message, date and transaction code,
        // but the amount, issuer and receipt text are left unset.
        L.d("Receipt not loaded: " + e);
        response.setResult(0);
        response.setResultData(resultDescription);
        response.setTimestamp(dateFormat.format(new Date()));
        response.setSessionNumber(transactionCode);
      }

    } else {
      response.setResult(2);
      response.setResultData(resultDescription);
      response.setRejectionSource(resultCode);
    }


    return response;
  }

  @Override
  protected void onPostExecute(final TerminalResponse response) {
    // A terminal that is not a SumUpTerminal, or no terminal at all, receives nothing.
    final CardTerminal cardTerminal = CardTerminalFactory.getInstance().getCardTerminal(uuid);
    if (cardTerminal instanceof SumUpTerminal) {
      ((SumUpTerminal) cardTerminal).dispatchResponseResult(response, printText.toString());
    }
  }

}
