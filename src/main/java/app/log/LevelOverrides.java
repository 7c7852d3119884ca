/*
 * Optional level and priority overrides; both default to null, meaning no override is set.
 */
package app.log;

public interface LevelOverrides {
    default Integer getLevelOverride() { return null; }
    default Integer getPriorityOverride() { return null; }
}
