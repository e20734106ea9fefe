/*
 * Forwards an install error message to MainActivity's install state sink as a state map, dropping
 * it when no sink is set.
 */
package app.bridge;

import com.zenberio.viipractice.MainActivity;
import com.zenberio.viipractice.R;

import io.flutter.plugin.common.EventChannel.EventSink;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Reports an install error as "install_permission_required" or "install_fail". */
public final class InstallErrorReporter {
    public final MainActivity activity;

    public InstallErrorReporter(MainActivity activity) {
        this.activity = activity;
    }

    public final void reportInstallError(String message) {
        if (message == null) {
            message = "";
        }
        MainActivity mainActivity = this.activity;
        // A null message is treated as empty. Only an exact match with the localized
        // install_permission_required string yields that state, with no message; any other text is
        // sent as install_fail with the text attached.
        if (Intrinsics.areEqual(message, mainActivity.getString(R.string.install_permission_required))) {
            EventSink sink = mainActivity.installStateSink;
            if (sink != null) {
                sink.success(MapsKt.mapOf(new Pair("state", "install_permission_required")));
                return;
            }
            return;
        }
        EventSink sink2 = mainActivity.installStateSink;
        if (sink2 != null) {
            sink2.success(MapsKt.mapOf(new Pair("state", "install_fail"), new Pair("message", message)));
        }
    }
}
