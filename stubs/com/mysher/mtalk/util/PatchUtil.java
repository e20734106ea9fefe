// Stand-in for a vendor's binary patch utility: it rebuilds the full APK from the installed one and
// a bsdiff patch, handing the work on to jbsdiff.
package com.mysher.mtalk.util;

import android.content.Context;
import io.sigpipe.jbsdiff.Patch;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class PatchUtil {
    private PatchUtil() {
    }

    /** Writes newApkPath from the app's installed APK and the patch; returns 0 on success. */
    public static int applyPatch(Context context, String newApkPath, String patchPath) throws IOException {
        byte[] oldApk = Files.readAllBytes(Paths.get(context.getApplicationInfo().sourceDir));
        byte[] patch = Files.readAllBytes(Paths.get(patchPath));
        try (OutputStream out = new FileOutputStream(newApkPath)) {
            Patch.patch(oldApk, patch, out);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
