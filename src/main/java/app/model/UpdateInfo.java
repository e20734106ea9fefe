package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An available update: the APK's name, MD5, version and the URLs it is downloaded from. A patch
 * update also names the MD5 of the installed APK it applies to and the MD5 of the patch itself.
 */
public final class UpdateInfo {
    public String fileName;
    public String checksum;
    public String versionName;
    public long fileSize;
    public String desc;
    public List<String> fullUrls = new ArrayList<>();
    public List<String> patchUrls = new ArrayList<>();
    public String baseChecksum;
    public String patchChecksum;
}
