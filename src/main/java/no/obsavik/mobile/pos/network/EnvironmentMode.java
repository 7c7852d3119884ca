/*
 * Two run modes; in onboarding, TEST turns on full HTTP body logging, as debug builds do.
 */
package no.obsavik.mobile.pos.network;

public enum EnvironmentMode
{
    TEST,
    PRODUCTION
}
