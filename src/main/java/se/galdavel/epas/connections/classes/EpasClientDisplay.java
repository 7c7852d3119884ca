package se.galdavel.epas.connections.classes;

import java.util.ArrayList;
import java.util.List;

import se.galdavel.epas.connections.interfaces.IEpasClientDisplayCallback;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;
import se.galdavel.epas.responses.EpasAbort;
import se.galdavel.epas.responses.EpasInput;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.Utils;
import se.galdavel.epas.utils.export.Pair;

/**
 * @exclude
 */
class EpasClientDisplay implements IEpasClientDisplayCallback
{
	private EpasClientHandler mAppScheduler;
	private IEpasClientSender mEpasClientSender;
	
	public EpasClientDisplay(EpasClientHandler AppScheduler, IEpasClientSender epasClientSender)
	{
		mAppScheduler = AppScheduler;
		mEpasClientSender = epasClientSender;
	}
	
	/**
	 * Only messages that carry OutputText are acted on; without text nothing is shown and no
	 * handler runs.
	 */
	public void handleDisplayMessage(EpasMessage epasMsg)
	{
		List<String> displayedText = new ArrayList<String>();
		
		for (String text : epasMsg.elementValues("OutputText"))
			displayedText.add(text);
		
		if (!displayedText.isEmpty())
		{
			String displayText = StringUtils.join(displayedText, "\n");	
			
			int promptId = 0;
		
			try
			{
				// A missing or non-numeric PromptId is logged and left as 0, which then goes to
				// the DisplayId lookup.
				promptId = Integer.parseInt(epasMsg.elementValue("PromptId"));
			}
			catch (Exception ex)
			{
				Logger.Error("HandleDisplayMessage Unable to convert PromptId value to integer: "+ex.toString());
			}
			
			boolean inputRequired 		= epasMsg.elementIs("Input.Required", "Yes");
			boolean inputTypeOptionList = epasMsg.elementIs("Input.Type", "OptionList");
			boolean inputTypeTextString = epasMsg.elementIs("Input.Type", "TextString");
			
			// signature prompts and prompts without required input are only displayed
			if(((inputTypeOptionList || inputTypeTextString) && 
					inputRequired &&
					(promptId == 652 || promptId == 6610 || promptId == 6612 || promptId == 6620) &&
					"sign".equals(epasMsg.elementValue("Option"))) ||
					!inputRequired)
			{
				mAppScheduler.wrapAction(Utils.ActionType.DISPLAY, displayText);
			}
			else
			{
				// Prompts that need input are routed by prompt ID; unknown IDs fall to default and
				// get no reply, so EPAS is left waiting.
				EpasDefinitions.DisplayId dispId = EpasDefinitions.DisplayId.getEnumByConstantValue(promptId);
				switch (dispId)
				{
					case DCC_ON_ORIGINAL_PURCHASE:
						mAppScheduler.wrapAction(Utils.ActionType.CHECK_DCC_ORIGINAL_PURCHASE, displayText);
						break;
		
					case PAYMENT_CODE_REQUIRED:
						mAppScheduler.wrapAction(Utils.ActionType.GET_PAYMENT_CODE, displayText);
						break;
					case VAT_AMOUNT_REQUIRED:
					case VAT_AMOUNT_TOO_HIGH:
						// promptId is passed on so the response can tell VAT_AMOUNT_REQUIRED from
						// VAT_AMOUNT_TOO_HIGH.
						mAppScheduler.wrapAction(Utils.ActionType.GET_VAT_AMOUNT, displayText, promptId);
						break;
		
					case SIGNATURE_REQUIRED:
						mAppScheduler.wrapAction(Utils.ActionType.CHECK_SIGNATURE, displayText);
						break;
		
					case VOICE_REFERRAL_REQUIRED:
					case VOICE_REFERRAL_CODE_WRONG:
						mAppScheduler.wrapAction(Utils.ActionType.DO_VOICE_REFERRAL, displayText, promptId);
						break;
		
					case PARAMETER_DOWNLOAD_NEEDED:
						mAppScheduler.wrapAction(Utils.ActionType.CHECK_PARAMETER_DOWNLOAD, displayText);
						break;
		
					default:
						break;
				}
			}
		}
		
		// if no displayed text do not do anything
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void checkSignature(String prompt)
	{
		Pair<Boolean, Boolean> retVal;
		boolean overallResult = false;
		boolean signatureOk   = false;

		try
		{
			retVal = mAppScheduler.getApp().VerifySignature(prompt);
			if(retVal != null)
			{
				// the application's decision is sent back to EPAS
				boolean handled = retVal.getKey();
				signatureOk     = retVal.getValue();
				overallResult   = handled;
			}
		}
		catch (Exception ex)
		{
			Logger.Error("Exception in VerifySignature: "+ex.getMessage());
		}
		
		if(overallResult)
		{
			// if the application did not throw an exception,
			// return the result from the signature test to EPAS
			EpasInput epasInput = EpasInput.generateSignatureResponse(signatureOk);
			mEpasClientSender.sendEpasMessageAndWait(epasInput, 0);
		}
		else
		{
			// send an abort message to EPAS
			EpasAbort epasAbort = EpasAbort.generateAbortRequest();
			mEpasClientSender.sendEpasMessageAndWait(epasAbort, 0);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doVoiceReferral(String prompt, int promptType)
	{
		Pair<Boolean, String> retVal;
		boolean overallResult = false;
		String  referralCode  = null;

		try
		{
			retVal = mAppScheduler.getApp().HandleVoiceReferral(prompt);
			if(retVal != null)
			{
				overallResult = retVal.getKey(); 
				referralCode  = retVal.getValue();
			}
		}
		catch (Exception ex)
		{
			Logger.Error("Exception in DoVoiceReferral: "+ex.getMessage());
		}
		
		// An empty or null referral code is treated as a refusal and aborts, even when the
		// application reported handled.
		if(overallResult && StringUtils.isNoneEmpty(referralCode))
		{
			// if the application did not throw an exception,
			// return the result from the voice referral prompt to EPAS
			EpasInput epasInput = EpasInput.generateVoiceReferralResponse(promptType, referralCode);
			mEpasClientSender.sendEpasMessageAndWait(epasInput, 0);
		}
		else
		{
			// send an abort message to EPAS
			EpasAbort epasAbort = EpasAbort.generateAbortRequest();
			mEpasClientSender.sendEpasMessageAndWait(epasAbort, 0);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void getPaymentCode(String rawPrompt)
	{
		Pair<Boolean, String> retVal;
		boolean overallResult  = false;
		String  paymentCodeText= null;

		try
		{
			retVal = mAppScheduler.getApp().PaymentCodeRequired(rawPrompt);
			if(retVal != null)
			{
				overallResult   = retVal.getKey();
				paymentCodeText = retVal.getValue();
			}
		}
		catch (Exception ex)
		{
			Logger.Error("Exception in GetPaymentCode: "+ex.getMessage());
		}
		
		if(overallResult)
		{
			// if the application did not throw an exception,
			// return the result from the payment code prompt to EPAS
			EpasInput epasInput = EpasInput.generatePaymentCodeResponse(paymentCodeText);
			mEpasClientSender.sendEpasMessageAndWait(epasInput, 0);
		}
		else
		{
			// send an abort message to EPAS
			EpasAbort epasAbort = EpasAbort.generateAbortRequest();
			mEpasClientSender.sendEpasMessageAndWait(epasAbort, 0);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void getVatAmount(String rawPrompt, int promptId)
	{
		Pair<Boolean, Double> retVal;
		boolean overallResult  = false;
		double  vatAmount      = 0;

		try
		{
			retVal = mAppScheduler.getApp().VatAmountRequired(rawPrompt);
			if(retVal != null)
			{
				boolean handled = retVal.getKey();
				// Unboxing a null Double here throws and is caught, which turns the prompt into an
				// abort.
				vatAmount       = (double)  retVal.getValue();
				overallResult   = handled;
			}
		}
		catch (Exception ex)
		{
			Logger.Error("Exception in GetVatAmount: "+ex.getMessage());
		}
		
		if(overallResult)
		{
			// if the application did not throw an exception,
			// return the result from the VAT amount prompt to EPAS
			EpasInput epasInput = EpasInput.generateVatAmountResponse(promptId, vatAmount);
			mEpasClientSender.sendEpasMessageAndWait(epasInput, 0);
		}
		else
		{
			// send an abort message to EPAS
			EpasAbort epasAbort = EpasAbort.generateAbortRequest();
			mEpasClientSender.sendEpasMessageAndWait(epasAbort, 0);
		}
	}
	

	@Override
	@SuppressWarnings("unchecked")
	public void checkDccOriginalPurchase(String rawPrompt)
	{
		Pair<Boolean, Boolean> retVal;
		boolean overallResult   = false;
		boolean rebkNotPresent  = false;

		try
		{
			retVal = mAppScheduler.getApp().CheckDccOnOriginalTransaction(rawPrompt);
			if(retVal != null)
			{
				boolean handled = retVal.getKey();
				rebkNotPresent  = retVal.getValue();
				overallResult   = handled;
			}
		}
		catch (Exception ex)
		{
			Logger.Error("Exception in CheckDccOriginalPurchase: "+ex.getMessage());
		}
		
		if(overallResult)
		{
			// if the application did not throw an exception,
			// return the result from the DCC prompt to EPAS
			EpasInput epasInput = EpasInput.generateDccOnOriginalPurchaseResponse(rebkNotPresent);
			mEpasClientSender.sendEpasMessageAndWait(epasInput, 0);
		}
		else
		{
			Logger.Status("Transaction aborted due to DCC on original purchase response");
			// send an abort message to EPAS
			EpasAbort epasAbort = EpasAbort.generateAbortRequest();
			mEpasClientSender.sendEpasMessageAndWait(epasAbort, 0);
		}
	}

	@Override
	public void checkParameterDownload(String rawPrompt)
	{
		boolean downloadAcceptedByHandler = false;

		try
		{
			downloadAcceptedByHandler = mAppScheduler.getApp().ParameterDownloadAvailable(rawPrompt);
		}
		catch (Exception ex)
		{
			Logger.Error("Exception in parameter download check: "+ex.getMessage());
		}
		
		// the situation when an exception was thrown will result in the same behavior as if the parameter download was declined
	
		// regardless of the result of the parameter download prompt, the result needs to be handed back to EPAS
		EpasInput epasInput = EpasInput.generateParameterDownloadResponse(downloadAcceptedByHandler);
		// This path never aborts; a decline and an exception both send a negative download
		// response.
		mEpasClientSender.sendEpasMessageAndWait(epasInput, 0);
	}
}
