// Stand-in for the profile installer's deferred write of the app's ART profile. Writing profiles
// would outgrow its caller, so running it only logs that the write was skipped.
package profile;

import android.content.Context;
import android.util.Log;

public final class ProfileInstallRunnable implements Runnable {
    public ProfileInstallRunnable(Context context, int kind) {
    }

    @Override
    public void run() {
        Log.d("ProfileInstaller", "profile write skipped");
    }
}
