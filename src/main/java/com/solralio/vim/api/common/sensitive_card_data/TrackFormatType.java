/*
 * Track formats a TrackData can name through its trackFormat field.
 */
package com.solralio.vim.api.common.sensitive_card_data;

public enum TrackFormatType {
    ISO, JIS_I, JIS_II, AAMVA, CMC_7, E_13B
}
