package se.galdavel.epas.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.export.Globals;

/**
 * A loyalty request from the terminal and the reply that accepts or rejects the presented card.
 */
public class EpasLoyalty extends EpasMessage {

   /**
    * Only the reply built by generateLoyaltyResponse uses these two fields.
    */
   private boolean mAccepted;
   private String mLoyaltyId;

   public EpasLoyalty(EpasDefinitions.MessageType type) {
      super(type, EpasDefinitions.MessageClass.SERVICE, EpasDefinitions.MessageCategory.LOYALTY);
   }

   /**
    * The reply carries the service id of this request.
    */
   public EpasLoyalty generateLoyaltyResponse(boolean accepted) {
      EpasLoyalty response = new EpasLoyalty(EpasDefinitions.MessageType.RESPONSE);
      // Copying the request's id ties the reply to it. prepareForSending keeps an id that is
      // already set. If the request had no ServiceID, this is null, and prepareForSending falls
      // back to the last request received.
      response.mAssignedServiceId = mAssignedServiceId;
      response.mAccepted = accepted;
      // Echoes the request's LoyaltyID, or "" when the request carried none.
      response.mLoyaltyId = elementValue("LoyaltyID");
      return response;
   }

   @Override
   protected Element renderToXml() {
      Element root = null;
      try {
         Document document = EpasMessage.mDocumentBuilderFactory.newDocumentBuilder().newDocument();
         // Always renders a response, whatever mMsgType holds.
         root = document.createElement("SaleToPOIResponse");

         Element header = createSkeletonHeader(document);
         header.setAttribute("ServiceID", mAssignedServiceId);
         header.setAttribute("POIID", Globals.getInstance().mTspId);
         root.appendChild(header);

         Element loyaltyResponse = document.createElement("LoyaltyResponse");
         Element response = document.createElement("Response");
         // Result is only ever Success or Failure.
         response.setAttribute("Result", mAccepted ? "Success" : "Failure");
         loyaltyResponse.appendChild(response);
         Element loyaltyId = document.createElement("LoyaltyID");
         loyaltyId.setTextContent(mLoyaltyId);
         loyaltyResponse.appendChild(loyaltyId);
         root.appendChild(loyaltyResponse);
      } catch (Exception e) {
         root = null;
         Logger.Error("Unable to construct LoyaltyResponse: " + e);
      }
      return root;
   }
}
