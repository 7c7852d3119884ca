package org.obnelin.nod.client.commands;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.obnelin.nod.client.listener.CommandListenerException;
import org.xmlpull.v1.XmlPullParser;

/**
 * A command from a NOD response: parse() reads it from the shared parser, which stands on the
 * command's start tag and is left on its end tag, and invokeHandlers() runs it against the
 * client's listeners and sets the result.
 */
public abstract class AbstractNodClientCommand {
	protected final XmlPullParser parser;
	protected final Commands.ReturnedCommand returnedCmd;
	protected final NODClient client;

	protected AbstractNodClientCommand(XmlPullParser parser, Commands.ReturnedCommand cmd, NODClient client) {
		this.parser = parser;
		this.returnedCmd = cmd;
		this.client = client;
	}

	public abstract void parse() throws CommandListenerException, NODClientException;

	/**
	 * Package-private: only Commands, in this package, runs it. Whatever result stands in
	 * returnedCmd afterwards is written; it starts at 500.
	 */
	abstract void invokeHandlers() throws NODClientException, CommandListenerException;
}
