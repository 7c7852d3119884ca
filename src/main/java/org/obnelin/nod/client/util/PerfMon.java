package org.obnelin.nod.client.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects timings in milliseconds per name: begin/end store the last duration, the accumulated
 * variants add every duration up, and addResult stores a value measured elsewhere.
 */
public class PerfMon {
    /**
     * Holds the start times of measurements that are still running. end removes the entry, so a
     * second end without a begin records nothing.
     */
    private final Map<String, Long> started = new HashMap<String, Long>();
    /**
     * A LinkedHashMap keeps toString in the order in which names first got a result.
     */
    private final Map<String, Long> results = new LinkedHashMap<String, Long>();

    public synchronized void clear() {
        started.clear();
        results.clear();
    }

    public synchronized void begin(String name) {
        // Calling begin again before end restarts the measurement.
        started.put(name, System.currentTimeMillis());
    }

    public synchronized void end(String name) {
        Long start = started.remove(name);
        if (start != null) {
            results.put(name, System.currentTimeMillis() - start);
        }
    }

    /**
     * Starts the same way as begin; only the end call decides whether durations add up.
     */
    public void beginAccumulated(String name) {
        begin(name);
    }

    public synchronized void endAccumulated(String name) {
        Long start = started.remove(name);
        if (start != null) {
            Long sum = results.get(name);
            // For example, runs of 30 ms and 45 ms leave 75.
            results.put(name, (sum == null ? 0 : sum) + System.currentTimeMillis() - start);
        }
    }

    /**
     * Overwrites any sum accumulated for the same name.
     */
    public synchronized void addResult(String name, long millis) {
        results.put(name, millis);
    }

    @Override
    public synchronized String toString() {
        return results.toString();
    }
}
