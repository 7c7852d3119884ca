package se.galdavel.epas.utils;

public interface ITimerCallback {
	/**
	 * Receives an untyped state object; implementations cast it themselves.
	 */
	void onTimer(Object state);
}
