/*
 * Supplies a fresh dialogue session whenever the registry has none for a key.
 */
package com.solralio.vim.internal.protocol;

public interface SessionFactory<T extends DialogueSession> {
    T create();
}
