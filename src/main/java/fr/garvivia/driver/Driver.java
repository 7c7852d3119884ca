package fr.garvivia.driver;

import fr.garvivia.driver.details.DriverImpl;
import fr.garvivia.driver.exceptions.DriverGenericException;
import fr.garvivia.driver.logger.Logger;
import fr.garvivia.driver.wrapper.WrapperRepository;

import java.io.Closeable;
import java.time.Duration;

/**
 * Interface for driver implementation.
 */
public interface Driver extends Closeable {

    /**
     * Creates instance of SDK driver implementation.
     * @param logger A driver's logger implementation.
     * @return SDK driver implementation.
     */
    static Driver createInstance(Logger logger) {
        // The repository is created before the driver so the driver never builds its own; the
        // DriverImpl constructor may throw IllegalStateException on an API version mismatch.
        WrapperRepository repository = WrapperRepository.createInstance();
        // The logger is handed to the native context as well, so it must be usable from the moment
        // the driver is constructed.
        return new DriverImpl(repository, logger);
    }

    /**
     * Start connection with a payment terminal.
     * @param configuration The ECR configuration.
     * @param poiConfiguration The POI configuration.
     * @throws DriverGenericException If the connection cannot be established.
     */
    void openConnection(EcrConfiguration configuration, PoiConfiguration poiConfiguration) throws DriverGenericException;

    /**
     * Activate payment terminal.
     * @param timeout The maximum duration to wait for a response.
     * @return The activation result.
     * @throws DriverGenericException If something went wrong when doing communication with the payment terminal.
     */
    TerminalActivationResult activateTerminal(Duration timeout) throws DriverGenericException;
}
