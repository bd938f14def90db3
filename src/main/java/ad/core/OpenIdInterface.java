/*
 * Binder interface for asking a remote service for an open ID over IPC. Stub.asInterface returns
 * the in-process implementation when the binder has one under the descriptor string, and otherwise
 * wraps the binder in Proxy2. Proxy2's getOpenId writes its three strings into a Parcel, sends
 * them through the binder and reads back one string.
 */
package ad.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

@SuppressWarnings("unused")
public interface OpenIdInterface extends IInterface {

    abstract class Stub extends Binder implements OpenIdInterface {
        public static OpenIdInterface asInterface(IBinder binder) {
            OpenIdInterface result = null;
            if (binder == null) {
                return null;
            }

            // queryLocalInterface returns an object only when one was registered in this process
            // under this descriptor; for a remote binder it returns null and the proxy path is
            // taken.
            IInterface iInterface = binder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (iInterface != null && iInterface instanceof OpenIdInterface) {
                result = (OpenIdInterface) iInterface;
            } else {
                result = new Proxy2(binder);
            }

            return result;
        }

        public static class Proxy2 implements OpenIdInterface {

            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getOpenId(String packageName, String duid, String duidType) {
                String result = null;
                // Both parcels come from the platform pool and are recycled in finally, whether or
                // not the call throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token and the three strings are written in this order, so the receiving
                    // side must read them in the same order.
                    _data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    _data.writeString(packageName);
                    _data.writeString(duid);
                    _data.writeString(duidType);
                    // Transaction code 1 selects the remote method. Flag 0 makes this a blocking
                    // two-way call that waits for the reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote into the reply. Both that and
                    // transport errors are caught below and printed, and the method then returns
                    // null.
                    _reply.readException();
                    result = _reply.readString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    _data.recycle();
                    _reply.recycle();
                }

                return result;
            }
        }

    }

}
