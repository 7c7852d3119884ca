package no.obsavik.mobile.pos.bus.events;

import lombok.Data;

@Data
public class DataSyncProgressEvent {
}
