/*
 * Supplies a Logger2 on demand.
 */
package app.log;

public interface LogProvider {
    Logger2 getLog();
}
