/*
 * Adapts the repository interface to Wrapper's native methods: the logger is wrapped as a
 * LoggerCallback, the timeout is narrowed to whole seconds, and each int status is turned into an
 * Error through Error.fromValue. Each call forwards straight to the one Wrapper instance created
 * here.
 */
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.Driver;
import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalActivationResult;
import fr.garvivia.driver.logger.Logger;

import java.time.Duration;

class WrapperRepositoryImpl implements WrapperRepository {

    private final Wrapper wrapper;

    public WrapperRepositoryImpl() {
        // First use of Wrapper runs its static initializer, which loads both native libraries; a
        // load failure surfaces here as a class initialisation error instead of a returned value.
        this.wrapper = new Wrapper();
    }

    @Override
    public int getApiVersion() {
        return wrapper.getApiVersion();
    }

    @Override
    public long create(Logger logger, Driver driver) {
        // The native signature takes a LogCallback, so the Logger is wrapped; the driver object is
        // passed through as is.
        return wrapper.create(new LoggerCallback(logger), driver);
    }

    @Override
    public fr.garvivia.driver.Error destroy(long driverHandle) {
        var r = wrapper.destroy(driverHandle);
        return fr.garvivia.driver.Error.fromValue(r);
    }

    @Override
    public fr.garvivia.driver.Error openConnection(long driverHandle,
                                                    EcrConfiguration ecrConfig,
                                                    PoiConfiguration poiConfig) {
        var r = wrapper.openConnection(driverHandle, ecrConfig, poiConfig);

        return fr.garvivia.driver.Error.fromValue(r);
    }

    @Override
    public fr.garvivia.driver.Error closeConnection(long driverHandle) {

        var r = wrapper.closeConnection(driverHandle);

        return fr.garvivia.driver.Error.fromValue(r);
    }

    @Override
    public NativeResult<TerminalActivationResult> activateTerminal(long driverHandle, Duration timeout) {

        // Fractions of a second are dropped, so a 2.5 s timeout is passed as 2.
        return wrapper.activateTerminal(driverHandle, (int) timeout.getSeconds());
    }
}
