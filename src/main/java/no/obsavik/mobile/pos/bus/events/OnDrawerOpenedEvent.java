/*
 * Empty marker event; register filters on its class alone.
 */
package no.obsavik.mobile.pos.bus.events;

public class OnDrawerOpenedEvent {
}
