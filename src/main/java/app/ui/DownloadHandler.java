/*
 * Turns Handler messages into either dialog-button dispatch or update progress reports, depending
 * on which constructor built the handler. The dialog constructor keeps a weak reference to the
 * dialog and selects button dispatch. The Updater constructor keeps the updater and selects the
 * update path, where each message code pushes a progress value or a single-entry "state" map to
 * sinks on the observer's activity. Every report is skipped silently when the observer or the
 * needed sink is null. Code 4 can queue code 10 on the same handler, so installation follows
 * readiness unless the config defers it.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import app.bridge.InstallErrorReporter;
import io.flutter.plugin.common.EventChannel.EventSink;
import app.update.Updater;
import kotlin.Pair;

import com.zenberio.viipractice.MainActivity;
import com.zenberio.viipractice.R;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import kotlin.collections.MapsKt;

public final class DownloadHandler extends Handler {
    /**
     * 0 selects dialog dispatch and 1 the updater path; handleMessage sends any value other than 0
     * down the updater path.
     */
    public final int mode;
    /**
     * Holds a WeakReference to the dialog in mode 0 and the Updater itself in mode 1, so the casts
     * in handleMessage must agree with mode.
     */
    public final Object target;

    public DownloadHandler(Updater updater) {
        super();
        this.mode = 1;
        this.target = updater;
    }

    /**
     * The dialog is wrapped weakly so this handler does not keep it reachable; once the referent
     * is cleared, listeners receive a null dialog.
     */
    public DownloadHandler(DialogInterface dialog) {
        super();
        this.mode = 0;
        this.target = new WeakReference<>(dialog);
    }

    @Override
    public final void handleMessage(Message message) {
        InstallErrorReporter installErrorReporter;
        switch (mode) {
            case 0:
                int what = message.what;
                // A dialog button id carries the listener to call in obj. what 1 carries the dialog to
                // dismiss in obj, and other codes are ignored.
                if (what != DialogInterface.BUTTON_NEUTRAL && what != DialogInterface.BUTTON_NEGATIVE && what != DialogInterface.BUTTON_POSITIVE) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                        return;
                    }
                    return;
                } else {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) target).get(), message.what);
                    return;
                }
            default:
                // Codes: 0 start, 1 progress, 2 download finish, 4 ready, 5 install start, 6
                // checksum failure, 7 install finish, 8 error text, 9 reboot, 10 install, 11
                // missing permission; 3 and any other value do nothing.
                switch (message.what) {
                    case 0:
                        InstallErrorReporter installErrorReporter2 = ((Updater) target).observer;
                        if (installErrorReporter2 != null) {
                            EventSink startSink = installErrorReporter2.activity.installStateSink;
                            if (startSink != null) {
                                startSink.success(MapsKt.mapOf(new Pair("state", "download_start")));
                            }
                        }
                        // falls through: the progress is reported as well
                    case 1:
                        Updater updater = (Updater) target;
                        installErrorReporter = updater.observer;
                        if (installErrorReporter != null) {
                            // Progress is read from the updater when the message is handled, not
                            // carried in it, so several queued code 1 messages all report the
                            // latest value.
                            int progress = updater.progress;
                            MainActivity mainActivity = installErrorReporter.activity;
                            EventSink progressSink = mainActivity.downloadProgressSink;
                            if (progressSink != null) {
                                progressSink.success(progress);
                            }
                            // Each progress value is followed by a downloading state on a second
                            // sink, so the Flutter side gets two events per update.
                            EventSink downloadingSink = mainActivity.installStateSink;
                            if (downloadingSink != null) {
                                downloadingSink.success(MapsKt.mapOf(new Pair("state", "downloading")));
                                return;
                            }
                            return;
                        }
                        return;
                    case 2:
                        InstallErrorReporter installErrorReporter3 = ((Updater) target).observer;
                        if (installErrorReporter3 != null) {
                            EventSink finishSink = installErrorReporter3.activity.installStateSink;
                            if (finishSink != null) {
                                finishSink.success(MapsKt.mapOf(new Pair("state", "download_finish")));
                                return;
                            }
                            return;
                        }
                        return;
                    case 4:
                        Updater updater2 = (Updater) target;
                        Thread thread = updater2.downloadThread;
                        if (thread != null) {
                            try {
                                // Waits at most one second for the download thread before
                                // announcing install_ready; if it is still running, handling
                                // continues anyway, after blocking this handler's thread for that
                                // second.
                                thread.join(1000);
                            } catch (InterruptedException e) {
                                // An interrupt only prints the trace; readiness is still reported.
                                e.printStackTrace();
                            }
                        }
                        InstallErrorReporter installErrorReporter4 = updater2.observer;
                        if (installErrorReporter4 != null) {
                            EventSink readySink = installErrorReporter4.activity.installStateSink;
                            if (readySink != null) {
                                readySink.success(MapsKt.mapOf(new Pair("state", "install_ready")));
                            }
                        }
                        // With deferInstall set, installation waits for a code 10 sent later;
                        // otherwise code 10 is queued here and runs after this message returns.
                        if (updater2.config.deferInstall) {
                            return;
                        }
                        sendEmptyMessage(10);
                        return;
                    case 5:
                        InstallErrorReporter installErrorReporter5 = ((Updater) target).observer;
                        if (installErrorReporter5 != null) {
                            EventSink installStartSink = installErrorReporter5.activity.installStateSink;
                            if (installStartSink != null) {
                                installStartSink.success(MapsKt.mapOf(new Pair("state", "install_start")));
                                return;
                            }
                            return;
                        }
                        return;
                    case 6:
                        InstallErrorReporter installErrorReporter6 = ((Updater) target).observer;
                        if (installErrorReporter6 != null) {
                            EventSink md5FailSink = installErrorReporter6.activity.installStateSink;
                            if (md5FailSink != null) {
                                md5FailSink.success(MapsKt.mapOf(new Pair("state", "md5_fail")));
                                return;
                            }
                            return;
                        }
                        return;
                    case 7:
                        InstallErrorReporter installErrorReporter7 = ((Updater) target).observer;
                        if (installErrorReporter7 != null) {
                            EventSink installFinishSink = installErrorReporter7.activity.installStateSink;
                            if (installFinishSink != null) {
                                installFinishSink.success(MapsKt.mapOf(new Pair("state", "install_finish")));
                                return;
                            }
                            return;
                        }
                        return;
                    case 8:
                        installErrorReporter = ((Updater) target).observer;
                        if (installErrorReporter != null) {
                            // obj must be a String here, or the cast throws ClassCastException.
                            installErrorReporter.reportInstallError((String) message.obj);
                            return;
                        }
                        return;
                    case 9:
                        Process exec = null;
                        try {
                            // Pipes commands to a su shell; without root, exec or the shell fails,
                            // and the exception is only printed.
                            exec = Runtime.getRuntime().exec("su");
                            PrintWriter printWriter = new PrintWriter(exec.getOutputStream());
                            printWriter.println("LD_LIBRARY_PATH=endorb:/systemb ");
                            printWriter.println("reboot");
                            printWriter.flush();
                            printWriter.close();
                            // Blocks this handler's thread until the shell exits.
                            exec.waitFor();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // When su never started there is no process to destroy; otherwise
                            // control drops to the destroy below.
                            if (exec == null) {
                                return;
                            }
                        } catch (Throwable th) {
                            // Any other throwable still destroys the process before being
                            // rethrown.
                            if (exec != null) {
                                exec.destroy();
                            }
                            throw th;
                        }
                        exec.destroy();
                        return;
                    // Reached from code 4 or sent directly; installApk runs on this handler's
                    // thread.
                    case 10:
                        ((Updater) target).installApk();
                        return;
                    case 11:
                        Updater updater4 = (Updater) target;
                        installErrorReporter = updater4.observer;
                        if (installErrorReporter != null) {
                            // Reports a localized message through the same error path that code 8
                            // uses.
                            installErrorReporter.reportInstallError(updater4.context.getString(R.string.install_permission_required));
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
