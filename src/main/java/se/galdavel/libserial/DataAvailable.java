package se.galdavel.libserial;

public interface DataAvailable
{
	/**
	 * Carries only the event type, not the data itself.
	 */
	void onDataAvailable(Com.EventTypes eventType);
}
