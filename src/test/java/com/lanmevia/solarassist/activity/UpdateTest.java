/*
 * Exercises the update path against a local server from RemoteSteps. The test tells the server
 * which version to offer and which APK file to serve, the mode choice or About runs the check, and
 * settle() lets the answer arrive before the latest dialog is read. For the download, the test
 * builds AppUpdateService from the intent About recorded, runs it, and then checks the progress
 * dialog, the notification and the install intent. The ArchiveReader shadow, registered through
 * @Config, lets the service read a downloaded APK's package and signer under Robolectric. An APK
 * of another package signed with the same key must end as a failed download with no install.
 */
package com.lanmevia.solarassist.activity;

import android.app.ApplicationPackageManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.parsing.ApkLite;
import android.content.pm.parsing.ApkLiteParseUtils;
import android.content.pm.parsing.result.ParseResult;
import android.content.pm.parsing.result.ParseTypeImpl;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanmevia.solarassist.AppContext;
import com.lanmevia.solarassist.R;
import com.lanmevia.solarassist.service.AppUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;
import standin.server.MonitorServer;

import static com.lanmevia.solarsystem.RemoteSteps.server;
import static com.lanmevia.solarsystem.RemoteSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check of the mode choice and of About against the server stand-in, and the
 * download by AppUpdateService up to the install request. The installed app and the served APK
 * are signed with the test key update/app-key.p12.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateTest.ArchiveReader.class)
public class UpdateTest {

    /**
     * This one password opens both the PKCS12 store and its "app" key entry.
     */
    private static final char[] KEY_PASSWORD = "android".toCharArray();
    private MonitorServer server;
    private Context context;
    /**
     * Set by each checkFromAbout() call. The download test reads the service and install intents
     * from whichever About was built last.
     */
    private ActivityAbout about;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, stopped in stopServer(); settle() from the same class is used
        // after every action that waits on it.
        server = server();
        context = AppContext.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The platform reads an archive's signature with native zip code that Robolectric lacks. This
     * reads the downloaded archive as the platform does: the package from its binary manifest
     * (the platform's own parser), the certificates from its JAR signature.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class ArchiveReader extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String path, int flags) {
            // Robolectric keeps a parsed archive per path; a copy gets the file as it is now.
            File copy;
            try {
                // Each call copies to a new temp name, so the second download in the update test
                // is read as the other package's APK. Every failure here, whether copy, parse or
                // signature, returns null, just as for an unreadable archive.
                copy = File.createTempFile("archive", ".apk");
                copy.deleteOnExit();
                Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return null;
            }
            // The platform's light parser reads the package name from the copy's binary manifest.
            // An error result gives no PackageInfo at all.
            ParseResult<ApkLite> lite = ApkLiteParseUtils.parseApkLite(
                    ParseTypeImpl.forParsingWithoutPlatformCompat().reset(), copy, 0);
            if (lite.isError()) {
                return null;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = lite.getResult().getPackageName();
            // Only AndroidManifest.xml is read. getCertificates() stays null until the entry has
            // been read to its end, so the drain comes first. A digest that does not match the
            // signature throws a SecurityException, which the catch below turns into null.
            try (JarFile jar = new JarFile(copy)) {
                JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
                InputStream in = jar.getInputStream(manifest);
                while (in.read(new byte[4096]) != -1) {
                    // reading the entry through verifies it against the signature
                }
                Certificate[] certificates = manifest.getCertificates();
                // An unsigned manifest leaves signatures unset. Otherwise only the first
                // certificate of the returned array becomes the single Signature.
                if (certificates != null) {
                    info.signatures = new Signature[]{new Signature(certificates[0].getEncoded())};
                }
            } catch (Exception e) {
                return null;
            }
            return info;
        }
    }

    private static KeyStore key() throws Exception {
        // Loaded anew on each call. signed() and the signature planted on the installed app both
        // use the "app" entry, so their certificates are equal.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = UpdateTest.class.getResourceAsStream("/update/app-key.p12")) {
            store.load(in, KEY_PASSWORD);
        }
        return store;
    }

    /** A copy of the given APK signed with the test key (v1, JAR signature). */
    private static File signed(String apk) throws Exception {
        KeyStore store = key();
        // The builder gets the private key and the entry's whole chain as an X.509 CertPath.
        // sign() writes the input ZIP plus the v1 signature files to a new temp file and leaves
        // the input as it was.
        JarSigner signer = new JarSigner.Builder((PrivateKey) store.getKey("app", KEY_PASSWORD),
                CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(store.getCertificateChain("app"))))
                .build();
        File out = File.createTempFile("update", ".apk");
        out.deleteOnExit();
        try (ZipFile in = new ZipFile(apk); FileOutputStream os = new FileOutputStream(out)) {
            signer.sign(in, os);
        }
        return out;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private AlertDialog checkFromAbout() {
        // A new About on each call replaces the field. settle() lets the check's answer arrive
        // before the latest dialog is taken.
        about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        about.findViewById(R.id.check_version).performClick();
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void modeChoiceOffersANewerVersionAndAForcedOneStays() {
        // First the version is offered without force, and the negative button just closes the
        // offer. With force, the message is update_tip filled with the forced text, the dialog
        // cannot be cancelled, and the negative button only toasts install_force while the dialog
        // stays up.
        server.setUpdate(291, false);
        Robolectric.buildActivity(ActivityModelChoose.class).setup();
        settle();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.update_find_version), message(offer));
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(offer.isShowing());

        server.setUpdate(291, true);
        Robolectric.buildActivity(ActivityModelChoose.class).setup();
        settle();
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(context.getString(R.string.update_tip), context.getString(R.string.forced_to_update)), message(offer));
        assertFalse(shadowOf(offer).isCancelable());
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(context.getString(R.string.install_force), ShadowToast.getTextOfLatestToast());
        assertTrue(offer.isShowing());
    }

    @Test
    public void aboutReportsTheLatestVersionOrTheServerError() {
        // The first check, before any setUpdate, gets the latest-version message. After solar.url
        // is moved, the same check ends in the server-error message.
        assertEquals(context.getString(R.string.update_latest_version), message(checkFromAbout()));
        // No server answers there.
        System.setProperty("solar.url", "http://127.0.0.1:9");
        assertEquals(context.getString(R.string.update_error_server), message(checkFromAbout()));
    }

    @Test
    public void updateDownloadsWithProgressAndRequestsTheInstallOnlyForThisApp() throws Exception {
        // Installed apps are signed; under Robolectric this one gets the test key's certificate.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature(key().getCertificate("app").getEncoded())};
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        server.setUpdate(291, false);
        // The served file is the app's own resource package, target/resources.ap_, re-signed with
        // the test key, so both its package name and its signer match the installed app.
        server.serveFile("SolarAssist.apk", signed("target/resources.ap_"));

        // The positive button starts AppUpdateService, which the shadow only records. Building it
        // from getNextStartedService and calling handleIntent runs the download on the test
        // thread, so the progress and notification can be checked right after.
        checkFromAbout().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Robolectric.buildIntentService(AppUpdateService.class, shadowOf(about).getNextStartedService()).create().handleIntent();
        // The bound is loose: most of the file must be reported before the progress dialog closes.
        assertTrue(progress.getProgress() > 90);
        assertFalse(progress.isShowing());
        // Both downloads post under id 1224, so the later failure replaces the finished
        // notification and is read from the same id.
        Notification done = shadowOf(notifications).getNotification(1224);
        assertEquals(context.getString(R.string.finish_download), shadowOf(done).getContentTitle().toString());
        // From targetSdk 26 a notification needs a channel; from 31 a PendingIntent needs a mutability flag.
        assertTrue(notifications.getNotificationChannel(done.getChannelId()) != null);
        assertTrue((shadowOf(done.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // The install request views the APK MIME type through a content: URI with a read grant,
        // not a file: URI.
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // An APK of another package (the platform's manifest alone), signed with the same key.
        File other = File.createTempFile("other", ".apk");
        // The APK holds only the manifest copied from the platform's framework-res.apk. The light
        // parser therefore finds a different package name, while signed() gives it the same
        // signer.
        other.deleteOnExit();
        try (ZipFile platform = new ZipFile("/usr/share/android-framework-res/framework-res.apk");
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            InputStream in = platform.getInputStream(platform.getEntry("AndroidManifest.xml"));
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        // Served under the same name as before. The service then reports download_failed, and
        // About requests no install.
        server.serveFile("SolarAssist.apk", signed(other.getPath()));
        checkFromAbout().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Robolectric.buildIntentService(AppUpdateService.class, shadowOf(about).getNextStartedService()).create().handleIntent();
        assertEquals(context.getString(R.string.download_failed),
                shadowOf(shadowOf(notifications).getNotification(1224)).getContentTitle().toString());
        assertNull(shadowOf(about).getNextStartedActivity());
    }
}
