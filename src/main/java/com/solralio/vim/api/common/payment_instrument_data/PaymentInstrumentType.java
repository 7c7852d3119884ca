/*
 * Lists the kinds of payment instrument that PaymentInstrumentData reports.
 */
package com.solralio.vim.api.common.payment_instrument_data;

/**
 * Supported Payment Instrument.
 */
public enum PaymentInstrumentType {
    Card,
    Cash,
    AlternativePayment,
}
