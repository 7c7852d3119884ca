package se.galdavel.epas.messages;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.export.Globals;

/**
 * Reversal request for a single earlier transaction, identified by the reference set in
 * generateReversalRequest.
 */
public class EpasReversal extends EpasMessageWithResponse<TransactionResponse> {

   // Reference to the transaction to be reversed.
   private String mTxnRef;


   /**
    * Create an instance of a Reversal message, as either a request or response.
    * @param type {@link EpasDefinitions.MessageType} message to be created (REQUEST or RESPONSE)
    */
   public EpasReversal(EpasDefinitions.MessageType type) {
      super(type, EpasDefinitions.MessageClass.SERVICE, EpasDefinitions.MessageCategory.REVERSAL);
   }



   /**
    * Parse the reply into a TransactionResponse.
    *
    * @return the parsed response, or null if there is no reply or it could not be parsed.
    */
   @Override
   public TransactionResponse parseResponse() {

      if (mReply != null) {
         try {
            return new TransactionResponse(mReply);
         } catch (Exception e) {
            Logger.Error("Exception parsing reversal response: " + e.getMessage());
         }
      }
      return null;
   }



   /**
    * Build the reversal request XML for the referenced transaction.
    *
    * @return the 'SaleToPOIRequest' root element, or null if construction failed.
    */
   @Override
   protected Element renderToXml() {

      Element root = null;

      try {

         DocumentBuilder documentBuilder = EpasMessage.mDocumentBuilderFactory.newDocumentBuilder();

         // Build the root element
         Document document = documentBuilder.newDocument();
         root = document.createElement("SaleToPOIRequest");

         // Fill the Header Attributes
         Element newhdr = createSkeletonHeader(document);
         newhdr.setAttribute("ServiceID", mAssignedServiceId);
         // Unlike payments, the reversal always uses the global mTspId; no per-request terminal ID
         // is available.
         newhdr.setAttribute("POIID", Globals.getInstance().mTspId);

         // Append the result to root.
         root.appendChild(newhdr);

         //fill rest of reversal request with default fields.
         Element revReq = document.createElement("ReversalRequest");
         // The reason is fixed; every reversal built here is reported as a merchant cancellation.
         revReq.setAttribute("ReversalReason", "MerchantCancel");

         Element ogTxnElem = document.createElement("OriginalTransaction");
         // WorkstationID is sent present but empty.
         ogTxnElem.setAttribute("WorkstationID", "");
         ogTxnElem.setAttribute("POIID", Globals.getInstance().mTspId);

         Element poiElem = document.createElement("POITransactionID");
         // mTxnRef is passed in unchecked, so a null reference is not rejected at this point.
         poiElem.setAttribute("TransactionID", mTxnRef);

         DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx");
         ZonedDateTime time = ZonedDateTime.now();
         // The timestamp is the time of rendering, not the time of the original transaction; the
         // format is the same as in payment requests.
         poiElem.setAttribute("TimeStamp", time.format(dtf));

         ogTxnElem.appendChild(poiElem);
         revReq.appendChild(ogTxnElem);

         root.appendChild(revReq);

      } catch (Exception e) {
         root = null;
         Logger.Error("Unable to construct ReversalRequest for " + mTxnRef + " : " + e.toString());
      }

      return root;
   }



   /**
    * Create a Reversal request message for the given transaction.
    *
    * @param txnRef reference of the transaction to be reversed
    * @return the instance of the {@link EpasReversal} containing the request.
    */
   public static EpasReversal generateReversalRequest(String txnRef) {

      EpasReversal reversalRequest = new EpasReversal(EpasDefinitions.MessageType.REQUEST);
      // The reference is stored as given; construction of the XML happens later, in renderToXml.
      reversalRequest.mTxnRef = txnRef;

      return reversalRequest;
   }


}
