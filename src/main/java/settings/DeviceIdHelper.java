package settings;

import android.content.Context;
import android.provider.Settings;

/**
 * Device id lookup.
 */
public class DeviceIdHelper {
    /** Returns the ANDROID_ID of the device. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
