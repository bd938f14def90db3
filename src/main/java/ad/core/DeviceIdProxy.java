/*
 * Client side of a Binder interface that fetches identifier strings from a remote service. Each
 * getter writes an interface token, plus the package argument for the package variant, into a
 * request parcel and makes a blocking transaction with a fixed code. It then rethrows any remote
 * exception recorded in the reply and reads one string back. Any failure is printed and turned
 * into a null result, and both parcels are recycled on every path.
 */
package ad.core;

import android.os.IBinder;
import android.os.Parcel;

public class DeviceIdProxy implements DeviceIdInterface {
    /**
     * Remote object that every getter transacts on; it is set only in the constructor and the
     * getters assume it is non-null.
     */
    private IBinder binder;

    public DeviceIdProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public String getOaid() {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        String readString;
        try {
            obtain.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            // Flag 0 makes this a two-way call that blocks until the reply parcel has been filled.
            this.binder.transact(2, obtain, obtain2, 0);
            // This must run before readString because the reply starts with an exception header,
            // and skipping it would misalign the string read.
            obtain2.readException();
            readString = obtain2.readString();
            return readString;
        } catch (Exception e) {
            e.printStackTrace();
            readString = null;
            return readString;
        } finally {
            // The finally block runs after the return value has been captured, so recycling here
            // does not affect the string that is returned.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public String getDeviceId() {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        String readString;
        try {
            obtain.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            this.binder.transact(1, obtain, obtain2, 0);
            obtain2.readException();
            readString = obtain2.readString();
            return readString;
        } catch (Exception e) {
            e.printStackTrace();
            readString = null;
            return readString;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public String getDeviceIdForPackage(String str) {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        String readString;
        try {
            obtain.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            // The argument goes after the token, which is the order the remote side reads them in.
            obtain.writeString(str);
            this.binder.transact(5, obtain, obtain2, 0);
            obtain2.readException();
            readString = obtain2.readString();
            return readString;
        } catch (Exception e) {
            e.printStackTrace();
            readString = null;
            return readString;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }
}
