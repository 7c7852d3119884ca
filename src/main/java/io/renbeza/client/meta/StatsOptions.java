package io.renbeza.client.meta;

/**
 * Has no members, so an instance carries no state.
 */
public class StatsOptions {
}
