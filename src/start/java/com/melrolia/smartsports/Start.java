/*
 * Runs the app in Robolectric against local CloudServer, PkServer and ShoeChip instances and
 * prints what each screen shows. start seeds those servers, types their addresses into the server
 * settings screen and saves. It then launches the manifest's launcher activity and follows each
 * activity the app starts by itself, at most 12 in a row. settle pumps the main looper while real
 * time passes for other threads, and show prints a screen's visible texts plus the dialogs and
 * toast that appeared since the last screen.
 */
package com.melrolia.smartsports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrolia.smartsports.usersetting.ServerSettingActivity;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.CloudServer;
import standin.PkServer;
import standin.ShoeChip;

/**
 * The start: runs the app in Robolectric (its host) against the stand-ins on this machine, and prints what each
 * screen shows. Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Shown dialogs accumulate across screens, so each one is remembered here and printed only
     * once.
     */
    private final Set<Dialog> printedDialogs = new HashSet<>();
    /**
     * How many toasts were already reported; only a rise in the count prints one.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The stand-ins, with what the real services hold before any call.
        CloudServer cloud = TestEnv.server();
        // The servers hold their ads, catalogue and firmware before the app makes any request.
        cloud.putAd("banner1.png", "http://www.sports-brand.example", TestEnv.png(640, 240, 0x2e7d32));
        cloud.putAd("banner2.png", "http://www.sports-brand.example", TestEnv.png(640, 240, 0x1565c0));
        cloud.addCatalogueShoe("A1001", "Road Runner", "Men", "Black", true, 499, 800, TestEnv.png(200, 120, 0x424242));
        cloud.addCatalogueShoe("A1002", "City Runner", "Women", "Red", false, 399, 600, TestEnv.png(200, 120, 0xc62828));
        cloud.putFirmware(4, ShoeChip.firmware(4, 4096));
        PkServer pk = TestEnv.pkServer();
        String pkAddress = PkServer.HOST, pkPort = String.valueOf(pk.getPort());
        ShoeChip chip = ShoeChip.install(app);
        System.out.println("Cloud server stand-in on 127.0.0.1:" + cloud.port() + ", run upload on port " + cloud.uploadPort()
                + "; PK server stand-in on " + pkAddress + ":" + pkPort + "; shoe chip stand-in " + chip.name + " (" + chip.mac
                + ") in Bluetooth range");

        // The server settings, entered on the app's own settings screen.
        Activity settings = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        // values and ids run in the same order, one entry per settings field.
        String[] values = {"127.0.0.1", String.valueOf(cloud.port()), String.valueOf(cloud.uploadPort()), pkAddress, pkPort};
        int[] ids = {R.id.server_setting_cloud_ip_edittext, R.id.server_setting_cloud_port_edittext,
                R.id.server_setting_upload_port_edittext, R.id.server_setting_pk_ip_edittext, R.id.server_setting_pk_port_edittext};
        for (int i = 0; i < ids.length; i++) ((EditText) settings.findViewById(ids[i])).setText(values[i]);
        settings.findViewById(R.id.server_setting_save_btn).performClick();
        show(settings);

        // The manifest's launcher activity, then every screen it opens by itself.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of 12 ends the run if screens keep opening one another; a null intent from
        // settle ends it sooner.
        for (int screens = 0; intent != null && screens < 12; screens++) {
            // The started intent's component names the class, which is loaded and built with that
            // same intent, so its extras reach the activity.
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = settle();
            show(a);
        }
        System.out.println("No further screen opened by itself.");
    }

    /** Lets the app work (main looper and its threads) for up to 3 s; returns the next screen it started. */
    private Intent settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Each pass advances the main looper by 100 ms of its clock, then sleeps 20 ms of real
        // time so background threads can post results; 3 s of real time without a new start
        // returns null.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns, and intents without a
            // component are passed over.
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private void show(Activity a) {
        System.out.println("\n=== " + a.getClass().getSimpleName() + " — title: " + a.getTitle()
                + (a.isFinishing() ? " (finished)" : ""));
        texts(a.getWindow().getDecorView(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && printedDialogs.add(d) && d.getWindow() != null) {
                System.out.println("  dialog:");
                texts(d.getWindow().getDecorView(), "    ");
            }
        }
        // Only the latest toast's text is printed, even if several appeared since the last screen.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View v, String indent) {
        // Returning here also skips every child of a hidden view.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Buttons are TextViews, so their labels print here; an empty EditText prints its hint
            // in brackets, and other views print a content description in angle brackets.
            if (t.getText().length() > 0) System.out.println(indent + t.getText());
            else if (t instanceof EditText && t.getHint() != null) System.out.println(indent + "[" + t.getHint() + "]");
        } else if (v.getContentDescription() != null) {
            System.out.println(indent + "<" + v.getContentDescription() + ">");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children keep the parent's indent, so each screen's texts print as one flat list in
            // view order.
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), indent);
        }
    }
}
