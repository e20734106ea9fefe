package io.flutter.plugin.editing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.view.View;
import android.view.Window;
import app.ui.L_2;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Edge-to-edge styling base (T0 sets the system bars up, k the cutout mode; both do nothing here),
 * and the APK install hand-off (m0).
 */
public class a_2 {
    /** String id: the install went ahead. */
    public static final int INSTALL_STARTED = 2131689538;
    /** String id: the installer could not take the APK. */
    public static final int INSTALL_FAILED = 2131689539;
    /** String id: the silent install as root failed. */
    public static final int ROOT_INSTALL_FAILED = 2131689540;

    public void T0(L_2 statusBarStyle, L_2 navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
    }

    public void k(Window window) {
    }

    /**
     * Installs the APK: mode 1 hands it to the system installer through a PackageInstaller session
     * (no file URI leaves the app, so it works from API 24 on); mode 2 installs it silently with
     * "pm install" as root. Returns the id of the string that tells the outcome.
     */
    public static int m0(String apkPath, Context context, int mode) {
        if (mode == 2) {
            try {
                Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r " + apkPath});
                return process.waitFor() == 0 ? INSTALL_STARTED : ROOT_INSTALL_FAILED;
            } catch (Exception e) {
                return ROOT_INSTALL_FAILED;
            }
        }
        try {
            PackageInstaller installer = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            int sessionId = installer.createSession(params);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                File apk = new File(apkPath);
                try (InputStream in = new FileInputStream(apk);
                     OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                    session.fsync(out);
                }
                Intent intent = new Intent("com.zenberio.viipractice.INSTALL_RESULT").setPackage(context.getPackageName());
                // The system answers with STATUS_PENDING_USER_ACTION and the intent of its
                // confirmation screen: only once the app starts it does the user see the installer.
                Context app = context.getApplicationContext();
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent status) {
                        app.unregisterReceiver(this);
                        Intent confirm = status.getParcelableExtra(Intent.EXTRA_INTENT);
                        if (status.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_PENDING_USER_ACTION && confirm != null) {
                            app.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                };
                if (Build.VERSION.SDK_INT >= 33) {
                    app.registerReceiver(receiver, new IntentFilter(intent.getAction()), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    app.registerReceiver(receiver, new IntentFilter(intent.getAction()));
                }
                PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_MUTABLE);
                session.commit(pending.getIntentSender());
            }
            return INSTALL_STARTED;
        } catch (Exception e) {
            return INSTALL_FAILED;
        }
    }
}
