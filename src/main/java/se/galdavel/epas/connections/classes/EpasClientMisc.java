/*
 * Answers loyalty requests from EPAS by asking the application and replying. Only REQUEST messages
 * that are EpasLoyalty instances with a non-empty LoyaltyID are handled; any other message gets no
 * reply at all. The application returns a pair of handled and accepted. When handled, a loyalty
 * response built from the original message is sent. If the application did not handle it, threw,
 * returned null, or the response send did not return OK, an abort is sent.
 */
package se.galdavel.epas.connections.classes;

import se.galdavel.epas.connections.interfaces.IEpasClientMiscCallback;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;
import se.galdavel.epas.messages.EpasLoyalty;
import se.galdavel.epas.responses.EpasAbort;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.export.Pair;

/**
 * @exclude
 */
class EpasClientMisc implements IEpasClientMiscCallback
{
	private EpasClientHandler mAppScheduler;
	private IEpasClientSender mEpasClientSender;
	
	public EpasClientMisc(EpasClientHandler AppScheduler, IEpasClientSender epasClientSender)
	{
		mAppScheduler = AppScheduler;
		mEpasClientSender = epasClientSender;
		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void handleLoyaltyRequest(EpasMessage epasMsg)
	{
		if(epasMsg != null && epasMsg.mMsgType == EpasDefinitions.MessageType.REQUEST && epasMsg instanceof EpasLoyalty)
		{
			EpasLoyalty loyaltyMessage = (EpasLoyalty) epasMsg;
			
			Pair<Boolean, Boolean> retVal;
			// Starts as OK so that an abort below depends only on overallResult when no response
			// was sent.
			ApiDefinitions.ApiResult loyaltyResponseResult = ApiDefinitions.ApiResult.OK;
			boolean overallResult   		= false;
			boolean loyaltyOk       		= false;
			String loyaltyCard = epasMsg.elementValue("LoyaltyID");
			
			if (StringUtils.isNoneEmpty(loyaltyCard))
			{
				try
				{
					retVal = mAppScheduler.getApp().LoyaltyCardPresented(loyaltyCard);
					if(retVal != null)
					{
						// the application's decision is sent back to EPAS
						boolean handled = retVal.getKey();
						loyaltyOk       = retVal.getValue();
						overallResult   = handled;
					}
				}
				catch (Exception ex)
				{
					Logger.Error("Exception in HandleLoyaltyRequest: "+ex.getMessage());
				}
				
				if(overallResult)
				{
					// if the application did not throw an exception,
					// return the result from the loyalty card handler to EPAS
					EpasLoyalty loyaltyResponse = loyaltyMessage.generateLoyaltyResponse(loyaltyOk);
					loyaltyResponseResult = mEpasClientSender.sendEpasMessageAndWait(loyaltyResponse, 0);
				}
				
				// Examples: handled true but the send returns an error sends a response and then
				// an abort; handled false sends only the abort.
				if(loyaltyResponseResult != ApiDefinitions.ApiResult.OK || !overallResult)
				{
					Logger.Status("Transaction aborted due to loyalty card handler response");
					// send an abort message to EPAS
					EpasAbort epasAbort = EpasAbort.generateAbortRequest();
					mEpasClientSender.sendEpasMessageAndWait(epasAbort, 0);
				}
			}
		}
	}
}
