/*
 * Tests three device-id readers under Robolectric, each against its own source. DeviceIdFetcher
 * binds to a Binder registered for the Samsung device id service component and runs on its own
 * thread while the main looper is pumped. VivoIdReader queries a test content provider, and
 * OaidHelper's id is compared with a value built from the package name.
 */
package ad.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class OaidReadersTest {
    @Test
    public void samsungIdComesFromTheBoundDeviceIdService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The Binder answers only calls written with this interface token, since
                // enforceInterface throws on any other.
                data.enforceInterface("com.samsung.android.deviceidservice.IDeviceIdService");
                reply.writeNoException();
                // Code 1 gets the id and every other code gets a null string, so the expected
                // "samsung-id" can only come from a call with code 1.
                reply.writeString(code == 1 ? "samsung-id" : null);
                return true;
            }
        };
        // Robolectric hands this Binder to bindService calls aimed at that component.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService"), service);
        AtomicReference<String> id = new AtomicReference<>();
        // The fetch runs off the main thread while the loop below idles the main looper and waits
        // up to 20 ms per turn until the worker ends, so callbacks delivered on the main thread
        // can run.
        Thread worker = new Thread(() -> new DeviceIdFetcher(app).requestDeviceId(id::set));
        worker.start();
        while (worker.isAlive()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        assertEquals("samsung-id", id.get());
    }

    @Test
    public void vivoOaidIsTheFirstRowOfTheIdProvider() {
        // Registers VivoIds under the authority the reader queries.
        Robolectric.setupContentProvider(VivoIds.class, "com.vivo.vms.IdProvider");
        assertEquals("vivo-oaid", new VivoIdReader(RuntimeEnvironment.getApplication()).readOaid());
    }

    @Test
    public void oaidComesFromTheDevicesIdProvider() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("oaid-" + app.getPackageName(), new OaidHelper(app).getOaid());
    }

    public static class VivoIds extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
            if (uri.getPath().equals("/IdentifierId/OAID")) {
                cursor.addRow(new Object[]{"vivo-oaid"});
                // A second row is added so that the test shows the reader takes the first row.
                cursor.addRow(new Object[]{"second"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
