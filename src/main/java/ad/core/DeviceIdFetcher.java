/*
 * Gets a device ID by binding to a fixed external service, reading the ID through DeviceIdProxy2
 * and passing it to a callback. The anonymous ServiceConnection and requestDeviceId share
 * binderQueue: the connection callback puts the binder in, and requestDeviceId waits on it, reads
 * the ID, then unbinds.
 */
package ad.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class DeviceIdFetcher {
    private Context context;
    /**
     * Has capacity one and holds the single binder handed from onServiceConnected to the waiting
     * requestDeviceId.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                binderQueue.put(iBinder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public DeviceIdFetcher(Context context) {
        this.context = context;
    }

    public void requestDeviceId(SdkInfo.DeviceIdCallback callback) {
        try {
            context.getPackageManager().getPackageInfo("com.samsung.android.deviceidservice", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService");
        // Everything below runs only when binding succeeds; otherwise the callback is never
        // called. take blocks until onServiceConnected fires, and Android delivers that callback
        // on the main thread, so this method must run on another thread.
        if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                IBinder iBinder = binderQueue.take();
                DeviceIdProxy2 samsungIdReader = new DeviceIdProxy2(iBinder);
                String id = samsungIdReader.getDeviceId();
                if (callback != null) {
                    callback.onDeviceId(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.unbindService(serviceConnection);
            }
        }

    }
}
