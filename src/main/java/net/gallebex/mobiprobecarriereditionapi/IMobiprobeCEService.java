package net.gallebex.mobiprobecarriereditionapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of MainService, written out in Java in the form the aidl tool gives:
 * listenValue(key, callback) calls the callback each time that measurement value changes.
 */
public interface IMobiprobeCEService extends IInterface {

    void listenValue(String key, ICallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IMobiprobeCEService {
        private static final String DESCRIPTOR = "net.gallebex.mobiprobecarriereditionapi.IMobiprobeCEService";
        static final int TRANSACTION_listenValue = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMobiprobeCEService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMobiprobeCEService) {
                return (IMobiprobeCEService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_listenValue) {
                data.enforceInterface(DESCRIPTOR);
                listenValue(data.readString(), ICallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMobiprobeCEService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void listenValue(String key, ICallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(TRANSACTION_listenValue, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
