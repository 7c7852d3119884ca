package com.solralio.vim.api.listeners;

/**
 * The generic result listener. Marker interface shared by the result listeners.
 */
public interface ResultListener {
}
