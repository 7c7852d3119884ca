/*
 * The two kinds of card event a CardEvent can carry.
 */
package com.solralio.vim.api.events;

public enum CardEventType {
    CardInserted,
    CardRemoved
}
