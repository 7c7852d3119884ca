package no.obsavik.mobile.pos.db;

public class DbAPI {

    public static class Parameters {
    }
}
