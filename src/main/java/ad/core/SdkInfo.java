package ad.core;

/**
 * Callbacks that hand device information back to the SDK.
 */
public final class SdkInfo {
    private SdkInfo() {
    }

    public interface DeviceIdCallback {
        void onDeviceId(String id);
    }
}
