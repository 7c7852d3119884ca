package no.obsavik.mobile.pos.network.stomp.dto;

public class LifecycleEvent {
}
