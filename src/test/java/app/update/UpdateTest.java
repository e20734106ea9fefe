/*
 * Drives the APK update flow end to end against a MockWebServer. It covers a download request
 * through the installer channel of Host, MD5 checking of the saved file, trying URLs in turn, and
 * applying a binary patch to the installed APK. It also covers the install-permission detour and
 * the install session with its user confirmation. Progress is read back from the event strings
 * Host records, filtered by channel, and awaitDownloadEnd follows each start because the download
 * finishes asynchronously.
 */
package app.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.provider.Settings;
import app.checksum.FileChecksum;
import com.zenberio.viipractice.Host;
import com.zenberio.viipractice.R;
import java.io.File;
import java.util.*;
import java.util.stream.Collectors;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The fake APK: 50,000 random bytes seeded with 7, so every run serves the same content.
     */
    private final byte[] apk = new byte[50_000];
    private final MockWebServer server = new MockWebServer();
    private Application app;
    private Host host;
    /**
     * Expected checksum, computed by FileChecksum from a temp copy of apk.
     */
    private String md5;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(apk);
        File made = File.createTempFile("made", ".apk");
        java.nio.file.Files.write(made.toPath(), apk);
        md5 = FileChecksum.computeChecksum(made);
        server.start();
        // Mounted external storage, since the download target lies in the app's external files
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        // A Host that collects events; its line callback ignores output.
        host = new Host(line -> { });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void grant(boolean granted) {
        // Sets whether the package manager reports that this app may request package installs.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(granted);
    }

    private String serve() {
        // Each call queues one full APK response; the URL points at the same server's /app.apk.
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        return server.url("/app.apk").toString();
    }

    /**
     * Starts a download of app.apk with the given MD5 and URL list through the installer channel,
     * expecting a null reply. Earlier events are cleared first, so states() sees only this run.
     */
    private void download(String md5, String... urls) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("fileName", "app.apk");
        args.put("md5", md5);
        args.put("urls", Arrays.asList(urls));
        host.events.clear();
        assertNull(host.call("installer", "startDownload", args));
        awaitDownloadEnd();
    }

    private void awaitDownloadEnd() throws InterruptedException {
        // Stops on either end state after at most 500 passes of 10. It then passes 300 more, so
        // events after install_ready, such as install_start, are recorded.
        for (int i = 0; i < 500 && !states().contains("install_ready") && !states().contains("md5_fail"); i++) {
            host.pass(10);
        }
        host.pass(300);
    }

    /** install_state states in order, repeated "downloading" states counted once. */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (String e : events("install_state")) {
            // Keeps just the word after state=, so {state=downloading} becomes downloading.
            String state = e.replaceAll(".*state=(\\w+).*", "$1");
            if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) states.add(state);
        }
        return states;
    }

    private List<String> events(String channel) {
        // Reads the shared event list under its own lock.
        synchronized (host.events) {
            // Strips the prefix "event " plus the channel plus ": ", which is the channel length
            // plus 8. For install_state that is 13 + 8 = 21 characters.
            return host.events.stream().filter(e -> e.startsWith("event " + channel + ": "))
                    .map(e -> e.substring(channel.length() + 8)).collect(Collectors.toList());
        }
    }

    private File target() {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
    }

    private int sessions() {
        // Install sessions created so far; each handed-over APK shows up as one.
        return app.getPackageManager().getPackageInstaller().getAllSessions().size();
    }

    @Test
    public void downloadThroughChannelHandsApkToInstaller() throws Exception {
        grant(true);
        download(md5, serve());
        // The full success path, with the run of downloading states counted once.
        assertEquals(Arrays.asList("download_requested", "download_start", "downloading",
                "download_finish", "install_ready", "install_start"), states());
        // Progress arrives as several numbers ending at 100.
        List<Integer> progress = events("download_progress").stream().map(Integer::valueOf).collect(Collectors.toList());
        assertTrue(progress.size() > 1);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(md5, FileChecksum.computeChecksum(target()));
        assertEquals(1, sessions());
    }

    @Test
    public void md5DecidesAndAMatchingFileIsNotFetchedAgain() throws Exception {
        grant(true);
        // A wrong MD5 ends in md5_fail, with no install_ready and no session.
        download("0123456789abcdef0123456789abcdef", serve());
        assertEquals("md5_fail", states().get(states().size() - 1));
        assertFalse(states().contains("install_ready"));
        assertEquals(0, sessions());

        // The file now on disk has the right MD5: asked again, it is installed without a request.
        download(md5.toUpperCase(), server.url("/app.apk").toString());
        // The uppercase form still matches, there is no download_start, and the request count
        // stays at the first download's 1.
        assertEquals(Arrays.asList("download_requested", "download_finish", "install_ready", "install_start"), states());
        assertEquals(1, server.getRequestCount());
        assertEquals(1, sessions());
    }

    @Test
    public void urlsAreTriedInTurnAndAnEmptyListIsAnError() throws Exception {
        grant(true);
        MockWebServer dead = new MockWebServer();
        dead.start();
        String deadUrl = dead.url("/app.apk").toString();
        dead.shutdown();
        server.enqueue(new MockResponse().setResponseCode(404));
        // The first URL refuses connections because its server is shut down, and the second
        // answers 404, so the third succeeds. Only the last two reach server, giving 2 requests.
        download(md5, deadUrl, server.url("/gone.apk").toString(), serve());
        assertTrue(states().containsAll(Arrays.asList("download_finish", "install_ready", "install_start")));
        assertEquals(2, server.getRequestCount());
        assertEquals(md5, FileChecksum.computeChecksum(target()));

        // An empty URL list yields a download_error with message empty_urls right after the
        // request. Raw events are compared because states() drops the message.
        download(md5);
        assertEquals(Arrays.asList("{state=download_requested}", "{state=download_error, message=empty_urls}"),
                events("install_state"));
    }

    @Test
    public void aPatchForTheInstalledApkIsFetchedCheckedAndApplied() throws Exception {
        grant(true);
        // The installed APK is the first 48,000 bytes of apk, and the patch is a jbsdiff diff from
        // it to the full apk. Applying the patch must therefore reproduce apk's MD5.
        byte[] base = Arrays.copyOf(apk, 48_000);
        File installed = File.createTempFile("installed", ".apk");
        java.nio.file.Files.write(installed.toPath(), base);
        app.getApplicationInfo().sourceDir = installed.getPath();
        java.io.ByteArrayOutputStream patch = new java.io.ByteArrayOutputStream();
        io.sigpipe.jbsdiff.Diff.diff(base, apk, patch);
        File patchFile = File.createTempFile("made", ".patch");
        java.nio.file.Files.write(patchFile.toPath(), patch.toByteArray());
        server.enqueue(new MockResponse().setBody(new Buffer().write(patch.toByteArray())));

        DownloadConfig config = new DownloadConfig();
        config.fileName = "app.apk";
        config.patchEnabled = true;
        // The Updater is wired by hand with base, patch and full checksums plus both URL lists.
        // Its download thread is then started directly instead of through the channel.
        Updater updater = new Updater(host.activity, config);
        updater.observer = new app.bridge.InstallErrorReporter(host.activity);
        updater.info = new app.model.UpdateInfo();
        updater.info.checksum = md5;
        updater.info.baseChecksum = FileChecksum.computeChecksum(installed);
        updater.info.patchChecksum = FileChecksum.computeChecksum(patchFile);
        updater.info.patchUrls.add(server.url("/app.patch").toString());
        updater.info.fullUrls.add(server.url("/app.apk").toString());
        host.events.clear();
        updater.downloadThread = new DownloadThread(updater);
        updater.downloadThread.start();
        awaitDownloadEnd();
        // Only the patch URL is requested, the full-APK URL is never fetched, and the patched file
        // has the full APK's MD5.
        assertEquals("/app.patch", server.takeRequest().getPath());
        assertEquals(1, server.getRequestCount());
        assertEquals(md5, FileChecksum.computeChecksum(target()));
    }

    @Test
    public void withoutPermissionItAsksAndInstallsOnceGranted() throws Exception {
        grant(false);
        download(md5, serve());
        // Without permission, the flow stops at install_permission_required, with no install
        // started and no session.
        assertEquals("install_permission_required", states().get(states().size() - 1));
        assertFalse(states().contains("install_start"));
        assertEquals(0, sessions());

        host.call("installer", "openInstallPermission", null);
        // openInstallPermission starts the unknown-sources settings screen for a result, aimed at
        // this package.
        Intent settings = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        grant(true);
        host.events.clear();
        // After granting, installApk starts the install of the file already on disk without a new
        // download.
        host.call("installer", "installApk", null);
        host.pass(300);
        assertEquals(Arrays.asList("install_start"), states());
        assertEquals(1, sessions());
    }

    @Test
    public void installerConfirmationIsShownToTheUser() throws Exception {
        File file = target();
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), apk);
        // install returns the install-started string, and the first receiver registered for the
        // result broadcast is then fed a result by hand.
        assertEquals(R.string.install_started, ApkInstaller.install(file.getPath(), app, 1));
        Intent result = new Intent("com.zenberio.viipractice.INSTALL_RESULT");
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // A pending-user-action result carrying a confirmation intent makes the receiver start
        // that intent, so the installer's confirmation reaches the user.
        result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION);
        result.putExtra(Intent.EXTRA_INTENT, confirm);
        shadowOf(app).getReceiversForIntent(result).get(0).onReceive(app, result);
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }
}
