package org.obnelin.nod.client.commands;

import java.io.IOException;
import java.io.Writer;

import org.obnelin.nod.client.NODClient;
import org.obnelin.nod.client.NODClientException;
import org.slf4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Definition of the COMMANDS block.
 * <p>
 * This class parses the commands of a block, runs them and writes the results the server asked for.
 */
public class Commands {

	public static String NAMESPACE = "http://ioas.no/nod/client/commands";

	public static String NAMESPACEPREFIX = "cmds";

	// Access to the logging framework.
	private static final Logger LOG = NODClient.LOG;

	/**
	 * XML tag name for the block.
	 */
	public static String TAG_COMMANDS = "commands";

	private static String TAG_RESULT = "result";

	private boolean anyExpectedResults = false;

	/**
	 * What a command returns to the server: its result code, written when the command carried
	 * expectResult="true", and the writer for any output of its own.
	 */
	public static class ReturnedCommand {
		String cmdID;
		boolean expectResult;
		/**
		 * Written as is when no handler sets another value.
		 */
		public int result = 500;
		public Writer outputWriter;
	}

	public boolean isAnyExpectedResults() {
		return anyExpectedResults;
	}

	/**
	 * Reads the commands block the parser stands on and leaves the parser on its end tag. Each
	 * command is parsed and run in document order; inside a parallel block (parallel true) the
	 * handlers run on threads registered with the client and no results are written.
	 */
	public void parseCommands(XmlPullParser parser, Writer writer, NODClient client, boolean parallel)
			throws NODClientException, XmlPullParserException, IOException {
		if (!parallel) {
			// The root declares the namespaces of all supported commands; a parallel block is
			// written inside an open root, so it writes none.
			writer.write("<" + NAMESPACEPREFIX + ":" + TAG_COMMANDS + " xmlns:" + NAMESPACEPREFIX + "=\"" + NAMESPACE + "\" "
					+ ImageContents.NAMESPACEDECL + " " + InspectMedium.NAMESPACEDECL + " " + Message.NAMESPACEDECL + " "
					+ Parallel.NAMESPACEDECL + " " + QrTicket.NAMESPACEDECL + ">\n");
		}
		// Moves past the commands start tag the parser stands on.
		int evtType = parser.next();
		// Ends only on an end tag matching both name and namespace.
		while (!(evtType == XmlPullParser.END_TAG && TAG_COMMANDS.equals(parser.getName()) && NAMESPACE.equals(parser.getNamespace()))) {
			if (evtType == XmlPullParser.END_DOCUMENT) {
				// Output already written stays, and the root is left unclosed.
				throw new NODClientException("Commands not closed");
			}
			// Text and other events between commands are ignored.
			if (evtType == XmlPullParser.START_TAG) {
				ReturnedCommand cmd = new ReturnedCommand();
				cmd.cmdID = parser.getAttributeValue(null, "cmdID");
				// Only the exact lowercase "true" asks for a result.
				cmd.expectResult = "true".equals(parser.getAttributeValue(null, "expectResult"));
				cmd.outputWriter = writer;
				AbstractNodClientCommand command = createCommand(parser, cmd, client);
				if (command == null) {
					LOG.warn("TAG " + parser.getName() + " IGNORING UNSUPPORTED COMMAND FROM NAMESPACE '" + parser.getNamespace() + "'");
					// Skips the whole element so its inner tags are not read as commands.
					skip(parser);
				} else {
					command.parse();
					if (parallel) {
						// Starts the handlers on their own thread; no result is written even with
						// expectResult, and anyExpectedResults stays unchanged.
						runParallel(command, client);
					} else {
						// Handlers run before the result is written so it reflects them; an
						// exception here ends the block with the root unclosed.
						command.invokeHandlers();
						if (cmd.expectResult) {
							anyExpectedResults = true;
							// E.g. <cmds:result cmdID="7">500</cmds:result> for a command whose
							// handlers left the default.
							writer.write("<" + NAMESPACEPREFIX + ":" + TAG_RESULT + (cmd.cmdID != null ? " cmdID=\"" + cmd.cmdID + "\"" : "")
									+ ">" + cmd.result + "</" + NAMESPACEPREFIX + ":" + TAG_RESULT + ">\n");
						}
					}
				}
			}
			evtType = parser.next();
		}
		if (!parallel) {
			writer.write("</" + NAMESPACEPREFIX + ":" + TAG_COMMANDS + ">\n");
		}
	}

	private static AbstractNodClientCommand createCommand(XmlPullParser parser, ReturnedCommand cmd, NODClient client) {
		String tagName = parser.getName();
		String ns = parser.getNamespace();
		// Tag name and namespace must both match; anything else gives null and is skipped.
		if (ImageContents.TAG_IMAGECONTENTS.equals(tagName) && ImageContents.NAMESPACE.equals(ns)) {
			return new ImageContents(parser, cmd, client);
		} else if (InspectMedium.TAG_INSPECTMEDIUM.equals(tagName) && InspectMedium.NAMESPACE.equals(ns)) {
			return new InspectMedium(parser, cmd, client);
		} else if (Message.TAG_MESSAGE.equals(tagName) && Message.NAMESPACE.equals(ns)) {
			return new Message(parser, cmd, client);
		} else if (Parallel.TAG_PARALLEL.equals(tagName) && Parallel.NAMESPACE.equals(ns)) {
			return new Parallel(parser, cmd, client);
		} else if (QrTicket.TAG_QRTICKETCMD.equals(tagName) && QrTicket.NAMESPACE.equals(ns)) {
			return new QrTicket(parser, cmd, client);
		}
		return null;
	}

	private static void runParallel(final AbstractNodClientCommand command, NODClient client) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					command.invokeHandlers();
				} catch (NODClientException e) {
					LOG.error("Parallel command failed", e);
				}
			}
		});
		// Registered before start, so the client knows of the thread before it runs.
		client.registerParallelThread(thread);
		thread.start();
	}

	// Leaves the parser on the end tag of the element it stands on.
	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// 1 counts the element the parser stands on; its end tag brings depth to 0.
		int depth = 1;
		while (depth > 0) {
			int evtType = parser.next();
			if (evtType == XmlPullParser.START_TAG) {
				depth++;
			} else if (evtType == XmlPullParser.END_TAG) {
				depth--;
			} else if (evtType == XmlPullParser.END_DOCUMENT) {
				return;
			}
		}
	}
}
