/*
 * Checks whether a message's protocol tag is at or above a given version.
 */
package a.a.a.a.connection;

import app.ipc.dispatch.IpcMessage;
import app.ipc.dispatch.ProtocolVersion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Protocol compatibility checks.
 */
public final class VersionChecks {

	public static final boolean isAtLeastVersion(final @Nullable IpcMessage state, final @NotNull ProtocolVersion version) {
		// A null message counts as not compatible, and an equal tag passes.
		return state != null && state.getTag().compareTo(version) >= 0;
	}

}
