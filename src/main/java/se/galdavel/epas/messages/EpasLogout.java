package se.galdavel.epas.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.galdavel.epas.responses.LogoutResponse;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.export.Globals;

/**
 * Logout request for the terminal that logged in last.
 */
public class EpasLogout extends EpasMessageWithResponse<LogoutResponse> {

   /**
    * Carries only the header and an empty LogoutRequest, so it needs no state.
    */
   public EpasLogout(EpasDefinitions.MessageType type) {
      super(type, EpasDefinitions.MessageClass.SERVICE, EpasDefinitions.MessageCategory.LOGOUT);
   }

   public static EpasLogout generateRequest() {
      return new EpasLogout(EpasDefinitions.MessageType.REQUEST);
   }

   @Override
   public LogoutResponse parseResponse() {
      if (mReply != null) {
         try {
            return new LogoutResponse(mReply);
         } catch (Exception e) {
            Logger.Error("Exception parsing logout response: " + e.getMessage());
         }
      }
      return null;
   }

   @Override
   protected Element renderToXml() {
      Element root = null;
      try {
         Document document = EpasMessage.mDocumentBuilderFactory.newDocumentBuilder().newDocument();
         root = document.createElement("SaleToPOIRequest");

         Element header = createSkeletonHeader(document);
         header.setAttribute("ServiceID", mAssignedServiceId);
         // POIID comes from Globals.mTspId, not from the environment given at login.
         header.setAttribute("POIID", Globals.getInstance().mTspId);
         root.appendChild(header);

         // LogoutRequest has no attributes or content; the header alone identifies the service.
         root.appendChild(document.createElement("LogoutRequest"));
      } catch (Exception e) {
         // Any failure gives null, which prepareForSending returns as nothing to send.
         root = null;
         Logger.Error("Unable to construct LogoutRequest: " + e);
      }
      return root;
   }
}
