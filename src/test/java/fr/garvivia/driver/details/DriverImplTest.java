package fr.garvivia.driver.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import fr.garvivia.driver.Driver;
import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.Error;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalActivationResult;
import fr.garvivia.driver.details.reader.VersionReader;
import fr.garvivia.driver.exceptions.DriverGenericException;
import fr.garvivia.driver.exceptions.InternalException;
import fr.garvivia.driver.exceptions.PoiIsBusyException;
import fr.garvivia.driver.exceptions.TransportConnectFailureException;
import fr.garvivia.driver.logger.Logger;
import fr.garvivia.driver.wrapper.NativeResult;
import fr.garvivia.driver.wrapper.WrapperRepository;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The native library is a host that isn't here: the driver runs against a repository that plays
 * the native side and records the calls that reach it.
 */
public class DriverImplTest {

    /**
     * Stands in for the native library and records every call in order, with its handle.
     */
    private static class NativeSide implements WrapperRepository {
        final List<String> calls = new ArrayList<>();
        /**
         * Defaults to the version the driver expects, so construction succeeds.
         */
        int apiVersion = VersionReader.getApiVersion();
        Error openResult = Error.NONE;
        NativeResult<TerminalActivationResult> activation;

        public int getApiVersion() { return apiVersion; }
        /**
         * A fixed handle of 7 shows that every later call receives the handle create returned.
         */
        public long create(Logger logger, Driver driver) { calls.add("create"); return 7; }
        public Error destroy(long handle) { calls.add("destroy " + handle); return Error.NONE; }
        public Error openConnection(long handle, EcrConfiguration ecr, PoiConfiguration poi) {
            calls.add("open " + handle); return openResult;
        }
        public Error closeConnection(long handle) { calls.add("close " + handle); return Error.NONE; }
        public NativeResult<TerminalActivationResult> activateTerminal(long handle, Duration timeout) {
            // The timeout is recorded in whole seconds.
            calls.add("activate " + handle + " " + timeout.getSeconds()); return activation;
        }
    }

    private static final Logger LOGGER = (level, message) -> { };

    @Test
    public void opensActivatesAndClosesThroughTheWrapper() throws DriverGenericException {
        NativeSide side = new NativeSide();
        TerminalActivationResult activated = new TerminalActivationResult();
        side.activation = new NativeResult<>(Error.NONE, activated);
        DriverImpl driver = new DriverImpl(side, LOGGER);

        // The null configurations are passed through to the native side as they are.
        driver.openConnection(null, null);
        assertSame(activated, driver.activateTerminal(Duration.ofSeconds(30)));
        driver.close();
        // The second close must not reach the native side again. The expected list holds a single
        // close and destroy.
        driver.close();

        // Closing first closes the connection and then destroys the native context.
        assertEquals(List.of("create", "open 7", "activate 7 30", "close 7", "destroy 7"), side.calls);
    }

    @Test
    public void nativeErrorsBecomeTheirExceptions() {
        NativeSide side = new NativeSide();
        side.openResult = Error.TRANSPORT_CONNECT_FAILURE;
        side.activation = new NativeResult<>(Error.POI_IS_BUSY, null);
        DriverImpl driver = new DriverImpl(side, LOGGER);

        assertThrows(TransportConnectFailureException.class, () -> driver.openConnection(null, null));
        assertThrows(PoiIsBusyException.class, () -> driver.activateTerminal(Duration.ZERO));
        // A negative timeout gives IllegalStateException, not a driver exception.
        assertThrows(IllegalStateException.class, () -> driver.activateTerminal(Duration.ofSeconds(-1)));
    }

    @Test
    public void apiVersionMismatchCreatesNoNativeContext() {
        NativeSide side = new NativeSide();
        // Any mismatch, even one above, is refused.
        side.apiVersion = VersionReader.getApiVersion() + 1;

        assertThrows(IllegalStateException.class, () -> new DriverImpl(side, LOGGER));
        // The version is checked before create, so nothing is left to destroy.
        assertEquals(List.of(), side.calls);
    }

    @Test
    public void exceptionFactoryMapsEveryErrorButNone() throws DriverGenericException {
        ExceptionFactory.throwIfError(Error.NONE);
        // A null error counts as an internal error.
        assertThrows(InternalException.class, () -> ExceptionFactory.throwIfError(null));
        assertThrows(InternalException.class, () -> ExceptionFactory.throwIfError(Error.INTERNAL));
        for (Error error : Error.values()) {
            if (error != Error.NONE) {
                assertThrows(DriverGenericException.class, () -> ExceptionFactory.throwIfError(error));
            }
        }
        // fromValue rejects a code that no Error has.
        assertThrows(IllegalArgumentException.class, () -> Error.fromValue(0x2));
        // Pins the API version. Any change must be matched by the native side.
        assertEquals(21, VersionReader.getApiVersion());
    }
}
