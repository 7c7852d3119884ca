package fr.garvivia.driver;

/**
 * Result of a payment terminal activation.
 */
public class TerminalActivationResult {
}
