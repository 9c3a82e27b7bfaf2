/*
 * Robolectric tests for UninstallerActivity. install() puts fake packages into the shadow package
 * manager, start() creates the activity with its AsyncTask held back, and load() finishes the
 * list. The tests then click rows and the button, send removal broadcasts, use the menu and keys.
 * They check the rows, the started intents, the log and the receivers. start() must come before
 * load(), since load() drains the executor that start() stored.
 */
package jp.ralroria.ncl.uninstaller;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UninstallerActivityTest {
    /**
     * Replaced on every start(); load() drains whichever executor the latest start() installed.
     */
    static PausedExecutorService executor;

    /** Installs an app whose APK file has the given length; no file when size is negative. */
    static void install(String pkg, String label, long size, int flags) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // With no publicSourceDir the app has no APK path, which the list shows as an empty size,
        // as in the "No file " row.
        if (size >= 0) {
            File apk = File.createTempFile(pkg, ".apk");
            apk.deleteOnExit();
            try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
                // setLength gives the file its full length without the test writing any bytes, so
                // the 5L << 30 case is a 5 GB file.
                file.setLength(size);
            }
            info.applicationInfo.publicSourceDir = apk.getPath();
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Starts the activity as Android does; load() then runs the task that builds its list. */
    static ActivityController<UninstallerActivity> start() {
        executor = new PausedExecutorService();
        // Queues AsyncTask background work instead of running it, so a test sees the spinner and
        // can send broadcasts before the list is built.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        return Robolectric.buildActivity(UninstallerActivity.class).setup();
    }

    static void load() {
        // Order matters: the background work runs first, then idling the main looper delivers its
        // result to the UI thread.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
    }

    /** Each row's title and size, as the list shows them. */
    static List<String> rows(UninstallerActivity activity) {
        ListView list = activity.findViewById(R.id.appList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.appTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.appSize)).getText());
        }
        return rows;
    }

    private UninstallerActivity open() throws IOException {
        // Installed out of order; the list sorts them to Alarm (com.a), Book (com.b), Cut (com.c),
        // so rows 0, 1 and 2 are those packages.
        install("com.c", "Cut", 2048, 0);
        install("com.a", "Alarm", 1000, 0);
        install("com.b", "Book", 3 << 20, 0);
        UninstallerActivity activity = start().get();
        load();
        return activity;
    }

    private App app(UninstallerActivity activity, int row) {
        return (App) ((ListView) activity.findViewById(R.id.appList)).getItemAtPosition(row);
    }

    /** Clicks a row's check box, in the recycled row view when one is given; returns the row view. */
    private View tick(UninstallerActivity activity, int row, View recycled) {
        ListView list = activity.findViewById(R.id.appList);
        // Passing an already used row view lets a test check that the adapter rebinds it to the
        // new position.
        View view = list.getAdapter().getView(row, recycled, list);
        view.findViewById(R.id.appChecked).performClick();
        return view;
    }

    private void press(UninstallerActivity activity) {
        activity.findViewById(R.id.uninstall_btn).performClick();
    }

    /** The activities started so far, in order, as "action data". */
    private List<String> started(UninstallerActivity activity) {
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, i.getAction() + " " + i.getDataString()); // Robolectric hands back the latest first
        }
        return started;
    }

    private Intent removal(String pkg) {
        return new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
    }

    private void remove(UninstallerActivity activity, String pkg) {
        activity.sendBroadcast(removal(pkg));
        shadowOf(getMainLooper()).idle();
    }

    /** Whether the interstitial has shown (its listener logs its close) after waiting ms more. */
    private boolean interstitialShownAfter(long ms) {
        // Idle time adds up across calls: 900 then 100 ms is one second after the removal.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        // ShadowLog keeps every entry of the test, so a close logged by any earlier show still
        // counts here.
        return ShadowLog.getLogsForTag("UninstallerActivity").stream().anyMatch(l -> l.msg.equals("onDismissScreen"));
    }

    @Test
    public void openShowsSpinnerThenUserAppsButItselfByNameWithSizes() throws IOException {
        install("com.b", "Cut", 2048, 0);
        install("com.c", "alarm", 1000, 0);
        install("com.a", "Disk", 5L << 30, 0);
        install("com.d", "Book", 3 << 20, 0);
        install("com.sys", "System", 10, ApplicationInfo.FLAG_SYSTEM);
        install("com.nofile", "No file", -1, 0);
        UninstallerActivity activity = start().get();
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals("Loading apps…", shadowOf(spinner).getMessage());
        // Sent while the background load still waits, the removal of com.b does not drop Cut from
        // the list the load then builds.
        activity.sendBroadcast(removal("com.b")); // arrives mid-load
        load();
        assertFalse(spinner.isShowing());
        // Sorted ignoring case, system apps left out; 3 << 20 shows as 3.0 MB, 2048 as 2.0 KB, 5L
        // << 30 as 5.0 GB.
        assertEquals(asList("alarm 1000 B", "Book 3.0 MB", "Cut 2.0 KB", "Disk 5.0 GB", "No file "), rows(activity));
    }

    @Test
    public void tickWritesIntoItsRowsAppAlsoWhenTheRowIsRecycled() throws IOException {
        UninstallerActivity activity = open();
        // Row 0's view is reused for row 1; the box then shows row 1's state and both apps end
        // ticked, while row 2 stays unticked.
        View row = tick(activity, 0, null);
        assertTrue(((CheckBox) tick(activity, 1, row).findViewById(R.id.appChecked)).isChecked());
        assertTrue(app(activity, 0).isChecked());
        assertTrue(app(activity, 1).isChecked());
        assertFalse(app(activity, 2).isChecked());
    }

    @Test
    public void uninstallStartsOnePromptPerTickedAppInListOrder() throws IOException {
        UninstallerActivity activity = open();
        // Pressing with nothing ticked starts no prompt.
        press(activity);
        assertEquals(asList(), started(activity));
        // Ticked as row 2 then row 0, yet the prompts come out as com.a then com.c, in list order.
        tick(activity, 2, null);
        tick(activity, 0, null);
        press(activity);
        assertEquals(asList(Intent.ACTION_DELETE + " package:com.a", Intent.ACTION_DELETE + " package:com.c"),
                started(activity));
    }

    @Test
    public void removedPackageLeavesListAndShowsInterstitialOneSecondLater() throws IOException {
        UninstallerActivity activity = open();
        tick(activity, 1, null);
        press(activity);
        // Removing com.b, the ticked app, drops its row at once; the interstitial waits a full
        // second.
        remove(activity, "com.b");
        assertEquals(asList("Alarm 1000 B", "Cut 2.0 KB"), rows(activity));
        assertFalse(interstitialShownAfter(900));
        assertTrue(interstitialShownAfter(100));
    }

    @Test
    public void interstitialOnlyForFirstTickedListedAppOfLatestPressOnceLoaded() throws IOException {
        UninstallerActivity activity = open();
        tick(activity, 0, null);
        tick(activity, 1, null);
        press(activity);
        // A removal flagged as replacing is an update and must leave com.a listed; an unlisted
        // package changes nothing, so three rows remain.
        activity.sendBroadcast(removal("com.a").putExtra(Intent.EXTRA_REPLACING, true)); // an update
        remove(activity, "com.other");
        assertEquals(3, rows(activity).size());
        // com.b was ticked but was not the first ticked app, so its removal shows no interstitial.
        remove(activity, "com.b");
        // Rows 0 and 1 now hold com.a and com.c, and this press is the latest one from here on.
        tick(activity, 0, null);
        tick(activity, 1, null);
        press(activity);
        remove(activity, "com.a");
        assertEquals(asList("Cut 2.0 KB"), rows(activity));
        // A fresh stub ad that was never loaded, so isLoaded() is false when com.c goes.
        activity.interstitial = new InterstitialAd(activity); // not loaded
        remove(activity, "com.c");
        // Since the log holds the whole test, false here means no removal above showed the ad.
        assertFalse(interstitialShownAfter(2000));
    }

    @Test
    public void menuOpensStore() {
        UninstallerActivity activity = start().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("More apps", menu.getItem(0).getTitle());
        assertEquals("Ratings", menu.getItem(1).getTitle());
        assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
        assertTrue(activity.onOptionsItemSelected(menu.getItem(1)));
        assertEquals(asList(Intent.ACTION_VIEW + " market://search?q=pub:ExampleDev",
                Intent.ACTION_VIEW + " market://details?id=jp.ralroria.ncl.uninstaller"), started(activity));
    }

    @Test
    public void adsLoadAndClosingUnregistersReceiver() {
        ActivityController<UninstallerActivity> controller = start();
        UninstallerActivity activity = controller.get();
        View banner = ((LinearLayout) activity.findViewById(R.id.container)).getChildAt(0);
        // The stub AdView turns its dp size into pixels, so this holds when the banner's dp width
        // times density equals the screen width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, banner.getWidth());
        assertTrue(activity.interstitial.isLoaded());
        // One receiver is registered while the activity lives, and destroying the activity must
        // remove it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void backClosesScreenAndOtherKeysDoNot() {
        UninstallerActivity activity = start().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
