/*
 * Client-side Binder proxy that asks a remote service for a device identifier string in one
 * blocking transaction, returning null whenever the call fails.
 */
package ad.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class DidServiceProxy implements IInterface {

    private IBinder remote;

    public DidServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getDid() {
        String did = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token has to match the descriptor the service checks, and flag 0 makes transact
            // wait for the reply.
            data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            // transaction code 3 returns the identifier string
            remote.transact(3, data, reply, 0);
            // readException rethrows any exception the service reported, so the catch below leaves
            // did as null.
            reply.readException();
            did = reply.readString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Both parcels are recycled after the try, whether the call succeeded or failed.
        data.recycle();
        reply.recycle();

        return did;
    }
}
