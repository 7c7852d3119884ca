package se.galdavel.epas.messages;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.galdavel.epas.responses.LoginResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;

/**
 * Login request carrying the terminal environment: terminal id, language, operator and the
 * configuration and authorisation hosts.
 */
public class EpasLogin extends EpasMessageWithResponse<LoginResponse> {

   /**
    * Only generateRequest sets this. renderToXml reads it without a null check.
    */
   private ApiDefinitions.TerminalEnvironment mEnvironment;

   /**
    * A login built directly, not through generateRequest, has no environment, so renderToXml
    * catches the failure and returns null.
    */
   public EpasLogin(EpasDefinitions.MessageType type) {
      super(type, EpasDefinitions.MessageClass.SERVICE, EpasDefinitions.MessageCategory.LOGIN);
   }

   public static EpasLogin generateRequest(ApiDefinitions.TerminalEnvironment environment) {
      EpasLogin login = new EpasLogin(EpasDefinitions.MessageType.REQUEST);
      login.mEnvironment = environment;
      return login;
   }

   @Override
   public LoginResponse parseResponse() {
      // Returns null until a reply has been stored in mReply.
      if (mReply != null) {
         try {
            return new LoginResponse(mReply);
         } catch (Exception e) {
            Logger.Error("Exception parsing login response: " + e.getMessage());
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
         // prepareForSending assigns mAssignedServiceId before it calls renderToXml.
         header.setAttribute("ServiceID", mAssignedServiceId);
         header.setAttribute("POIID", mEnvironment.TerminalId);
         root.appendChild(header);

         Element loginRequest = document.createElement("LoginRequest");
         // Local time with one fraction digit (tenths of a second) and an offset such as +01:00.
         // The xxx pattern prints +00:00 for UTC, never Z.
         loginRequest.setAttribute("DateTime", ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx")));
         loginRequest.setAttribute("OperatorLanguage", mEnvironment.GetLanguageCode());
         loginRequest.setAttribute("OperatorID", mEnvironment.OperatorId);
         // ConfigurationServer is required: if it is null, the throw is caught and the whole
         // request renders as null.
         loginRequest.setAttribute("ConfigurationServer", mEnvironment.ConfigurationServer.toString());
         // AuthorisationServer and SecondaryTerminalIds are optional and left out when null.
         if (mEnvironment.AuthorisationServer != null) {
            loginRequest.setAttribute("AuthorisationServer", mEnvironment.AuthorisationServer.toString());
         }
         if (mEnvironment.SecondaryTerminalIds != null) {
            // Each secondary id becomes its own SecondaryPOIID child, in list order.
            for (String id : mEnvironment.SecondaryTerminalIds) {
               Element secondary = document.createElement("SecondaryPOIID");
               secondary.setTextContent(id);
               loginRequest.appendChild(secondary);
            }
         }
         root.appendChild(loginRequest);
      } catch (Exception e) {
         root = null;
         Logger.Error("Unable to construct LoginRequest: " + e);
      }
      return root;
   }
}
