/*
 * Client-side Binder proxy for a remote open device identifier service. Each call writes the
 * service's interface token, sends a transaction to the remote binder and reads the reply. Both
 * parcels are recycled whatever the outcome.
 */
package ad.core;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class OpenDeviceIdProxy implements IInterface {
    private IBinder remote;

    public OpenDeviceIdProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public boolean isTrackingEnabled() {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        // The result is true only when the reply int is 0; a nonzero value or any thrown error
        // gives false.
        boolean z = true;
        try {
            obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() != 0) {
                z = false;
            }
        } catch (Throwable th) {
            z = false;
        }
        obtain.recycle();
        obtain2.recycle();
        return z;
    }

    public String getOaid() {
        // Stays null if the transaction or the reply reading throws.
        String str = null;
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            this.remote.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            str = obtain2.readString();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        obtain.recycle();
        obtain2.recycle();
        return str;
    }

}
