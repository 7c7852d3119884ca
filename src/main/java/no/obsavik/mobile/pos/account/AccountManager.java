package no.obsavik.mobile.pos.account;

public enum AccountManager {
    INSTANCE;
}
