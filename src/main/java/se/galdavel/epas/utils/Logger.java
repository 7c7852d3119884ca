package se.galdavel.epas.utils;

import se.galdavel.epas.services.ApiDefinitions;
import se.galdavel.epas.services.IClientApp;

/**
 * Hands library log lines to the application's Log callback; nothing is logged before setApp.
 */
public class Logger {
	private static volatile IClientApp sApp;

	public static void setApp(IClientApp app) { sApp = app; }

	public static void Error(String text) { log(ApiDefinitions.LogLevel.Error, text); }

	public static void Status(String text) { log(ApiDefinitions.LogLevel.Status, text); }

	public static void Debug(String text) { log(ApiDefinitions.LogLevel.Debug, text); }

	/**
	 * XML is logged at Debug level, prefixed with its direction.
	 */
	public static void LogXml(String direction, String xml) { log(ApiDefinitions.LogLevel.Debug, direction + " " + xml); }

	private static void log(ApiDefinitions.LogLevel level, String text) {
		// Read once, so a concurrent setApp cannot change it between the check and the call.
		IClientApp app = sApp;
		if (app != null) {
			// Exceptions thrown by the application's Log are swallowed so that logging cannot
			// break the caller.
			try {
				app.Log(level, text);
			} catch (Exception ignored) {
			}
		}
	}
}
