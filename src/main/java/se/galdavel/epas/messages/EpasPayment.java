package se.galdavel.epas.messages;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import se.galdavel.epas.requests.PurchaseRequest;
import se.galdavel.epas.requests.RefundRequest;
import se.galdavel.epas.responses.EpasInput;
import se.galdavel.epas.responses.TransactionResponse;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.export.Globals;

/**
 * The EpasPayment models the "Payment" message category. It is used to initiate a new payment
 * or refund, and to parse the resulting transaction response.
 */

public class EpasPayment extends EpasMessageWithResponse<TransactionResponse> {
   // Types of payment transaction managed by EPAS.
   private enum TransactionType {
      /**
       * PURCHASE_REVERSAL and CASH_ADVANCE are never assigned by the factory methods here;
       * CASH_ADVANCE is still mapped to its own PaymentType when rendering.
       */
      PAYMENT,
      REFUND,
      PURCHASE_REVERSAL,
      CASH_ADVANCE,}

   // Each instance of the EpasPayment is created with an associated transaction type.
   private TransactionType mTrxnType;

   // Members related to a payment...
   private double mPurchaseAmount;
   private double mCashbackAmount;

   /**
    * Set only by generateRefundRequest; when non-null it is rendered as the ReferenceNumber of
    * PaymentData.
    */
   private String mTransactionReference;  // For Refunds.
   /**
    * When null, the header POIID falls back to the global mTspId.
    */
   private String mTerminalId;
   private String mPaymentMethod;
   /**
    * Optional; the MerchantCategoryCode condition is written only when this is non-null.
    */
   public Integer mMerchantCategoryCode;

   /**
    * Create an instance of a Payment message, as either a request or response. A type of request
    * is used to initiate a payment transaction; while a type of response is used when decoding
    * a payment.
    *
    * @param type {@link EpasDefinitions.MessageType} of message to be created (REQUEST or RESPONSE)
    */
   public EpasPayment(EpasDefinitions.MessageType type) {
      super(type, EpasDefinitions.MessageClass.SERVICE, EpasDefinitions.MessageCategory.PAYMENT);
   }


   /**
    * Create an instance of a Payment request for a purchase. The amount, optional cashback component,
    * terminal, payment method and merchant category code are taken from the supplied request.
    *
    * @return the payment request message
    */
   public static EpasPayment generatePurchaseRequest(PurchaseRequest request) {

      // A purchase with a cashback part is still built as a PAYMENT, so it renders as PaymentType
      // "Normal".
      EpasPayment payment = new EpasPayment(EpasDefinitions.MessageType.REQUEST);

      payment.mTrxnType = TransactionType.PAYMENT;

      payment.mPurchaseAmount = request.amount;
      payment.mCashbackAmount = request.cashbackAmount;
      // The conditional yields the same value either way; a null terminal ID stays null and is
      // resolved during rendering.
      payment.mTerminalId = request.terminalId != null ? request.terminalId : null;
      payment.mPaymentMethod = request.paymentMethod;
      payment.mMerchantCategoryCode = request.merchantCategoryCode;

      return payment;
   }


   /**
    * Creates a Refund request; the cashback amount is left at 0 and the reference to the earlier
    * transaction is carried over.
    */
   public static EpasPayment generateRefundRequest(RefundRequest request) {

      EpasPayment payment = new EpasPayment(EpasDefinitions.MessageType.REQUEST);

      payment.mTrxnType = TransactionType.REFUND;

      payment.mPurchaseAmount = request.amount;
      payment.mTerminalId = request.terminalId != null ? request.terminalId : null;
      payment.mPaymentMethod = request.paymentMethod;
      payment.mMerchantCategoryCode = request.merchantCategoryCode;
      payment.mTransactionReference = request.reference;

      return payment;
   }


   /**
    * Parse the incoming response and extract the information within a TransactionResponse.
    */
   @Override
   public TransactionResponse parseResponse() {
      // With no reply there is nothing to parse, so null is returned; parse failures are logged
      // and also give null.
      if (mReply != null) {
         try {
            return new TransactionResponse(mReply);
         } catch (Exception e) {
            Logger.Error("Exception parsing payment response: " + e.getMessage());
         }
      }
      return null;
   }


   /**
    * Build the payment request XML.
    *
    * @return the 'SaleToPOIRequest' root element containing the header and the 'PaymentRequest',
    * or null if the document could not be created.
    */
   @Override
   protected Element renderToXml() {

      // Stays null if the document builder cannot be created, so callers must handle a null
      // result.
      Element root = null;

      try {
         DocumentBuilder documentBuilder = EpasMessage.mDocumentBuilderFactory.newDocumentBuilder();

         // root element
         Document document = documentBuilder.newDocument();
         root = document.createElement("SaleToPOIRequest");

         // include the Header Attributes
         Element newhdr = createSkeletonHeader(document);
         newhdr.setAttribute("ServiceID", mAssignedServiceId);

         // A per-request terminal ID overrides the globally configured mTspId.
         newhdr.setAttribute("POIID", mTerminalId != null ? mTerminalId : Globals.getInstance().mTspId);

         // append Header
         root.appendChild(newhdr);

         //fill rest of payment request with default fields.
         Element payRequest = document.createElement("PaymentRequest");
         Element saleData = document.createElement("SaleData");
         Element salTxnId = document.createElement("SaleTransactionID");
         // Each render draws a fresh transaction ID, so rendering the same message twice yields
         // two different IDs.
         salTxnId.setAttribute("TransactionID", Globals.getInstance().newTransactionId());
         // Emits one fractional-second digit and a colon-separated offset, e.g.
         // 2024-05-01T13:45:07.3+02:00.
         DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.Sxxx");
         ZonedDateTime time = ZonedDateTime.now();
         salTxnId.setAttribute("TimeStamp", time.format(dtf));
         saleData.appendChild(salTxnId);
         payRequest.appendChild(saleData);

         Element payTxn = document.createElement("PaymentTransaction");
         Element amsReq = document.createElement("AmountsReq");
         amsReq.setAttribute("Currency", Globals.getInstance().mTxnEnv.TransactionCurrency.toString());

         // The exact double comparison treats only a literal 0 as no amount. A zero-amount request
         // records its service ID in the shared static EpasInput.mAmountServiceId, and any other
         // request clears it, so the last rendered payment always wins.
         if ((mPurchaseAmount == 0) && (mCashbackAmount == 0)) {
            // No amount given: remember the service ID of this request.
            EpasInput.mAmountServiceId = mAssignedServiceId;
         } else {
            EpasInput.mAmountServiceId = null;
         }

         amsReq.setAttribute("RequestedAmount", epasAmount(mPurchaseAmount));
         amsReq.setAttribute("CashBackAmount", epasAmount(mCashbackAmount));
         // TipAmount is sent as "0" only when tipping is disabled, matching DisableTip below; it
         // is omitted when tipping is enabled.
         if (!Globals.getInstance().mTxnEnv.EnableTip) {
            amsReq.setAttribute("TipAmount", "0");
         } // Omitted when tipping is enabled.

         payTxn.appendChild(amsReq);
         Element paymentData = document.createElement("PaymentData");
         if (mPaymentMethod != null) paymentData.setAttribute("Method", mPaymentMethod);

         if (mTransactionReference != null)
            paymentData.setAttribute("ReferenceNumber", mTransactionReference); // Refunds

         // PAYMENT and PURCHASE_REVERSAL both fall through to "Normal".
         switch (mTrxnType) {
            case REFUND:
               paymentData.setAttribute("PaymentType", "Refund");
               break;

            case CASH_ADVANCE:
               paymentData.setAttribute("PaymentType", "CashAdvance");
               break;

            default:
               paymentData.setAttribute("PaymentType", "Normal");
         }

         Element conditions = document.createElement("TransactionConditions");
         conditions.setAttribute("WaitCardRemoval", String.valueOf(Globals.getInstance().mTxnEnv.WaitForCardRemoval));
         conditions.setAttribute("DisableTip", String.valueOf(!Globals.getInstance().mTxnEnv.EnableTip));
         if (mMerchantCategoryCode != null) {
            conditions.setAttribute("MerchantCategoryCode", String.valueOf(mMerchantCategoryCode));
         }

         // Order inside PaymentRequest is SaleData, PaymentTransaction, then PaymentData; keep it
         // if the receiver validates element order.
         payTxn.appendChild(conditions);
         payRequest.appendChild(payTxn);
         payRequest.appendChild(paymentData);
         root.appendChild(payRequest);

      } catch (ParserConfigurationException e) {
         Logger.Error("Unable to construct PaymentRequest: " + e);
      }

      return root;
   }


}
