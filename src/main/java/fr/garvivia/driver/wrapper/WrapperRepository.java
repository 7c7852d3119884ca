/*
 * Java-facing contract over the native driver calls, where create returns a long handle that the
 * other methods take. createInstance returns the only implementation shown, whose construction
 * loads the native libraries. Status codes come back as Error values, and activation returns both
 * status and value.
 */
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.Driver;
import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalActivationResult;
import fr.garvivia.driver.logger.Logger;

import java.time.Duration;

public interface WrapperRepository {

    static WrapperRepository createInstance() {
        return new WrapperRepositoryImpl();
    }

    int getApiVersion();

    long create(Logger logger, Driver driver);

    fr.garvivia.driver.Error destroy(long driverHandle);

    fr.garvivia.driver.Error openConnection(long driverHandle,
                                             EcrConfiguration ecrConfig,
                                             PoiConfiguration poiConfig);

    fr.garvivia.driver.Error closeConnection(long driverHandle);

    NativeResult<TerminalActivationResult> activateTerminal(long driverHandle, Duration timeout);
}
