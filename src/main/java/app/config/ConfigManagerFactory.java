package app.config;

import app.dispatch.RequestTable;

import io.renbeza.client.Action;
import io.renbeza.client.config.ConfigAction;
import io.renbeza.client.config.ConfigManager;

import org.jetbrains.annotations.NotNull;

/**
 * Builds config managers over a filtered view of the shared request table, so only config actions
 * are routed.
 */
public final class ConfigManagerFactory {

    /**
     * Create [ConfigManager].
     */
    public static final ConfigManager create(final @NotNull RequestTable<Action<?>> table) {
        // Only ConfigAction entries are visible, under the "cfg" tag, with no further filter.
        return new ConfigActionManager((RequestTable) table.filtered(ConfigAction.class, "cfg", null));
    }
    
}
