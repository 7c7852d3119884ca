/*
 * Level state of one logger, with a link to its parent.
 */
package app.log;

public interface LogContext {
    int pickLevel(int a, int b);
    boolean isLoggable(LogRecord record, int callDepth);
    int pickPriority(int a, int b);
    boolean isEnabledAt(int level);
    int getLevel();
    LevelRange getRange();
    /**
     * The name is the current level formatted through the range and not expanded, since bit 2 is
     * passed.
     */
    default String getName() { return LevelRange.Defaults.formatLevel(getRange(), getLevel(), false, 2, null); }
    LogContext getParent();
}
