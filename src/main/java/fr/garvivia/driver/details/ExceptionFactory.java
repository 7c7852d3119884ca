package fr.garvivia.driver.details;

import fr.garvivia.driver.Error;
import fr.garvivia.driver.exceptions.DriverGenericException;
import fr.garvivia.driver.exceptions.DriverNotOpenException;
import fr.garvivia.driver.exceptions.InternalException;
import fr.garvivia.driver.exceptions.InvalidCallException;
import fr.garvivia.driver.exceptions.MessageFormatException;
import fr.garvivia.driver.exceptions.NotImplementedDriverException;
import fr.garvivia.driver.exceptions.ParamIsNullException;
import fr.garvivia.driver.exceptions.PoiIsBusyException;
import fr.garvivia.driver.exceptions.TransportConnectFailureException;
import fr.garvivia.driver.exceptions.TransportConnectionBrokenException;
import fr.garvivia.driver.exceptions.TransportDisconnectFailureException;
import fr.garvivia.driver.exceptions.TransportReceiveMalformedDataException;
import fr.garvivia.driver.exceptions.TransportReceiveTimeoutException;

/**
 * Utility class used by SDK when an error needs to be converted in an exception.
 */
class ExceptionFactory {

    /**
     * Throw a {@link DriverGenericException} or subclass whenever the given error is not {@link Error#NONE}.
     * Throws an {@link InternalException} when null parameter is given.
     * @param error An error to check
     * @throws DriverGenericException When the given error is not {@link Error#NONE}.
     */
    public static void throwIfError(Error error) throws DriverGenericException {
        // A null result is reported as INTERNAL so callers always get a checked
        // DriverGenericException.
        if (error == null) {
            throw new InternalException("The given error is null");
        }
        switch (error) {
            // NONE is the only value that returns normally.
            case NONE:
                return;
            case PARAM_IS_NULL:
                throw new ParamIsNullException();
            case NOT_IMPLEMENTED:
                throw new NotImplementedDriverException();
            case TRANSPORT_CONNECT_FAILURE:
                throw new TransportConnectFailureException();
            case TRANSPORT_DISCONNECT_FAILURE:
                throw new TransportDisconnectFailureException();
            case TRANSPORT_CONNECTION_BROKEN:
                throw new TransportConnectionBrokenException();
            case TRANSPORT_RECEIVE_TIMEOUT:
                throw new TransportReceiveTimeoutException();
            case TRANSPORT_RECEIVE_MALFORMED_DATA:
                throw new TransportReceiveMalformedDataException();
            case POI_IS_BUSY:
                throw new PoiIsBusyException();
            case DRIVER_NOT_OPEN:
                throw new DriverNotOpenException();
            case MESSAGE_FORMAT:
                throw new MessageFormatException();
            case INVALID_CALL:
                throw new InvalidCallException();
            // INTERNAL itself lands here, as would any variant added to Error without a matching
            // case; adding a code needs a new case and exception class.
            default:
                throw new InternalException("Unsupported error type: [" + error + "]");
        }
    }
}
