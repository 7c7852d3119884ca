package se.galdavel.libserial;

public class Com
{
	/**
	 * The only event a DataAvailable listener can be told about.
	 */
	public enum EventTypes
	{
		DATA_AVAILABLE
	}
}
