package se.galdavel.epas.connections.interfaces;

/**
 * Declares no methods.
 */
public interface IEpasClientPropertyUpdates {
}
