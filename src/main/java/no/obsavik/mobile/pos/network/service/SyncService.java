package no.obsavik.mobile.pos.network.service;

public interface SyncService {
}
