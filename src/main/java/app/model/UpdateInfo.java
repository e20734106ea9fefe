package app.model;

import java.util.ArrayList;
import java.util.List;

/** An available update: the APK's name, MD5, version and the URLs it is downloaded from. */
public final class UpdateInfo {
    public String fileName;
    public String checksum;
    public String versionName;
    public long fileSize;
    public String desc;
    public List<String> fullUrls = new ArrayList<>();
    public List<String> patchUrls = new ArrayList<>();
}
