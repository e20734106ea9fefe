/*
 * A smoke test that MainActivity starts under Robolectric and that its device_info channel reports
 * the OS name, release, SDK level and device model, while a method it does not handle comes back
 * as notImplemented.
 */
package com.zenberio.viipractice;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsAndAnswersDeviceInfo() {
        Host host = new Host(line -> { });
        Map<?, ?> version = (Map<?, ?>) host.call("device_info", "getSystemVersion", null);
        assertEquals("Android", version.get("osName"));
        assertEquals(Build.VERSION.RELEASE, version.get("osMajor"));
        assertEquals(35, version.get("sdkInt"));
        Map<?, ?> model = (Map<?, ?>) host.call("device_info", "getDeviceModel", null);
        // The model value is the manufacturer and the model joined by one space.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, model.get("model"));
        assertEquals("notImplemented", host.call("device_info", "getBatteryLevel", null));
    }
}
