/*
 * Client-side proxy that asks a remote binder for an identifier string by sending one raw
 * transaction tagged with an interface descriptor.
 */
package ad.core;

import android.os.IBinder;
import android.os.Parcel;

public class MsaIdBinder implements IdentityService {
    private IBinder remote;

    public MsaIdBinder(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String getIdentifier() {
        // Sends transaction 3 and reads the reply string; any exception or remote error leaves the
        // result null, and both parcels are recycled in every case.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
            remote.transact(3, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable ignored) {
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
