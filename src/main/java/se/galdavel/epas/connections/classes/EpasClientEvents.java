/*
 * Turns an EPAS event notification into at most one queued action on the handler. The
 * EventToNotify element selects the case. Card accepted, card inserted or removed, and maintenance
 * begin or end produce actions only when the application has enabled that kind of notification.
 * Initialised and Reject only log, and EventLog does nothing. The collected parameters go to
 * wrapAction as one array.
 */
package se.galdavel.epas.connections.classes;

import java.util.ArrayList;
import java.util.List;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.Utils;
import se.galdavel.epas.utils.export.BufferTools;

/**
 * An internal class for handling EPAS event messages.
 */
class EpasClientEvents
{

	private EpasClientHandler mAppScheduler;

	public EpasClientEvents(EpasClientHandler appScheduler)
	{
		mAppScheduler = appScheduler;
	}

	public void handleEpasEventMsg(EpasMessage epasMsg)
	{
		// equals is called on this value below, so a null result here would throw.
		String  eventToNotify = epasMsg.elementValue("EventNotification.EventToNotify");
		String  eventDetails;
		Utils.ActionType actionType = Utils.ActionType.NON;

		List<Object> params = new ArrayList<>();

		if(eventToNotify.equals("EventLog"))
		{
			eventDetails = epasMsg.elementValue("EventDetails");

			if (StringUtils.isNoneEmpty(eventDetails))
			{
				// event log details are not forwarded
			}
		}
		else if(eventToNotify.equals("CardAccepted"))
		{
			// CardAccepted is only handled when the message carries its source XML.
			if(epasMsg.mSourceXml != null)
			{
				eventDetails = epasMsg.elementValue("EventDetails");

				String cnaString = epasMsg.elementValue("CNA");

				// notify only when event details are present and the notification is enabled
				if (StringUtils.isNoneEmpty(eventDetails) && mAppScheduler.getApp().IsCardAcceptedNotificationEnabled())
				{
					actionType = Utils.ActionType.CARD_ACCEPTED;

					byte[] cna = null;
					if (StringUtils.isNoneEmpty(cnaString))
					{
						// The CNA hex string becomes the card number alias bytes; a missing or
						// empty CNA leaves the alias null.
						cna = BufferTools.hexStringToByteArray(cnaString);
					}

					// CardAcceptedEventArgs is an inner class, so it needs an ApiDefinitions
					// instance to be created.
					ApiDefinitions.CardAcceptedEventArgs args = new ApiDefinitions().new CardAcceptedEventArgs();
					args.cardNumberAlias     = cna;
					args.maskedCardNumber    = eventDetails;
					params.add(args);
				}
			}
		}
		else if(eventToNotify.equals("CardInserted"))
		{
			if(mAppScheduler.getApp().IsCardActionNotificationEnabled())
			{
				actionType = Utils.ActionType.CARD_STATUS;
				// true marks an inserted card and false a removed one; both use the same
				// CARD_STATUS action.
				params.add(true);
			}
		}
		else if(eventToNotify.equals("CardRemoved"))
		{
			if(mAppScheduler.getApp().IsCardActionNotificationEnabled())
			{
				actionType = Utils.ActionType.CARD_STATUS;
				params.add(false);
			}
		}
		else if(eventToNotify.equals("BeginMaintenance"))
		{
			if(mAppScheduler.getApp().IsBusyStatusNotificationEnabled())
			{
				actionType=Utils.ActionType.BUSY_STATUS;
				// true for BeginMaintenance and false for EndMaintenance, both as BUSY_STATUS.
				params.add(true);
			}
		}
		else if(eventToNotify.equals("EndMaintenance"))
		{
			if(mAppScheduler.getApp().IsBusyStatusNotificationEnabled())
			{
				actionType=Utils.ActionType.BUSY_STATUS;
				params.add(false);
			}
		}
		else if(eventToNotify.equals("Initialised"))
		{
			if(epasMsg.elementIs("EventDetails", "Startup"))
			{
				Logger.Status("Terminal has restarted");
			}
		}
		else if(eventToNotify.equals("Reject"))
		{
			eventDetails = epasMsg.elementValue("EventDetails");
			Logger.Status(eventDetails);
		}

		// NON means no case chose an action, so nothing is queued for unknown events or disabled
		// notifications.
		if ((actionType != Utils.ActionType.NON) )
		{
			mAppScheduler.wrapAction(actionType, params.toArray());
		}
	}
}
