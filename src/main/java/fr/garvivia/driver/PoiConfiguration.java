package fr.garvivia.driver;

/**
 * Holds the payment terminal configuration.
 */
public class PoiConfiguration {
}
