/*
 * Mutable settings read by the updater's download and install threads.
 */
package app.update;

public final class DownloadConfig {

    public String fileName;

    public int installMode;

    public boolean forceFull;

    public boolean patchEnabled;

    public boolean deferInstall;

}
