package no.obsavik.mobile.pos.response;

public enum APIStatus {
}
