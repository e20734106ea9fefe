/*
 * Installs the downloaded APK off the main thread, choosing a path by config.installMode. Mode 2
 * waits half a second and installs with mode 2. Any other mode first checks, on Android O and
 * later, whether the app may request package installs. If it may not, the thread posts code 11 for
 * an Activity context, or code 10 after two seconds, instead of installing. The installer returns
 * a string resource id that Updater.showMessage turns into a handler message.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import app.ui.DownloadHandler;

public final class InstallThread extends Thread {
    public final String apkPath;

    public final Updater updater;

    public InstallThread(Updater updater, String apkPath) {
        this.updater = updater;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        Context context = updater.context;
        int message;

        if (updater.config.installMode == 2) {
            try {
                // If interrupted during this wait, neither the install nor showMessage runs.
                Thread.sleep(500);
                message = ApkInstaller.install(apkPath, context, 2);
                updater.showMessage(message);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            DownloadHandler handler = updater.handler;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                if (context instanceof Activity) {
                    handler.sendEmptyMessage(11);
                } else {
                    handler.sendEmptyMessageDelayed(10, 2000);
                }

            } else {
                handler.sendEmptyMessage(5);
                message = ApkInstaller.install(apkPath, context, 1);
                updater.showMessage(message);
            }
        }
    }
}
