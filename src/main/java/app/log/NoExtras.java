/*
 * Empty type that sink options use as their tagger type.
 */
package app.log;

public final class NoExtras {
}
