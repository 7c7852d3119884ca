/*
 * Describes a span of levels from getMin to getMax and turns a level into text.
 */
package app.log;

public interface LevelRange {
    default int getDefaultLevel() { return Integer.MIN_VALUE; }
    String formatLevel(int level, boolean isExpanded);
    int getMin();
    int getMax();
    final class Defaults {

        /**
         * A non-null o throws; when bit 2 of r is set, expanded is forced to false, so r=2 always
         * gives the short form.
         */
        public static String formatLevel(LevelRange l, int level, boolean expanded, int r, Object o) {
            if (o != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: name");
            } else {
                if (!((r & 2) == 0)) {
                    expanded = false;
                }
                return l.formatLevel(level, expanded);
            }
        }
    }
}
