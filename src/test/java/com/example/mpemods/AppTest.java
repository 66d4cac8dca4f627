/*
 * Drives the app's main screen, reached through StartApp the way the launcher reaches it, and
 * checks each step by clicking views found by resource name, then reading toasts, dialogs and
 * started intents from Robolectric shadows. Before each test, the static flags down1..down8 on
 * S4Fragment and inst1..inst8 on S5Fragment are cleared by reflection, so every test starts with
 * no part downloaded or installed. The device is also set online over wifi with storage permission
 * granted. Each test assigns main before its first tap, and the dialog counts add up across every
 * activity a test opens.
 */
package com.example.mpemods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import com.example.mpemods.zzz.S4Fragment;
import com.example.mpemods.zzz.S5Fragment;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A connected wifi network. Passing it to setActiveNetwork makes the app see itself online,
     * while passing null simulates having no connection.
     */
    private final NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    private Activity main;

    @Before
    public void onlineWithStoragePermission() throws Exception {
        // There are eight parts. getField only finds public fields, and setBoolean takes a null
        // target because the flags are static.
        for (int n = 1; n <= 8; n++) {
            S4Fragment.class.getField("down" + n).setBoolean(null, false);
            S5Fragment.class.getField("inst" + n).setBoolean(null, false);
        }
        setActiveNetwork(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void setActiveNetwork(NetworkInfo info) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /**
     * Looking up ids by name lets the loops build numbered names such as btnDown1 to btnDown8
     * instead of naming each R field.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** Taps the view and lets a second pass, the app's delay before each result. */
    private void tap(String name) {
        main.findViewById(id(name)).performClick();
        // This moves the paused main looper's clock forward and runs every task due by then,
        // including ad callbacks posted with no delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * This counts only AlertDialogs among every dialog shown since the test began, including
     * dialogs from an activity that was later replaced.
     */
    private long alertDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    /**
     * All eight parts are downloaded first, then parts 1 to installs are installed in order; for
     * example, installs = 6 leaves parts 7 and 8 uninstalled.
     */
    private void downloadAndInstall(int installs) {
        for (int n = 1; n <= 8; n++) tap("btnDown" + n);
        for (int n = 1; n <= installs; n++) tap("btnInstall" + n);
    }

    @Test
    public void launcherStartsTheSixSteps() throws Exception {
        main = StartApp.launch();
        assertTrue(main instanceof MainActivity);
        for (int n = 1; n <= 8; n++) {
            assertNotNull(main.findViewById(id("btnDown" + n)));
            assertNotNull(main.findViewById(id("btnInstall" + n)));
        }
        assertNotNull(main.findViewById(id("btnReview")));
    }

    @Test
    public void reviewOpensTheStoreAppElseTheStorePage() throws Exception {
        main = StartApp.launch();
        // With this set, startActivity throws when no activity resolves the intent, so which URI
        // the review tap opens depends on the resolve infos registered.
        shadowOf(app).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=minecraft.mk.mods.k");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        tap("btnReview");
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());

        // Once the market URI also resolves, the tap is expected to start it in preference to the
        // web page.
        Uri market = Uri.parse("market://details?id=minecraft.mk.mods.k");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), new ResolveInfo());
        tap("btnReview");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market, started.getData());
    }

    @Test
    public void downloadEndsInOneDialogWithOrWithoutALoadedAd() throws Exception {
        // Before the first pass of the main loop no ad has loaded yet.
        main = Robolectric.buildActivity(MainActivity.class, StartApp.nextIntent()).create().start().resume().get();
        // Even with no ad loaded yet, the tap must set down2 and show exactly one dialog.
        tap("btnDown2");
        assertTrue(S4Fragment.down2);
        assertEquals(1, alertDialogs());

        // A fresh launch. This download must tick chDown1 and add exactly one dialog, titled with
        // text_downloaded_ok, bringing the total to 2.
        main = StartApp.launch();
        tap("btnDown1");
        assertTrue(S4Fragment.down1);
        assertTrue(((CheckBox) main.findViewById(id("chDown1"))).isChecked());
        assertEquals(2, alertDialogs());
        assertEquals(app.getString(R.string.text_downloaded_ok),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The next ad show reports onAdFailedToShowFullScreenContent. The download must still
        // finish and bring the dialog total to 3.
        InterstitialAd.failNextShow = true;
        tap("btnDown3");
        assertTrue(S4Fragment.down3);
        assertEquals(3, alertDialogs());
    }

    @Test
    public void downloadNeedsNetworkAndStoragePermission() throws Exception {
        main = StartApp.launch();
        setActiveNetwork(null);
        tap("btnDown1");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        setActiveNetwork(wifi);
        // With the permission denied, the app asks for it. The shadow records that request but
        // never answers, so the denial is delivered by hand with the request code the app used.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap("btnDown1");
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required", ShadowToast.getTextOfLatestToast());
        // A refused permission leaves the part not downloaded and shows no dialog.
        assertFalse(S4Fragment.down1);
        assertEquals(0, alertDialogs());
    }

    @Test
    public void installNeedsItsDownloadAndPartEightNeedsAllParts() throws Exception {
        main = StartApp.launch();
        tap("btnInstall3");
        assertEquals("Download of part 3 is required", ShadowToast.getTextOfLatestToast());
        assertFalse(S5Fragment.inst3);

        // Parts 1 to 8 are downloaded and parts 1 to 6 installed. Part 8 is then refused because
        // part 7 is still not installed.
        downloadAndInstall(6);
        assertTrue(((CheckBox) main.findViewById(id("chInstall3"))).isChecked());
        tap("btnInstall8");
        assertEquals("Required download and install all parts", ShadowToast.getTextOfLatestToast());
        assertFalse(S5Fragment.inst8);

        // A failed ad show must not block the install of part 7.
        InterstitialAd.failNextShow = true;
        tap("btnInstall7");
        assertTrue(S5Fragment.inst7);
    }

    @Test
    public void lastInstallOpensTheAddOnThroughTheFileProvider() throws Exception {
        main = StartApp.launch();
        downloadAndInstall(8);
        // Confirming the last install's dialog tries to open the add-on. With no app registered to
        // handle it, a toast appears and no activity starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.text_minecraft_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A made-up activity that accepts ACTION_VIEW for application/mcaddon, matching the
        // mcaddon extension that BuildVariantPro returns.
        ComponentName game = new ComponentName("com.game", "com.game.Open");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/mcaddon");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
        // The system may clear the cache folder between openings.
        File manual = new File(app.getCacheDir(), "manual");
        // This relies on the first attempt having created the manual folder, because listFiles
        // returns null for a missing folder. After the deletion, the app must create the folder
        // and copy the file again.
        for (File copy : manual.listFiles()) copy.delete();
        manual.delete();
        // Tapping install 8 again brings the confirming dialog back.
        tap("btnInstall8");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/mcaddon", started.getType());
        // The add-on is served as a content URI through the app's provider, pointing at
        // manual/mmod.mcaddon in the cache.
        assertEquals("content://minecraft.mk.mods.k.provider/manual/mmod.mcaddon", started.getData().toString());
        File[] copies = manual.listFiles();
        // Exactly one copy must exist, matching the bundled asset byte for byte.
        assertEquals(1, copies.length);
        try (InputStream asset = app.getAssets().open("mmod.mcaddon")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copies[0].toPath()));
        }
    }
}
