/*
 * Holds the state that the download thread, the install thread and DownloadHandler share: context,
 * config, update info, the cancel flag and progress. downloadFile streams one of the info's URL
 * lists into a file and reports through integer handler codes. installApk resolves the same path
 * that DownloadThread writes to and starts an InstallThread. showMessage turns installer result
 * ids into handler messages. info is not set by the constructor, yet downloadFile and
 * DownloadThread dereference it, so it must be assigned before a download starts.
 */
package app.update;

import app.bridge.InstallErrorReporter;

import android.content.Context;
import android.os.Environment;
import android.os.Message;

import app.model.UpdateInfo;
import app.ui.DownloadHandler;

import com.zenberio.viipractice.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class Updater {

    public Context context;

    public UpdateInfo info;

    public DownloadConfig config;

    public DownloadHandler handler;

    public InstallErrorReporter observer;

    public DownloadThread downloadThread;

    /**
     * Volatile so a write from another thread is seen by the download loop, which checks it after
     * each written chunk.
     */
    public volatile boolean cancelled;

    /**
     * The previous percentage, used to suppress duplicate progress messages.
     */
    public int lastProgress;

    public int progress;

    public Updater(Context context, DownloadConfig config) {
        this.context = context;
        this.config = config;
        // The handler receives this Updater, giving it access to the shared state.
        this.handler = new DownloadHandler(this);
    }

    public void installApk() {
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        if (downloadDir == null) {
            downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
        }
        // Same directory logic and fileName as DownloadThread, so it points at the file that was
        // downloaded or patched.
        String apkPath = new File(downloadDir, config.fileName).getAbsolutePath();
        new InstallThread(this, apkPath).start();
    }

    public static boolean downloadFile(Updater updater, File target, boolean patch) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        List<String> urls = !patch ? updater.info.fullUrls : updater.info.patchUrls;
        boolean downloaded = false;

        // Sent once per call, even when the URL list is empty; in that case the loop never runs
        // and the result is false.
        updater.handler.sendEmptyMessage(0);

        // Try each URL in turn until one completes or the download is cancelled
        for (String url : urls) {
            int fileSize;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.connect();
                fileSize = connection.getContentLength();
                inputStream = connection.getInputStream();

                // Discards contents left by an earlier attempt or an earlier URL before writing.
                if (target.exists()) {
                    target.delete();
                    target.createNewFile();
                }
                outputStream = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int downloadSize = 0;
                while (true) {
                    int readSize = inputStream.read(buffer);
                    if (readSize <= 0) {
                        downloaded = true;
                        updater.handler.sendEmptyMessage(2);
                        break;
                    }

                    downloadSize += readSize;
                    // Without a content length (-1) the size is unknown, so no progress is reported.
                    if (fileSize > 0) {
                        // Float division avoids integer truncation, e.g. 512000 of 1024000 bytes
                        // gives 0.5 * 100 = 50.
                        updater.progress = (int) ((float) downloadSize / fileSize * 100F);
                        if (updater.progress != updater.lastProgress) {
                            updater.handler.sendEmptyMessage(1);
                        }
                        updater.lastProgress = updater.progress;
                    }
                    outputStream.write(buffer, 0, readSize);

                    // Checked after the write, so the current chunk is kept; breaking here leaves
                    // downloaded false.
                    if (updater.cancelled) {
                        break;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Moves to the next URL only after a failure without a cancel; success or cancellation
            // ends the loop.
            if (!downloaded && !updater.cancelled) {
                continue;
            } else {
                break;
            }
        }
        return downloaded;
    }

    public void showMessage(int message) {
        // The install-started string is not shown as a message.
        if (message == R.string.install_started) {

            // install_started is forwarded as code 9 only in install mode 2; in other modes it is
            // dropped.
            if (config.installMode != 2) {
                return;
            }
            handler.sendEmptyMessage(9);
        } else {
            // Any other result id is resolved to its text and sent as code 8 with the string in
            // obj.
            Message msg = Message.obtain();
            msg.what = 8;
            msg.obj = context.getString(message);
            handler.sendMessage(msg);
        }
    }

}
