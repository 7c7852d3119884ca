/*
 * The maintenance states a MaintenanceEvent can carry as its type.
 */
package com.solralio.vim.api.events;

public enum MaintenanceEventType {
    BeginMaintenance,
    EndMaintenance,
    Shutdown,
    Initialised,
    OutOfOrder,
    SecurityAlarm,
    SaleWakeUp
}
