package no.obsavik.mobile.pos.server;

public class CustomerSearchIntouchAsync {
}
