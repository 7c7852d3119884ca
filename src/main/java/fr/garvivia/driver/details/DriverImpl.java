/*
 * Wraps a native driver context behind the Driver interface. The constructor first checks that the
 * native API major version matches the one read from the build properties, then has the repository
 * create a native context, whose handle is kept in contextPointer. Each operation passes that
 * handle to the repository, logs the returned Error at debug level and turns any non-NONE value
 * into a typed exception through ExceptionFactory. close and finalize release the handle, and the
 * swap to zero lets that happen only once.
 */
package fr.garvivia.driver.details;

import fr.garvivia.driver.Driver;
import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.Error;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalActivationResult;
import fr.garvivia.driver.details.reader.VersionReader;
import fr.garvivia.driver.exceptions.DriverGenericException;
import fr.garvivia.driver.logger.LogLevel;
import fr.garvivia.driver.logger.Logger;
import fr.garvivia.driver.wrapper.NativeResult;
import fr.garvivia.driver.wrapper.WrapperRepository;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementation of SDK driver implementation.
 */
public class DriverImpl implements Driver {

    /**
     * Respresents the pointer to context in native lib.
     */
    private final AtomicLong contextPointer = new AtomicLong(0);

    private final WrapperRepository wrapperRepository;

    private final Logger logger;

    /**
     * Creates instance of SDK driver implementation.
     */
    public DriverImpl(WrapperRepository wrapperRepository, Logger logger) {
        this.wrapperRepository = wrapperRepository;
        this.logger = logger;
        // The version check runs before create, so a mismatched native library never gets a
        // context allocated.
        checkVersions();
        contextPointer.set(wrapperRepository.create(logger, this));
    }

    @Override
    public void openConnection(EcrConfiguration configuration, PoiConfiguration poiConfiguration) throws DriverGenericException {
        Error result = wrapperRepository.openConnection(contextPointer.get(), configuration, poiConfiguration);
        throwOnResultError(result);
    }

    @Override
    public TerminalActivationResult activateTerminal(Duration timeout) throws DriverGenericException {
        // A negative duration is rejected before reaching native code; a zero duration passes
        // through.
        if (timeout.isNegative()) {
            throw new IllegalStateException("timeout value (" + timeout.getSeconds() + ") cannot be negative");
        }
        NativeResult<TerminalActivationResult> result = wrapperRepository.activateTerminal(contextPointer.get(), timeout);
        // The value is returned only when the error is NONE; any other error throws first.
        throwOnResultError(result.getError());
        return result.getValue();
    }

    @Override
    public void close() {
        // getAndSet(0) makes close idempotent: a second call, such as the one from finalize, reads
        // 0 and returns.
        long pointer = contextPointer.getAndSet(0);
        if (pointer == 0) {
            return;
        }
        // Failures are swallowed so that destroy still runs after a failed closeConnection.
        try {
            wrapperRepository.closeConnection(pointer);
        } catch (Exception ignored) {
        }
        try {
            wrapperRepository.destroy(pointer);
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() {
        close();
    }

    private void checkVersions() {
        int apiVersion = wrapperRepository.getApiVersion();
        int expectedVersion = VersionReader.getApiVersion();
        if (expectedVersion != apiVersion) {
            throw new IllegalStateException("Driver api version is " + apiVersion +
                " and should be " + expectedVersion);
        }
    }

    private void throwOnResultError(Error result) throws DriverGenericException {
        logger.log(LogLevel.DEBUG, "Result of native function: " + result.name());
        ExceptionFactory.throwIfError(result);
    }
}
