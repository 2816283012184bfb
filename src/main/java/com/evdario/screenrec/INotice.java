/*
 * Defines a one-method Binder interface for pushing an integer state to the notification service,
 * in the standard AIDL shape. Stub is the receiving side: it unpacks incoming transactions and
 * calls state. Proxy is the calling side: it packs the state into a Parcel and sends it over the
 * IBinder. asInterface chooses between them, returning the local Stub itself when caller and
 * service share a process.
 */
package com.evdario.screenrec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotice extends IInterface {
    void state(int state) throws RemoteException;

    abstract class Stub extends Binder implements INotice {
        private static final String DESCRIPTOR = "com.evdario.screenrec.INotice";
        /**
         * Transaction code that both Proxy and onTransact must use; it has to match on both ends
         * or calls fall through to Binder's default handling.
         */
        static final int TRANSACTION_state = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INotice asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder returns the attached Stub here, so calls become direct method
            // calls with no parcelling; only a remote binder gets wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof INotice) {
                return (INotice) iInterface;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_state:
                    // Rejects the call with a SecurityException unless the first token written by
                    // the caller equals DESCRIPTOR, matching the writeInterfaceToken in
                    // Proxy.state.
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    this.state(state);
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query so remote callers can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements INotice {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void state(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    this.mRemote.transact(TRANSACTION_state, _data, _reply, 0);
                    // Rethrows on the caller's side any exception that onTransact reported, after
                    // writeNoException or an error written by the framework.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
