package io.renbeza.client.meta;

import java.util.Set;

/**
 * The interval and the groups of the stats to gather, and optionally their timeout.
 */
public class StatsOptions {

    private final int interval;
    private final Set<Integer> groups;
    private final Long timeout;

    public StatsOptions(int interval, Set<Integer> groups) {
        this(interval, groups, null);
    }

    public StatsOptions(int interval, Set<Integer> groups, Long timeout) {
        this.interval = interval;
        this.groups = groups;
        this.timeout = timeout;
    }

    public int getInterval() {
        return interval;
    }

    public Set<Integer> getGroups() {
        return groups;
    }

    public Long getTimeout() {
        return timeout;
    }
}
