/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package se.galdavel.epas.utils;

public final class LogBase$$ExternalSyntheticApiModelOutline0 {
}
