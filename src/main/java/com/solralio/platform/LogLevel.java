package com.solralio.platform;

/**
 * Log levels of the platform logger, from most to least verbose.
 */
public enum LogLevel {
    LOG_TRACE,
    LOG_DEBUG,
    LOG_INFO,
    LOG_WARN,
    LOG_ERROR
}
