/*
 * Hands out one cached logger, built by the subclass's createLog and built again whenever nothing
 * is cached or the cached logger's scope reports disposed.
 */
package app.log;

public abstract class CachingLogProvider implements LogProvider {
    private volatile Logger2 cached;


    @Override
    public Logger2 getLog() {
        // Reading the volatile field once keeps the check and the return on the same reference.
        Logger2 logger = cached;
        if(logger == null || logger.getScope().getDisposed()) {
            logger = createLog();
            cached = logger;
        }
        return logger;
    }

    public abstract Logger2 createLog();

    public String toString() {
        Logger2 l = cached;
        String result = (l != null) ? l.toString() : null;
        return result != null ? result : "";
    }

}
