package app.update;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import com.zenberio.viipractice.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Hands a downloaded APK to the system installer, or installs it as root. */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    /**
     * Installs the APK: mode 1 hands it to the system installer through a PackageInstaller session
     * (no file URI leaves the app, so it works from API 24 on); mode 2 installs it silently with
     * "pm install" as root. Returns the id of the string that tells the outcome.
     */
    public static int install(String apkPath, Context context, int mode) {
        if (mode == 2) {
            try {
                Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "pm install -r " + apkPath});
                return process.waitFor() == 0 ? R.string.install_started : R.string.root_install_failed;
            } catch (Exception e) {
                return R.string.root_install_failed;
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    app.registerReceiver(receiver, new IntentFilter(intent.getAction()), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    app.registerReceiver(receiver, new IntentFilter(intent.getAction()));
                }
                PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, intent, PendingIntent.FLAG_MUTABLE);
                session.commit(pending.getIntentSender());
            }
            return R.string.install_started;
        } catch (Exception e) {
            return R.string.install_failed;
        }
    }
}
