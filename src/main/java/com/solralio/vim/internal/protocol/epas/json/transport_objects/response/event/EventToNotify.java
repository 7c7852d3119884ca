/*
 * Kinds of event that an EventNotification can report in its EventToNotify field; the enum has
 * only these constants.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.event;

public enum EventToNotify {
    BeginMaintenance,
    EndMaintenance,
    Shutdown,
    Initialised,
    OutOfOrder,
    Completed,
    Abort,
    SecurityAlarm,
    StopAssistance,
    CardInserted,
    CardRemoved,
    Reject,
    BarcodeScanned,
    BeginSleep,
    EndSleep,
    SaleWakeUp
}
