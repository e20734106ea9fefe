/*
 * Tracks one Bluetooth profile proxy on MainActivity. On connect it stores the proxy and a summary
 * of its devices and logs them; on disconnect it clears both. The profile is chosen by the
 * profileType given at construction, not by the profile number the system passes in, so each
 * registration must pair a listener with the matching type. 0 means A2DP, and any other value
 * means the headset fields.
 */
package app.bridge;

import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.zenberio.viipractice.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** BluetoothProfile.ServiceListener for the A2DP (profileType 0) or the headset profile. */
public final class ProfileListener implements BluetoothProfile.ServiceListener {
    public final int profileType;
    public final MainActivity activity;

    public ProfileListener(MainActivity activity, int profileType) {
        this.profileType = profileType;
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        switch (this.profileType) {
            case 0:
                Intrinsics.checkNotNullParameter(proxy, "proxy");
                MainActivity mainActivity = this.activity;
                // The saved proxy stays available on MainActivity until onServiceDisconnected sets
                // it back to null.
                mainActivity.a2dpProfile = proxy;
                mainActivity.bluetoothA2dpSummary = MainActivity.describeProfileDevices(proxy);
                String message = "profile_connected A2DP devices=[" + mainActivity.bluetoothA2dpSummary + "]";
                Log.i(mainActivity.logTag, message);
                return;
            default:
                Intrinsics.checkNotNullParameter(proxy, "proxy");
                MainActivity mainActivity2 = this.activity;
                mainActivity2.headsetProfile = proxy;
                mainActivity2.bluetoothHeadsetSummary = MainActivity.describeProfileDevices(proxy);
                String message2 = "profile_connected HEADSET devices=[" + mainActivity2.bluetoothHeadsetSummary + "]";
                Log.i(mainActivity2.logTag, message2);
                return;
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        switch (this.profileType) {
            case 0:
                MainActivity mainActivity = this.activity;
                mainActivity.a2dpProfile = null;
                // The summary is reset to an empty string rather than null, so it never holds null
                // after a disconnect.
                mainActivity.bluetoothA2dpSummary = "";
                Log.w(mainActivity.logTag, "profile_disconnected A2DP");
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.headsetProfile = null;
                mainActivity2.bluetoothHeadsetSummary = "";
                Log.w(mainActivity2.logTag, "profile_disconnected HEADSET");
                return;
        }
    }
}
