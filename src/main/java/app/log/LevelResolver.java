/*
 * Reads the level override of any object that implements LevelOverrides.
 */
package app.log;

public final class LevelResolver {

    /**
     * Returns the override when it is set, else def; for example, a plain String with def 4 gives
     * 4.
     */
    public static int levelOrDefault(Object $this$levelOrDefault, int def) {
        LevelOverrides it = ($this$levelOrDefault instanceof LevelOverrides) ? ((LevelOverrides) $this$levelOrDefault) : null;
        Integer result = (it != null) ? it.getLevelOverride() : null;
        return result != null ? result : def;
    }

}
