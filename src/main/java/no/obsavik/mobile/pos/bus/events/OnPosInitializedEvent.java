/*
 * Field-less signal event, which register matches by its exact class.
 */
package no.obsavik.mobile.pos.bus.events;

public class OnPosInitializedEvent {
}
