// Stand-in for androidx.profileinstaller's startup initializer, whose AAR is not in the local
// repository. DispatchRunnable kind 6 only needs an instance of it.
package androidx.profileinstaller;

public class ProfileInstallerInitializer {
}
