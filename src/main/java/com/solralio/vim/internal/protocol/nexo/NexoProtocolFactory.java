package com.solralio.vim.internal.protocol.nexo;

import com.solralio.vim.internal.mapping.NexoRequestHolder;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.SessionFactory;

/**
 * An implementation of the {@link SessionFactory} for creating
 * {@link NexoRequestHolder} instances.
 */
public final class NexoProtocolFactory implements SessionFactory {
    /**
     * Each call returns a new holder, so sessions never share dialogue state.
     */
    @Override
    public final DialogueSession create() {
        return new NexoRequestHolder();
    }
}
