/*
 * Runs the update download on a background thread. It first resolves the download directory and
 * stops if the target file already matches the expected checksum. Otherwise, when enabled, it
 * tries to rebuild the new APK from a patch against the installed APK, and falls back to a full
 * download if that does not verify. Results reach the handler only as integer codes; 4 follows a
 * checksum match and 6 a mismatch. It shares the updater's cancelled flag and progress fields with
 * Updater.downloadFile.
 */
package app.update;

import android.os.Environment;

import app.checksum.FileChecksum;

import com.mysher.mtalk.util.PatchUtil;

import java.io.File;
import java.io.IOException;

public final class DownloadThread extends Thread {
    public final Updater updater;

    public DownloadThread(Updater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        // Reset so a cancel from an earlier run does not stop this one at once; downloadFile polls
        // this flag after every chunk.
        updater.cancelled = false;

        // Without mounted external storage the thread exits without sending any handler message.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File downloadDir = updater.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // getExternalFilesDir can return null; this fallback mirrors Updater.installApk so
        // InstallThread resolves the same file.
        if (downloadDir == null) {
            downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
        }
        if(!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        File target = new File(downloadDir, updater.config.fileName);

        if(target.exists()) {
            String checksum = FileChecksum.computeChecksum(target);

            if (checksum.equalsIgnoreCase(updater.info.checksum)) {
                // Already downloaded with the expected checksum
                updater.progress = 100;
                // Sends the same 2-then-4 sequence that ends a full download whose checksum
                // matches.
                updater.handler.sendEmptyMessage(2);
                updater.handler.sendEmptyMessage(4);
                return;
            }
        }

        // Stays true unless a patched file verifies, so every failure in the patch path falls
        // through to a full download.
        boolean shouldDownload = true;

        // The patch path needs both the flag and at least one patch URL.
        if (updater.config.patchEnabled && !updater.info.patchUrls.isEmpty()) {
            File abiApk = new File(updater.context.getApplicationInfo().sourceDir);

            if (abiApk.exists()) {
                // A patch only applies to the exact base build, so the installed APK (sourceDir)
                // must be non-empty and match baseChecksum.
                if (abiApk.length() != 0L && FileChecksum.computeChecksum(abiApk).equalsIgnoreCase(updater.info.baseChecksum)) {
                    File patchFile = new File(downloadDir, "MTalk.patch");

                    if (Updater.downloadFile(updater, patchFile, true) && patchFile.exists()) {
                        String checksum = FileChecksum.computeChecksum(patchFile);

                        if (checksum.equalsIgnoreCase(updater.info.patchChecksum)) {
                            updater.handler.sendEmptyMessage(3);

                            try {
                                // Only a return of 0 counts as success; any other value skips
                                // verification and leaves the patch file in place.
                                int flag = PatchUtil.applyPatch(updater.context, target.getAbsolutePath(),
                                        patchFile.getAbsolutePath());

                                if (flag == 0) {
                                    String checksum2 = updater.info.checksum;
                                    String checksum3 = FileChecksum.computeChecksum(target);

                                    if (checksum3.equalsIgnoreCase(checksum2)) {
                                        updater.handler.sendEmptyMessage(4);
                                        shouldDownload = false;
                                    } else {
                                        // shouldDownload stays true here, so a full download
                                        // follows the mismatch report.
                                        updater.handler.sendEmptyMessage(6);
                                    }
                                    // Clean up patch file
                                    if (patchFile.exists()) {
                                        patchFile.delete();
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }

        // Stops after a cancel during the patch download, or when the patched file has already
        // verified.
        if(updater.cancelled || !shouldDownload) {
            return;
        }

        // False when every URL failed or the download was cancelled; no verification code is sent
        // then.
        if(!Updater.downloadFile(updater, target, false)) {
            return;
        }

        String checksum = FileChecksum.computeChecksum(target);

        if (checksum.equalsIgnoreCase(updater.info.checksum)) {
            updater.handler.sendEmptyMessage(4);
        } else {
            updater.handler.sendEmptyMessage(6);
        }
    }
}
