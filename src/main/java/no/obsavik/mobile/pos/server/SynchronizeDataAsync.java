package no.obsavik.mobile.pos.server;

public class SynchronizeDataAsync {

    public interface SynchronizeDataListener {
    }
}
