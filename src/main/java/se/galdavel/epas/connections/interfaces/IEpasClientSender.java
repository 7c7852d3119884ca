package se.galdavel.epas.connections.interfaces;

import java.util.List;
import java.util.concurrent.locks.Lock;

import se.galdavel.epas.messages.EpasMessageWithResponse;
import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.utils.EpasMessage;
import se.galdavel.epas.utils.export.Pair;

public interface IEpasClientSender {
	void setTerminalConnection(IConnection conn);
	List<EpasMessage> getExpectedReplies();
	/**
	 * Guards the list returned by getExpectedReplies; hold it while iterating over the list or
	 * calling removeExpectedReply.
	 */
	Lock getExpectedRepliesLock();
	void removeExpectedReply(int i);
	Pair<ApiDefinitions.ApiResult, Object> sendAndParseResponse(EpasMessageWithResponse msg, long timeout);
	ApiDefinitions.ApiResult sendEpasMessageAndWait(EpasMessage msg, long messageTimeout);
	ApiDefinitions.ApiResult sendEpasMessage(EpasMessage msg);
}
