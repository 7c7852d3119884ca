package com.solralio.vim.internal.ids;

/**
 * Each kind numbers its messages from its own counter.
 */
public enum SequenceKind {
    SERVICE_ID,
    DEVICE_ID,
    KIND_TWO,
    KIND_THREE
}
