/*
 * Robolectric tests that drive MainActivity's platform channels through Host and check them
 * against shadowed Android services. They cover the audio_route device, Bluetooth profile, SCO and
 * recording report; the flutter_runtime_fg notification's start, update and stop; the
 * device_runtime settings shortcuts, their fallbacks and state queries; and the power_guard wake
 * lock's tag, timeout and release. Bluetooth profile proxies are installed before the Host is
 * built, while audio device lists are set afterwards on the activity's AudioManager shadow.
 */
package com.zenberio.viipractice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    @Test
    public void audioRouteFollowsDevicesScoAndRecording() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice buds = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(buds).setName("Buds");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(buds);
        // The A2DP device gets no name, and the expected route lists it by its address, while the
        // named headset device appears as Buds.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(adapter.getRemoteDevice("66:77:88:99:AA:BB"), BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        Host host = new Host(line -> { });
        ShadowAudioManager audio = shadowOf((AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE));
        // One SCO device serves as input, output and available communication device, which gives
        // prepareBluetoothScoCapture a device to choose.
        AudioDeviceInfo sco = device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "Buds");
        audio.setInputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_WIRED_HEADSET, "Wired"), sco));
        audio.setOutputDevices(Arrays.asList(sco));
        audio.setAvailableCommunicationDevices(Arrays.asList(sco));
        // Devices appear as type:name, where 3 is TYPE_WIRED_HEADSET and 7 is TYPE_BLUETOOTH_SCO.
        // Mode 0 is MODE_NORMAL, and no communication device is set yet.
        assertEquals("{mode=0, speakerphoneOn=false, bluetoothScoOn=false, inputs=[3:Wired, 7:Buds], outputs=[7:Buds],"
                + " a2dpDevices=66:77:88:99:AA:BB, headsetDevices=Buds, communicationDevice=null}", route(host).toString());
        assertEquals(true, host.call("audio_route", "prepareBluetoothScoCapture", null));
        // After prepare the mode is 3 (MODE_IN_COMMUNICATION), SCO is on, and the communication
        // device is the Buds SCO device.
        assertEquals(Arrays.asList(3, true, "7:Buds"), sco(route(host)));
        assertEquals(true, host.call("audio_route", "releaseBluetoothScoCapture", null));
        // Release puts back mode 0, turns SCO off and clears the communication device.
        assertEquals(Arrays.asList(0, false, null), sco(route(host)));
        // Adds one configuration with session 5 and audio source 7. The true flag makes the shadow
        // notify registered recording callbacks, which leads to a recording_route event.
        audio.setActiveRecordingConfigurations(Arrays.asList(audio.createActiveRecordingConfiguration(5, 7, "app")), true);
        host.settle();
        String recording = "{recording=true, configs=[{source=7, sessionId=5, device=null}]}";
        assertEquals("event recording_route: " + recording, host.events.get(host.events.size() - 1));
        // The same recording route that was pushed as an event is also returned on demand.
        assertEquals(recording, host.call("audio_route", "getCurrentRecordingRoute", null).toString());
    }

    @Test
    public void profileWithoutBluetoothPermission() {
        // This A2DP proxy throws SecurityException on device queries. The route still answers,
        // with an empty a2dpDevices string instead of an error.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, new DeniedProfile());
        Host host = new Host(line -> { });
        assertEquals("", route(host).get("a2dpDevices"));
    }

    @Test
    public void runtimeNotificationStartUpdateStop() {
        Host host = new Host(line -> { });
        NotificationManager manager = host.activity.getSystemService(NotificationManager.class);
        assertEquals(true, host.call("flutter_runtime_fg", "start", Map.of("title", "Practice", "text", "Listening")));
        assertNotification(manager, "Practice", "Listening");
        assertEquals(true, host.call("flutter_runtime_fg", "update", Map.of("text", "Paused")));
        // An update without a title shows the default title, not the "Practice" given at start.
        assertNotification(manager, "实时双语陪练", "Paused");
        // Null arguments put back both the default title and the default text.
        host.call("flutter_runtime_fg", "update", null);
        assertNotification(manager, "实时双语陪练", "识别进行中");
        assertEquals(true, host.call("flutter_runtime_fg", "stop", null));
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void deviceRuntimeSettingsFallbackAndState() {
        Host host = new Host(line -> { });
        // Each pair is a device_runtime method and the settings action that its started intent
        // must carry.
        String[][] calls = {{"openBluetoothSettings", Settings.ACTION_BLUETOOTH_SETTINGS},
            {"openLocationSettings", Settings.ACTION_LOCATION_SOURCE_SETTINGS},
            {"openBatteryOptimizationSettings", Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS}};
        for (String[] call : calls) {
            // These methods answer null when the activity starts.
            assertNull(host.call("device_runtime", call[0], null));
            assertEquals(call[1], shadowOf(host.activity).getNextStartedActivity().getAction());
        }
        // Only the app's details page exists: the location and battery screens fall back to it.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.zenberio.viipractice"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(details, info);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // From here on only the details intent registered above can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Bluetooth settings has no fallback, so the failure comes back as a channel error with
        // code OPEN_BT_SETTINGS_FAILED.
        assertTrue(host.call("device_runtime", "openBluetoothSettings", null).toString().startsWith("error OPEN_BT_SETTINGS_FAILED"));
        for (String method : new String[] {"openLocationSettings", "openBatteryOptimizationSettings"}) {
            assertNull(host.call("device_runtime", method, null));
            // filterEquals compares action, data and the other intent-matching fields but not
            // extras. This checks that the fallback is the app's details page for this package.
            assertTrue(details.filterEquals(shadowOf(host.activity).getNextStartedActivity()));
        }
        Settings.Secure.putInt(host.activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        // With LOCATION_MODE_OFF the location service counts as disabled, and with high accuracy
        // as enabled.
        assertEquals(false, host.call("device_runtime", "isLocationServiceEnabled", null));
        Settings.Secure.putInt(host.activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(true, host.call("device_runtime", "isLocationServiceEnabled", null));
        // The default product name gives false; the product name set next gives true.
        assertEquals(false, host.call("device_runtime", "isRunningInZhuoyitong", null));
        ShadowBuild.setProduct("zhuoyitong_x86");
        assertEquals(true, host.call("device_runtime", "isRunningInZhuoyitong", null));
    }

    @Test
    public void powerGuardHoldsAndReleasesWakeLock() {
        Host host = new Host(line -> { });
        assertEquals(true, host.call("power_guard", "acquirePartialWakeLock", null));
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertEquals("viipractice:session", shadowOf(first).getTag());
        // The lock is still held after 899 s and released after 901 s, so the default timeout
        // falls between these two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899_000));
        assertTrue(first.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000));
        assertFalse(first.isHeld());
        // The given tag gets the "viipractice:" prefix, and timeoutMs replaces the default
        // timeout.
        host.call("power_guard", "acquirePartialWakeLock", Map.of("tag", "mic", "timeoutMs", 5000));
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertEquals("viipractice:mic", shadowOf(second).getTag());
        assertTrue(second.isHeld());
        // Release answers null and logs the given reason under the MainActivity tag, checked last
        // in this test.
        assertNull(host.call("power_guard", "releasePartialWakeLock", Map.of("reason", "done")));
        assertFalse(second.isHeld());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        assertEquals("wake lock released: done", logs.get(logs.size() - 1).msg);
    }

    /**
     * Fetches the audio_route report as the map that the channel returns.
     */
    private static Map<?, ?> route(Host host) {
        return (Map<?, ?>) host.call("audio_route", "getAudioRoute", null);
    }

    /**
     * Picks the three values that SCO capture changes, in the order mode, bluetoothScoOn,
     * communicationDevice.
     */
    private static List<?> sco(Map<?, ?> route) {
        return Arrays.asList(route.get("mode"), route.get("bluetoothScoOn"), route.get("communicationDevice"));
    }

    /**
     * The builder sets only the type. The name is written into the port's mName field by
     * reflection, so the route can show it as type:name.
     */
    private static AudioDeviceInfo device(int type, String name) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        ReflectionHelpers.setField(ReflectionHelpers.getField(device, "mPort"), "mName", name);
        return device;
    }

    /**
     * Reads the first active notification, so each check assumes the runtime notification is the
     * only one showing.
     */
    private static void assertNotification(NotificationManager manager, String title, String text) {
        Notification notification = manager.getActiveNotifications()[0].getNotification();
        assertEquals("flutter_runtime_asr_channel", notification.getChannelId());
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A proxy on Android 12+ without BLUETOOTH_CONNECT. */
    private static final class DeniedProfile implements BluetoothProfile {
        /**
         * Throws as a profile does on Android 12 and later without BLUETOOTH_CONNECT.
         */
        public List<BluetoothDevice> getConnectedDevices() {
            throw new SecurityException("Need BLUETOOTH_CONNECT permission");
        }

        /**
         * Goes through getConnectedDevices, so filtered queries throw as well.
         */
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return getConnectedDevices();
        }

        /**
         * State queries do not throw; they always report disconnected.
         */
        public int getConnectionState(BluetoothDevice device) {
            return STATE_DISCONNECTED;
        }

        public void onServiceConnected(android.os.IBinder service) { }

        public void onServiceDisconnected() { }

        public BluetoothAdapter getAdapter() { return null; }
    }
}
