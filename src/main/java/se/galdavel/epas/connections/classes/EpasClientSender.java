/*
 * Sends EPAS messages over a terminal connection and, for service requests other than aborts,
 * waits for the reply and parses it. A request that expects a reply is put in a shared list of
 * expected replies, with a pooled notification event, before its bytes go out. The sending thread
 * then blocks on that event until it is signaled or the timeout ends, and checks whether a reply
 * was attached. The list and its fair lock are handed out through the interface, and the event
 * goes back to the pool once the wait is over.
 */
package se.galdavel.epas.connections.classes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import se.galdavel.epas.connections.interfaces.IConnection;
import se.galdavel.epas.connections.interfaces.IEpasClientSender;
import se.galdavel.epas.messages.EpasMessageWithResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.ApplicationSettings;
import se.galdavel.epas.utils.EpasDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.Logger;
import se.galdavel.epas.utils.ManualResetEvent;
import se.galdavel.epas.utils.NotificationEventPool;
import se.galdavel.epas.utils.export.Globals;
import se.galdavel.epas.utils.export.Pair;

class EpasClientSender implements IEpasClientSender {
	/**
	 * Messages still waiting for a reply; removeExpectedReply does not lock, so callers must hold
	 * mExpectedRepliesLock around every access.
	 */
	private List<EpasMessage>	mExpectedReplies = new ArrayList<>();
	private Lock 		mExpectedRepliesLock = new ReentrantLock(true);
	
	private IConnection mConn = null;
	
	private ApplicationSettings mSettings;
	
	
	@Override
	public void setTerminalConnection(IConnection conn) { mConn = conn; }
	@Override
	public List<EpasMessage> getExpectedReplies() {	return mExpectedReplies; }
	@Override
	public Lock getExpectedRepliesLock() { return mExpectedRepliesLock; }
	@Override
	public void removeExpectedReply(int i) { mExpectedReplies.remove(i); }
	
	
	public EpasClientSender(ApplicationSettings settings) {
		mSettings = settings;
	}
	
	@Override
	public Pair<ApiDefinitions.ApiResult, Object> sendAndParseResponse(EpasMessageWithResponse msg, long timeout)
	{
		Pair<ApiDefinitions.ApiResult, Object> returnedInfo = null;
		try {
			if (msg != null)
			{
				Object genericParsedResponseObject = null;
				ApiDefinitions.ApiResult result;
				// Only an OK result leads to parsing; any other result is returned with a null
				// value.
				result = sendEpasMessageAndWait(msg, timeout);
				if (result == ApiDefinitions.ApiResult.OK) {
					genericParsedResponseObject = msg.parseResponse();
					// A parser that yields null turns an OK send into ErrorParseFailure.
					if (genericParsedResponseObject == null)
						result = ApiDefinitions.ApiResult.ErrorParseFailure;
				}
				returnedInfo = new Pair<>(result, genericParsedResponseObject);
			}
			else
			{
				returnedInfo = new Pair<>(ApiDefinitions.ApiResult.ErrorLibraryFailure, null);
			}
		} catch (Exception ex) {  // catch any exception and report as ErrorLibraryFailure
			Logger.Error("Exception in EnableCardReaders: " + ex.getMessage());
			returnedInfo = new Pair<>(ApiDefinitions.ApiResult.ErrorLibraryFailure, null);
		}
		return returnedInfo;
	}
	
	@Override
	public ApiDefinitions.ApiResult sendEpasMessageAndWait(EpasMessage msg, long messageTimeout) {
		// Stays ErrorLibraryFailure when prepareForSending returns null or an empty array, since
		// nothing is sent then.
		ApiDefinitions.ApiResult returnedResult = ApiDefinitions.ApiResult.ErrorLibraryFailure;
		
		if (mConn == null) { returnedResult = ApiDefinitions.ApiResult.ErrorNotConnected; }
		else
		{
			byte[] bytes = msg.prepareForSending();
			if (bytes != null && bytes.length > 0) {
				boolean needsResponse = false;
				// Only service requests other than aborts register for a reply; all other messages
				// are reported OK once written. Registration happens before sending so a fast
				// reply cannot arrive before the message is listed.
				if (msg.mMsgClass == EpasDefinitions.MessageClass.SERVICE &&
					msg.mMsgType == EpasDefinitions.MessageType.REQUEST &&
					msg.mMsgCat != EpasDefinitions.MessageCategory.ABORT) {
					needsResponse = true;
					mExpectedRepliesLock.lock();
					msg.mReplyNotification = NotificationEventPool.get();
					mExpectedReplies.add(msg);
					mExpectedRepliesLock.unlock();
				}
				
				if (!mConn.send(bytes)) {
					returnedResult = ApiDefinitions.ApiResult.ErrorCommunicationsFailure;
				}
				else {
					if (Globals.getInstance().mTxnEnv.LogXmlMessages) {
						Logger.LogXml(">>>> OUT", new String(bytes, StandardCharsets.UTF_8));
					}
					
					// A timeout of 0 sends without waiting, which is how sendEpasMessage works;
					// the message is still deregistered below.
					if (needsResponse && messageTimeout != 0) {
						ManualResetEvent replyNotification = msg.mReplyNotification;
						if (replyNotification != null)
						{
							boolean signaled = replyNotification.waitOne(messageTimeout);
							if (!signaled) { returnedResult = ApiDefinitions.ApiResult.ErrorResponseTimeout; }
							else
							{
								// A signal with no mReply attached counts as a communications
								// failure, not success.
								if (msg.mReply != null) { returnedResult = ApiDefinitions.ApiResult.OK; }
								else { returnedResult = ApiDefinitions.ApiResult.ErrorCommunicationsFailure; }
							}
						}
						else
						{
							returnedResult = ApiDefinitions.ApiResult.OK;
						}
						
					}
					else { returnedResult = ApiDefinitions.ApiResult.OK; }
				}
			}
			
			
			// The pooled event is released on every path, including send failure and timeout. The
			// message is removed from the expected replies list first, so a late reply cannot reach the event.
			mExpectedRepliesLock.lock();
			ManualResetEvent usedNotification = msg.mReplyNotification;
			if (usedNotification != null) {
				mExpectedReplies.remove(msg);
				msg.mReplyNotification = null;
			}
			mExpectedRepliesLock.unlock();
			if (usedNotification != null) { NotificationEventPool.release(usedNotification); }
		}
		
		return returnedResult;
	}
	
	@Override
	public ApiDefinitions.ApiResult sendEpasMessage(EpasMessage msg)
	{
		return sendEpasMessageAndWait(msg, 0);
	}
}
