/*
 * Binder interface for a scale device service, seen from the receiving side. Stub.onTransact picks
 * a case by transaction code, checks the interface token, reads the arguments in order, calls the
 * matching abstract method, and writes a no-exception marker and then the result into the reply.
 * open receives a callback binder, wrapped as IDeviceManagerScaleCallback, through which the
 * implementation can push weight readings back. Most other methods take an int handle and return
 * an int.
 */
package no.obsavik.mobile.pos.hardware.scale;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IDeviceManagerScale extends IInterface {

    /**
     * Concrete services extend this class and implement the interface methods; the Binder
     * framework calls onTransact for each incoming call.
     */
    abstract class Stub extends Binder implements IDeviceManagerScale {

        /**
         * Callers write this string as the interface token and enforceInterface checks it, so it
         * must be identical on both sides.
         */
        private static final String DESCRIPTOR = "no.obsavik.mobile.pos.hardware.scale.IDeviceManagerScale";

        /**
         * This method attaches the interface object (this) to the binder.
         * This should always be done when implementing the
         * AIDL interface.
         */
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it
            // directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads arguments in the exact order the caller wrote them; changing the
            // order of reads breaks the wire format.
            switch (code) {
                // Descriptor queries are answered without an interface-token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_READ_WEIGHT: {
                    data.enforceInterface(DESCRIPTOR);
                    // The READ_WEIGHT code dispatches to open. The callback binder is converted
                    // with asInterface, so a null binder reaches open as a null callback.
                    int _result = this.open(IDeviceManagerScaleCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_CLOSE_READ_SCALE: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.close(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_SET_PROPERTY: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first int is passed as propertyId. The map is rebuilt with this class's
                    // loader so that its values can be unparcelled.
                    int _result = this.setProperty(data.readInt(), data.readHashMap(this.getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_GET_PROPERTY: {
                    data.enforceInterface(DESCRIPTOR);
                    Map _result = this.getProperty(data.readInt());
                    reply.writeNoException();
                    // The whole returned map is written back with writeMap.
                    reply.writeMap(_result);
                    return true;
                }
                case TRANSACTION_LIVE_WEIGHT: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, so any nonzero value means enabled.
                    int _result = this.liveWeight(data.readInt(), (0 != data.readInt()));
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_READ_WEIGHT_WITH_TIMEOUT: {
                    data.enforceInterface(DESCRIPTOR);
                    // The handle comes first and the timeout second, in the order the caller wrote
                    // them.
                    int _result = this.readWeight(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_ZERO_SCALE: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.zeroScale(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_GET_STATUS: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_COMMAND: {
                    data.enforceInterface(DESCRIPTOR);
                    // The incoming messages arrive as a string list, and the returned list goes
                    // back the same way.
                    List<String> _result = this.command(data.readInt(), data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's own handling, which covers its built-in
                    // system codes.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, for example TRANSACTION_COMMAND is
         * FIRST_CALL_TRANSACTION + 8. The sending side must use the same numbers, so inserting or
         * reordering entries breaks compatibility.
         */
        static final int TRANSACTION_READ_WEIGHT = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_CLOSE_READ_SCALE = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_SET_PROPERTY = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_GET_PROPERTY = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_LIVE_WEIGHT = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_READ_WEIGHT_WITH_TIMEOUT = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_ZERO_SCALE = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_GET_STATUS = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_COMMAND = (IBinder.FIRST_CALL_TRANSACTION + 8);
    }

    /**
     * The callback passed here is how the service reaches notifyWeight and notifyLiveWeight on the
     * client.
     */
    int open(no.obsavik.mobile.pos.hardware.scale.IDeviceManagerScaleCallback callback) throws RemoteException;

    int close(int deviceHandle) throws RemoteException;

    /**
     * Takes a property id, not a device handle, together with a map of values.
     */
    int setProperty(int propertyId, Map properties) throws RemoteException;

    Map getProperty(int deviceHandle) throws RemoteException;

    int liveWeight(int deviceHandle, boolean enable) throws RemoteException;

    int readWeight(int deviceHandle, int timeout) throws RemoteException;

    int zeroScale(int deviceHandle) throws RemoteException;

    int getStatus(int deviceHandle) throws RemoteException;

    List<String> command(int deviceHandle, List<String> messages) throws RemoteException;
}
