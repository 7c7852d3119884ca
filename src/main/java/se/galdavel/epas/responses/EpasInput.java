/*
 * Builds the device-input responses the cashier side sends back to EPAS. A response either
 * supplies transaction amounts (AMOUNT) or answers a prompt identified by a display ID with text
 * (CASHIER_INPUT). The static factories set the type, text and display ID for each kind of prompt,
 * and renderToXml turns those fields into a SaleToPOIResponse element, or into null when the
 * fields do not make a valid reply. fillInAmounts supplies the AmountsReq element for the AMOUNT
 * case.
 */
package se.galdavel.epas.responses;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.export.Globals;
import se.galdavel.epas.utils.export.Pair;

public class EpasInput extends EpasMessage
{
    public enum InputType
    {
        AMOUNT,
        CASHIER_INPUT
    }

    public InputType mRequestType;
    public String mTextInput = null;
    public ApiDefinitions.PurchaseTransactionAmounts mAmounts;
    /**
     * Zero means no prompt is being answered, and renderToXml rejects a CASHIER_INPUT with this
     * value.
     */
    public int mEpasDisplayId = 0;
    /**
     * Optional; written to TransactionConditions only when it is not null.
     */
    public Integer mMerchantCategoryCode;
    /**
     * Static, so a value set for one amount response is shared by every later AMOUNT response
     * until it is changed or cleared.
     */
    public static String mAmountServiceId;

    public EpasInput(EpasDefinitions.MessageType messageType)
    {
        super(messageType, EpasDefinitions.MessageClass.DEVICE, EpasDefinitions.MessageCategory.INPUT);
    }

    @Override
    protected Element renderToXml()
    {
        Element response = null;

        try
        {
            Document document = mDocumentBuilderFactory.newDocumentBuilder().newDocument();

            Element saleToPOIResponse = document.createElement("SaleToPOIResponse");

            Element header = createSkeletonHeader(document);
            // An AMOUNT response reuses the shared amount service ID when one is set; every other
            // case, and an AMOUNT with that ID empty, uses this message's own service ID.
            if (mRequestType == InputType.AMOUNT && StringUtils.isNoneEmpty(mAmountServiceId))
                header.setAttribute("ServiceID", mAmountServiceId);
            else
                header.setAttribute("ServiceID", mAssignedServiceId);
            header.setAttribute("POIID", Globals.getInstance().mTspId);
            saleToPOIResponse.appendChild(header);

            Node inputResponse = document.createElement("InputResponse");

            Element inputResult = document.createElement("InputResult");
            inputResult.setAttribute("Device", "CashierInput");
            inputResult.setAttribute("InfoQualify", "Input");

            Element responseResult = document.createElement("Response");
            // The result attribute is always Success; an invalid request is signalled by returning
            // null instead of by this attribute.
            responseResult.setAttribute("Result", "Success");
            inputResult.appendChild(responseResult);

            // Stays false unless one of the two branches below completes, and decides whether the
            // built element is returned at all.
            boolean validRequest = false;

            Element input = document.createElement("Input");

            if (mRequestType == InputType.AMOUNT)
            {
                Pair<Boolean, Element> amountsResult = fillInAmounts(document);

                // False when mAmounts was null, in which case no amounts, command or conditions
                // are added.
                validRequest = amountsResult.getKey();
                if (validRequest)
                {
                    input.setAttribute("InputCommand", "TransactionAmount");
                    input.appendChild(amountsResult.getValue());

                    Element transactionConditions = document.createElement("TransactionConditions");
                    transactionConditions.setAttribute("WaitCardRemoval", String.valueOf(Globals.getInstance().mTxnEnv.WaitForCardRemoval));
                    // The terminal setting is inverted because the attribute states whether tips
                    // are disabled, e.g. EnableTip true gives DisableTip="false".
                    transactionConditions.setAttribute("DisableTip", String.valueOf(!Globals.getInstance().mTxnEnv.EnableTip));
                    if (mMerchantCategoryCode != null)
                        transactionConditions.setAttribute("MerchantCategoryCode", String.valueOf(mMerchantCategoryCode));

                    input.appendChild(transactionConditions);
                }
            }

            // A prompt answer needs a non-zero display ID and non-empty text; a voice referral
            // with an empty or null authorization code therefore renders as null.
            if ((mRequestType == InputType.CASHIER_INPUT) && (mEpasDisplayId != 0) && StringUtils.isNoneEmpty(mTextInput))
            {
                Node textInput = document.createElement("TextInput");
                textInput.setTextContent(mTextInput);
                input.appendChild(textInput);

                // The display ID of the prompt is sent as the command, e.g. the value of
                // SIGNATURE_REQUIRED as a decimal string.
                input.setAttribute("InputCommand", String.valueOf(mEpasDisplayId));
                validRequest = true;
            }

            inputResult.appendChild(input);

            inputResponse.appendChild(inputResult);
            saleToPOIResponse.appendChild(inputResponse);

            if (!validRequest)
            {
                // An invalid request still builds the whole element but returns null, because
                // response is only assigned in the else branch.
                Logger.Error("Error processing Input request: " + "");
            }
            else
            {
                response = saleToPOIResponse;
            }
        }
        catch (Exception ex)
        {
            Logger.Error("Unable to construct SaleToPOIResponse: " + ex.toString());
        }

        return response;
    }

    public static EpasInput generateSignatureResponse(boolean accepted)
    {
        EpasInput input = new EpasInput(EpasDefinitions.MessageType.RESPONSE);
        input.mRequestType = InputType.CASHIER_INPUT;
        // Yes/no prompts are answered with the literal texts "yes" and "no".
        input.mTextInput = (accepted ? "yes" : "no");
        input.mEpasDisplayId = EpasDefinitions.DisplayId.SIGNATURE_REQUIRED.value;

        return input;
    }

    public static EpasInput generateParameterDownloadResponse(boolean accepted)
    {
        EpasInput input = new EpasInput(EpasDefinitions.MessageType.RESPONSE);
        input.mRequestType = InputType.CASHIER_INPUT;
        input.mTextInput = (accepted ? "yes" : "no");
        input.mEpasDisplayId = EpasDefinitions.DisplayId.PARAMETER_DOWNLOAD_NEEDED.value;

        return input;
    }

    public static EpasInput generateVoiceReferralResponse(int epasDisplayId, String authorizationCode)
    {
        EpasInput input = new EpasInput(EpasDefinitions.MessageType.RESPONSE);
        input.mRequestType = InputType.CASHIER_INPUT;
        input.mTextInput = authorizationCode;         //  Contains the actual authorization code - if it exists.
        input.mEpasDisplayId = epasDisplayId;

        return input;
    }

    public static EpasInput generatePaymentCodeResponse(String paymentCode)
    {
        EpasInput input = new EpasInput(EpasDefinitions.MessageType.RESPONSE);
        input.mRequestType = InputType.CASHIER_INPUT;
        input.mTextInput = paymentCode;
        input.mEpasDisplayId = EpasDefinitions.DisplayId.PAYMENT_CODE_REQUIRED.value;

        return input;
    }

    public static EpasInput generateVatAmountResponse(int epasDisplayId, double vatAmount)
    {
        // Locale.ROOT fixes the decimal point to '.', and the pattern keeps between two and four
        // decimals with no grouping, e.g. 12.5 gives "12.50", 1234.5 gives "1234.50" and 3.14159
        // gives "3.1416".
        NumberFormat formatter = new DecimalFormat("0.00##", DecimalFormatSymbols.getInstance(Locale.ROOT));

        EpasInput input = new EpasInput(EpasDefinitions.MessageType.RESPONSE);
        input.mRequestType = InputType.CASHIER_INPUT;
        input.mTextInput = formatter.format(vatAmount);
        input.mEpasDisplayId = epasDisplayId;

        return input;
    }

    public static EpasInput generateDccOnOriginalPurchaseResponse(boolean accepted)
    {
        EpasInput input = new EpasInput(EpasDefinitions.MessageType.RESPONSE);
        input.mRequestType = InputType.CASHIER_INPUT;
        input.mTextInput = (accepted ? "yes" : "no");
        input.mEpasDisplayId = EpasDefinitions.DisplayId.DCC_ON_ORIGINAL_PURCHASE.value;

        return input;
    }

    /**
     * Returns (true, AmountsReq) when mAmounts is set and (false, null) otherwise, so the caller
     * must check the key before using the element.
     */
    private Pair<Boolean, Element> fillInAmounts(Document doc)
    {
        boolean result = true;

        Element epasAmountsReq = null;

        if (mAmounts != null)
        {
            epasAmountsReq = doc.createElement("AmountsReq");
            // The currency is written as the name of the configured currency enum constant.
            epasAmountsReq.setAttribute("Currency", Globals.getInstance().mTxnEnv.TransactionCurrency.name());

            epasAmountsReq.setAttribute("RequestedAmount", epasAmount(mAmounts.PurchaseAmount));
            epasAmountsReq.setAttribute("CashBackAmount", epasAmount(mAmounts.CashbackAmount));
            // VAT is always sent as "0" here, whatever the amounts object holds.
            epasAmountsReq.setAttribute("VatAmount", "0");
        }
        else
        {
            result = false;
        }

        return new Pair<>(result, epasAmountsReq);
    }
}
