package se.galdavel.epas.connections.interfaces;

/**
 * Declares only complete(), which takes no arguments and returns nothing.
 */
public interface IEpasClient {
	void complete();
}
