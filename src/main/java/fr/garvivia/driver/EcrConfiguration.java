package fr.garvivia.driver;

/**
 * Holds the Point Of Sales configuration.
 */
public class EcrConfiguration {
}
