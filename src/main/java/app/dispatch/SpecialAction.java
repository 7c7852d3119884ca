/*
 * Combines an action type with level overrides in one interface, adding no members.
 */
package app.dispatch;

import io.renbeza.client.Action;

import app.log.LevelOverrides;

public interface SpecialAction<R> extends Action<R>, LevelOverrides {}
