/*
 * Answers two Flutter method-channel queries from android.os.Build fields; any other method name
 * gets notImplemented.
 */
package app.bridge;

import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/** getSystemVersion / getDeviceModel. */
public final class DeviceInfoHandler implements MethodChannel.MethodCallHandler {
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String methodName = call.method;
        if (Intrinsics.areEqual(methodName, "getSystemVersion")) {
            String release = Build.VERSION.RELEASE;
            if (release == null) {
                release = "";
            }
            // A null release string becomes an empty osMajor, while sdkInt is sent as the integer
            // API level.
            result.success(MapsKt.mapOf(new Pair("osName", "Android"), new Pair("osMajor", release), new Pair("sdkInt", Build.VERSION.SDK_INT)));
            return;
        }
        if (!Intrinsics.areEqual(methodName, "getDeviceModel")) {
            result.notImplemented();
            return;
        }
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            manufacturer = "";
        }
        String model = Build.MODEL;
        if (model == null) {
            model = "";
        }
        // The manufacturer is prefixed only when non-empty, and trim drops the gap left by an
        // empty model: manufacturer "Maker" with model "" gives "Maker", while an empty
        // manufacturer leaves the model untouched.
        if (manufacturer.length() > 0) {
            model = StringsKt.trim(manufacturer + " " + model).toString();
        }
        result.success(MapsKt.mapOf(new Pair("model", model)));
    }
}
