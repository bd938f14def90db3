/*
 * A single background HandlerThread named work-handler. Its Handler posts work onto that thread's
 * looper, and the holder class creates the instance the first time getInstance is called.
 */
package ad.core;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkHandlerThread extends HandlerThread {

    private Handler handler;


    private WorkHandlerThread(String name) {
        super( name );
        // The thread must be started before getLooper, which blocks until the looper is ready.
        start();
        handler = new Handler(getLooper());
    }


    public static WorkHandlerThread getInstance()
    {
        return InstanceHolder.instance;
    }


    public Handler getHandler() {
        return handler;
    }


    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
    }


    // holder
    private static class InstanceHolder{
        private static WorkHandlerThread instance =
                new WorkHandlerThread("work-handler");
    }
}
