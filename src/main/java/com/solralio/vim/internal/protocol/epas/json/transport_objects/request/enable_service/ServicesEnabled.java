/*
 * Services an EnableServiceRequest can list in its ServicesEnabled array.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service;

public enum ServicesEnabled {
    CardAcquisition,
    Payment,
    Loyalty
}
