/*
 * Subclass of ActionDelegate that adds no fields or methods of its own.
 */
package io.renbeza.client;

public class ListActionDelegate extends ActionDelegate {
}
