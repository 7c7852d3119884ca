package no.obsavik.mobile.pos.network.stomp;

public class Stomp {
}
