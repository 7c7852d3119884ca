package se.galdavel.epas.connections.classes;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.Lock;

import se.galdavel.epas.connections.interfaces.IEpasClientMiscCallback;
import se.galdavel.epas.connections.interfaces.IEpasClientReceiver;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.ManualResetEvent;
import org.apache.commons.lang3.StringUtils;
import se.galdavel.epas.utils.Utils;
import se.galdavel.epas.utils.export.Globals;

/**
 * This class will handle all incoming messages and dispatch them to the respective handlers.
 */
class EpasClientReceiver implements IEpasClientReceiver
{
	private IEpasClientSender mEpasClientSender = null;
	private Lock mExpectedRepliesLock = null;

	private ApplicationSettings mSettings;

	// Set until the first data has been received
	private boolean mReceivedDatashouldReportLinkUp = Boolean.TRUE;

	// App scheduler is kept to send messages back to the main app
	private EpasClientHandler mAppScheduler = null;

	// This class is responsible for getting & handling all the events
	// received from the device
	private EpasClientEvents mEpasClientEvents = null;

	// This class will receive and process all print requests.
	private EpasClientReceipts mEpasClientReceipts = null;

	// This class will process changes to the display etc
	private EpasClientDisplay mEpasClientDisplay = null;
	private IEpasClientMiscCallback mEpasClientMiscCallback;

	public EpasClientReceiver(IEpasClientSender sender, ApplicationSettings settings, EpasClientHandler appScheduler)
	{
		mEpasClientSender = sender;
		// The same lock the sender uses, so matching replies here cannot race with the sender
		// adding or removing expected entries.
		mExpectedRepliesLock = mEpasClientSender.getExpectedRepliesLock();
		mSettings = settings;
		mAppScheduler = appScheduler;
		mEpasClientEvents = new EpasClientEvents(appScheduler);
		mEpasClientReceipts = new EpasClientReceipts(appScheduler);
		mEpasClientDisplay = new EpasClientDisplay(appScheduler, sender);
		// Display and misc handlers share the sender so they can reply to the device.
		mEpasClientMiscCallback = new EpasClientMisc(appScheduler, sender);

		// Register the display and misc callback with the scheduler.
		mAppScheduler.setCallbacks(mEpasClientDisplay, mEpasClientMiscCallback);
	}

	@Override
	public void handleInboundEpas(byte[] data)
	{
		// Only cleared on first data; nothing else in this class reads the flag.
		if (mReceivedDatashouldReportLinkUp) {
			mReceivedDatashouldReportLinkUp = Boolean.FALSE;
		}

		// Any exception while handling a message is logged and swallowed, so one bad message does
		// not stop later ones.
		try {
			// from byte[] to xml
			String payload = new String(data, StandardCharsets.UTF_8);

			// log the message if configured to do so
			if (Globals.getInstance().mTxnEnv.LogXmlMessages) {
				Logger.LogXml("<<<< IN", payload);
			}

			// if raw is enabled, send message to handler
			if (mAppScheduler.getApp().IsRawMessageHandlerEnabled()) {
				// The raw payload is forwarded before parsing, so the raw handler also sees
				// messages that fail to parse.
				mAppScheduler.wrapAction(Utils.ActionType.RAW_MESSAGE_HANDLER, payload);
			}

			// convert the xml to an epas message
			EpasMessage epasMessage = EpasMessage.createFromXml(payload);

			// if failed, discard
			if (epasMessage == null) {
				// Unparsable XML is dropped without a log entry here.
				return;
			}

			// check for expected messages / replies
			if (!expectedReplyHandled(epasMessage)) {
				// Only messages not consumed as an expected reply reach the normal handlers.
				handleEpasMessage(epasMessage);
			}
		} catch (Exception e) {
			Logger.Error("Unable to parse received data as EPAS: " + e.toString());
		}
	}

	/**
	 * This method will check if the EPAS message is linked to any expected replies from the device.
	 * If it is an expected reply it will notify the waiting caller that it can retrieve the
	 * reply and continue. Otherwise it will return false to let the message get routed to the
	 * right handler.
	 *
	 * @param m the received message
	 * @return true if the message was handled as an expected reply
	 */
	private boolean expectedReplyHandled(EpasMessage m)
	{
		// Only service responses with an assigned service id can be expected replies
		if ((m.mMsgClass == EpasDefinitions.MessageClass.SERVICE) &&
				(m.mMsgType == EpasDefinitions.MessageType.RESPONSE) &&
				StringUtils.isNoneEmpty(m.mAssignedServiceId)
				) {
			// Internal reference to expected reply
			EpasMessage expectedReply = null;

			// Lock list of expected tickets
			mExpectedRepliesLock.lock();

			// Get a list iterator that can help retrieve this expected reply in a reversed order
			List<EpasMessage> ticketList = mEpasClientSender.getExpectedReplies();
			// Starts past the last element so the newest expected entry with a matching id is
			// found first.
			ListIterator<EpasMessage> it = ticketList.listIterator(ticketList.size());

			int itemIndex = -1;
			while (it.hasPrevious()) {
				// Iterate backwards
				expectedReply = it.previous();

				// if epas message is null (not valid) or has no service id assigned, go to next
				if (expectedReply == null ||
						expectedReply.mAssignedServiceId == null
						) {
					// Skipped entries cannot be matched, so they stay in the list.
					continue;
				}

				// check if the service id matches
				if (expectedReply.mAssignedServiceId.equals(m.mAssignedServiceId)) {
					// The next index is the correct one for list.remove
					itemIndex = it.nextIndex();
					// dont search for more
					break;
				}
			}

			// The matched entry is removed while the lock is held, so no other reply can claim it.
			if (itemIndex != -1) {
				// remove the item from the list
				mEpasClientSender.removeExpectedReply(itemIndex);
			} else {
				// no matching expected reply was found
				expectedReply = null;
			}

			// Unlock the expected replies lock
			mExpectedRepliesLock.unlock();

			// Handle the expectation of this reply if item was found
			if (expectedReply != null) {
				// Signalling happens after unlocking so the woken caller does not block on the
				// lock.
				ManualResetEvent replyNotification = expectedReply.mReplyNotification;
				// A matched entry without a notification is still removed, but the reply then
				// falls through to normal handling.
				if (replyNotification != null) {
					expectedReply.mReply = m;
					// Tell the caller that the reply is available
					replyNotification.set();
					return true;
				}
			}
		}

		// Otherwise there was no expectation to the reply, it could just be a message
		return false;
	}

	public void handleEpasMessage(EpasMessage m)
	{
		// Message classes other than these three are ignored silently.
		switch (m.mMsgClass) {
			case EVENT:
				mEpasClientEvents.handleEpasEventMsg(m);
				break;
			case DEVICE:
				handleEpasDeviceMsg(m);
				break;
			case SERVICE:
				handleEpasServiceMsg(m);
				break;
		}
	}

	/**
	 * Dispatches EPAS device messages by category. Print requests are forwarded to the
	 * receipts handler; other categories are logged as unhandled.
	 *
	 * @param m the device message
	 */
	private void handleEpasDeviceMsg(EpasMessage m)
	{
		switch (m.mMsgCat) {
			case PRINT:
				mEpasClientReceipts.handlePrintRequest(m);
				break;
			default:
				// Message category is appended with no separator after the period.
				String s = "Found an unhandled message category for EPAS device message." + m.mMsgCat.toString();
				Logger.Error(s);
				break;
		}
	}

	private void handleEpasServiceMsg(EpasMessage m)
	{
		// Check category
		switch (m.mMsgCat) {
			case DISPLAY:
				mEpasClientDisplay.handleDisplayMessage(m);
				break;
			case LOYALTY:
				// Loyalty requests are passed to the app as the whole message for handling there.
				mAppScheduler.wrapAction(Utils.ActionType.HANDLE_LOYALTY_REQUEST, m);
				break;
			default:
				String s = "Unhandled message category found. category: " + m.mMsgCat;
				// Unhandled service categories are logged as status rather than errors.
				Logger.Status(s);
				break;
		}
	}
}
