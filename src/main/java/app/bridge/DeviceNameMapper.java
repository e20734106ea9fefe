/*
 * Kotlin one-argument function object that turns an AudioDeviceInfo into a description by
 * delegating to MainActivity.describeDevice with the stored activity.
 */
package app.bridge;

import android.media.AudioDeviceInfo;

import com.zenberio.viipractice.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Maps an AudioDeviceInfo to its description string; every kind describes the
 * device the same way.
 */
public final class DeviceNameMapper extends Lambda implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public DeviceNameMapper(MainActivity activity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The kind switch has no effect on the result; each branch throws through
     * checkNotNullExpressionValue when the device is null and otherwise returns the same
     * description.
     */
    public final String describe(AudioDeviceInfo it) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullExpressionValue(it, "it");
                return MainActivity.describeDevice(this.activity, it);
            case 1:
                Intrinsics.checkNotNullExpressionValue(it, "it");
                return MainActivity.describeDevice(this.activity, it);
            default:
                Intrinsics.checkNotNullExpressionValue(it, "it");
                return MainActivity.describeDevice(this.activity, it);
        }
    }

    /**
     * Function1 entry point: casts its argument to AudioDeviceInfo, so any other type fails with
     * ClassCastException, then describes it.
     */
    @Override
    public final Object invoke(Object p0) {
        switch (this.kind) {
            case 0:
                return describe((AudioDeviceInfo) p0);
            case 1:
                return describe((AudioDeviceInfo) p0);
            default:
                return describe((AudioDeviceInfo) p0);
        }
    }
}
