package app.bridge;

import android.os.Build;

import com.zenberio.viipractice.MainActivity;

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
        int i = MainActivity.initMarker;
        Intrinsics.checkNotNullParameter(call, "call");
        String methodName = call.method;
        if (Intrinsics.areEqual(methodName, "getSystemVersion")) {
            String str = Build.VERSION.RELEASE;
            // Build fields can be null. Empty strings keep nulls out of the reply map.
            if (str == null) {
                str = "";
            }
            // osMajor holds the whole release string unchanged.
            result.success(MapsKt.mapOf(new Pair("osName", "Android"), new Pair("osMajor", str), new Pair("sdkInt", Integer.valueOf(Build.VERSION.SDK_INT))));
            return;
        }
        if (!Intrinsics.areEqual(methodName, "getDeviceModel")) {
            result.notImplemented();
            return;
        }
        String str2 = Build.MANUFACTURER;
        if (str2 == null) {
            str2 = "";
        }
        String str3 = Build.MODEL;
        if (str3 == null) {
            str3 = "";
        }
        // The manufacturer is prefixed only when it is non-empty. Trim drops the joining space
        // when the model is empty, e.g. "X" and "" give "X".
        if (str2.length() > 0) {
            str3 = StringsKt.trim(str2 + " " + str3).toString();
        }
        result.success(MapsKt.mapOf(new Pair("model", str3)));
    }
}
