/*
 * Binder interface through which a scale service pushes weight readings to a client. Stub decodes
 * incoming calls and dispatches them to notifyWeight or notifyLiveWeight. Proxy marshals the same
 * calls for a remote binder, and asInterface chooses between the local object and a new Proxy.
 * Both calls are sent one-way, so no reply is written and the sender does not wait for the
 * receiver.
 */
package no.obsavik.mobile.pos.hardware.scale;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceManagerScaleCallback extends IInterface {

    abstract class Stub extends Binder implements IDeviceManagerScaleCallback {

        private static final String DESCRIPTOR = "no.obsavik.mobile.pos.hardware.scale.IDeviceManagerScaleCallback";

        /**
         * This method attaches the interface object (this) to the binder.
         * This should always be done when implementing the
         * AIDL interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * If the binder lives in the same process, it returns the actual object.
         * Otherwise, it wraps the binder in a proxy.
         */
        public static IDeviceManagerScaleCallback asInterface(IBinder obj) {
            // A null binder gives a null callback instead of a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip parcelling entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDeviceManagerScaleCallback))) {
                return ((IDeviceManagerScaleCallback) iin);
            }
            return new IDeviceManagerScaleCallback.Stub.Proxy(obj);
        }

        /**
         * Returns the fallback that Proxy uses when transact reports failure; it is null unless
         * Proxy.sDefaultImpl has been assigned.
         */
        public static IDeviceManagerScaleCallback getDefaultImpl() {
            return IDeviceManagerScaleCallback.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_notifyWeight: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the handle, timestamp, zero-point status and weight in the order
                    // Proxy.notifyWeight writes them. Nothing goes into reply because the call is
                    // one-way.
                    this.notifyWeight(data.readInt(), data.readLong(), data.readInt(), data.readLong());
                    return true;
                }
                case TRANSACTION_notifyLiveWeight: {
                    data.enforceInterface(DESCRIPTOR);
                    // The live weight is read as an int, while notifyWeight carries its weight as
                    // a long, so the two layouts differ.
                    this.notifyLiveWeight(data.readInt(), data.readLong(), data.readInt());
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Sending-side implementation that turns each call into a parcel and transacts it on the
         * wrapped binder.
         */
        private static class Proxy implements IDeviceManagerScaleCallback {
            public static IDeviceManagerScaleCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyWeight(int deviceHandle, long timestampInMillis, int zeroPointStatus, long weightInGrams) throws RemoteException {
                // The parcel comes from a pool and is recycled in finally, so it is returned even
                // if transact throws.
                android.os.Parcel _data = Parcel.obtain();
                try {
                    // The token is what enforceInterface in onTransact checks on the receiving
                    // end.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceHandle);
                    _data.writeLong(timestampInMillis);
                    _data.writeInt(zeroPointStatus);
                    _data.writeLong(weightInGrams);
                    // FLAG_ONEWAY with a null reply returns once the call is queued. If transact
                    // returns false and a default implementation is set, the call is repeated on
                    // that object instead.
                    boolean _status = mRemote.transact(IDeviceManagerScaleCallback.Stub.TRANSACTION_notifyWeight, _data, null, IBinder.FLAG_ONEWAY);
                    if ((!_status && getDefaultImpl() != null)) {
                        getDefaultImpl().notifyWeight(deviceHandle, timestampInMillis, zeroPointStatus, weightInGrams);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyLiveWeight(int deviceHandle, long timestampInMillis, int weightInGrams) throws RemoteException {
                android.os.Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceHandle);
                    _data.writeLong(timestampInMillis);
                    _data.writeInt(weightInGrams);
                    boolean _status = mRemote.transact(IDeviceManagerScaleCallback.Stub.TRANSACTION_notifyLiveWeight, _data, null, IBinder.FLAG_ONEWAY);
                    if ((!_status && getDefaultImpl() != null)) {
                        getDefaultImpl().notifyLiveWeight(deviceHandle, timestampInMillis, weightInGrams);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * These numbers must match between sender and receiver; notifyWeight is
         * FIRST_CALL_TRANSACTION + 0 and notifyLiveWeight + 1.
         */
        static final int TRANSACTION_notifyWeight = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_notifyLiveWeight = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    void notifyWeight(int deviceHandle, long timestampInMillis, int zeroPointStatus, long weightInGrams) throws RemoteException;

    void notifyLiveWeight(int deviceHandle, long timestampInMillis, int weightInGrams) throws RemoteException;
}
