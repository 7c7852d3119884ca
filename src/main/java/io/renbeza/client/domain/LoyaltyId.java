package io.renbeza.client.domain;

/**
 * A loyalty identifier.
 */
public interface LoyaltyId {
}
