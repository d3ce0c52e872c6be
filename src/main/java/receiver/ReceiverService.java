/*
 * Binder interface with one call, send(Bundle), and a Stub whose asInterface returns a
 * same-process implementation directly or wraps a remote IBinder in Proxy. Proxy marshals each
 * call into a Parcel under the interface descriptor string and transacts code 1, then reads back
 * an int result.
 */
package receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverService extends IInterface{
    int send(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ReceiverService{

        private static class Proxy implements ReceiverService{
            /**
             * Null unless assigned; when set, it serves calls that the remote transaction did not
             * handle.
             */
            public static ReceiverService defaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int send(Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // The leading 1 or 0 lets the receiving side tell a null Bundle from a present
                    // one before reading it.
                    if(data != null){
                        _data.writeInt(1);
                        data.writeToParcel(_data,0);
                    }else{
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call; false means the remote side did
                    // not handle the code.
                    boolean _status = remote.transact(1,_data,_reply,0);
                    if(!_status && Stub.getDefaultImpl() != null){
                        _result = Stub.getDefaultImpl().send(data);
                    }else {
                        // Rethrows an exception recorded by the remote side before the int result
                        // is read.
                        _reply.readException();
                        _result = _reply.readInt();
                    }
                }finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }

        public static ReceiverService asInterface(IBinder obj){
            if(obj == null){
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            // queryLocalInterface finds an implementation in the same process, which is then used
            // without any parceling.
            if((iin != null) && (iin instanceof ReceiverService)){
                return ((ReceiverService) iin);
            }
            return new Proxy(obj);
        }

        public static ReceiverService getDefaultImpl(){
            return Proxy.defaultImpl;
        }
    }
}
