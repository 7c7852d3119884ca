/*
 * Declares an empty public final class with no members.
 */
package se.galdavel.epas.connections.classes;

public final class SocketConnection$$ExternalSyntheticBackport0 {}
