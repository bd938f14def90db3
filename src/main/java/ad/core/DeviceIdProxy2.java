/*
 * Wraps a binder to a remote device-id service and calls it directly: getDeviceId writes that
 * service's interface token, sends transaction code 1, rethrows any remote exception from the
 * reply, then reads one string, returning null if any step throws.
 */
package ad.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class DeviceIdProxy2 implements IInterface {
    private IBinder remote;
    public DeviceIdProxy2(IBinder binder){
        remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getDeviceId(){
        String deviceId = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            remote.transact(1, data, reply, 0);
            reply.readException();
            deviceId = reply.readString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Both parcels come from the shared pool and are recycled on every path, including
            // failures.
            reply.recycle();
            data.recycle();
        }
        return deviceId;
    }
}
