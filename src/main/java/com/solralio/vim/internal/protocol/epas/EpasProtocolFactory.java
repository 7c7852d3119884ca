/*
 * Supplies the EPAS protocol's session object: each create call returns a new EpasRequestHolder as
 * the DialogueSession.
 */
package com.solralio.vim.internal.protocol.epas;

import com.solralio.vim.internal.mapping.EpasRequestHolder;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.SessionFactory;

/**
 * EPAS protocol specific instance factory.
 */
public final class EpasProtocolFactory implements SessionFactory {
    @Override
    public DialogueSession create() {
        return new EpasRequestHolder();
    }
}
