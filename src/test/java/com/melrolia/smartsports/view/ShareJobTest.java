/*
 * A Robolectric test of sharing a run. It ends a short phone-only indoor run and publishes it
 * once, then unticks the map section and publishes again to get the share image. It checks that
 * the image is the basic figures plus the bottom bar, that the share page previews it, and that
 * the WeChat button sends that same file and records a share on the server. Each screen is built
 * from the intent the one before started, and the last step returns the share page's result to the
 * result screen.
 */
package com.melrolia.smartsports.view;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.idleUntil;
import static com.melrolia.smartsports.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.indoorun.IndoorRunningResultActivity;
import com.melrolia.smartsports.service.runcore.RunningManager;
import com.melrolia.smartsports.service.runcore.RunningManager.RunType;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** M5: the result screen's picked sections become the image the share page shows and the selector sends. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void pickedSectionsMakeTheSharedImage() {
        String user = TestEnv.signedInUser("m5@run.example", "pw5");
        // The run is made without smart shoes.
        RunningManager.IS_WEARING_SMART_SHOES = false;
        RunningManager rm = TestEnv.bindBleService().getRunningManager();
        rm.startRunning(RunType.INDOOR_MODE, false, "");
        // Waits until the elapsed time is above zero before the run is stopped.
        idleUntil(() -> rm.getEllapsedTimeInt() > 0, 10000);
        rm.stopRunning();

        RunningResultBaseActvity result = Robolectric.buildActivity(IndoorRunningResultActivity.class).setup().get();
        View publish = result.findViewById(R.id.running_result_publish_button);
        // The first click uploads the run: the wait ends when the server holds a run record for
        // this user and the button shows the publish text again.
        publish.performClick();
        idleUntil(() -> server().records("run").stream().anyMatch(r -> r.get("UserId").getAsString().equals(user))
                && result.getString(R.string.run_publish_str).contentEquals(((android.widget.Button) publish).getText()), 10000);

        // the map section unpicked: the image is the basic figures over the bottom bar
        result.findViewById(R.id.running_result_map_publish_checkbox).performClick();
        publish.performClick();
        // A one-element array lets the lambda keep the started intent it catches.
        Intent[] toShare = new Intent[1];
        idleUntil(() -> (toShare[0] = shadowOf(result).getNextStartedActivity()) != null, 10000);
        assertEquals(SharePageActivity.class.getName(), toShare[0].getComponent().getClassName());
        String path = toShare[0].getStringExtra(SharePageActivity.SHARING_IMAGE_URL);
        Bitmap image = BitmapFactory.decodeFile(path);
        View basic = result.findViewById(R.id.running_result_basic_content_view);
        View bar = result.findViewById(R.id.running_result_image_bottom_bar);
        // With the map unticked, the image is exactly as tall as the basic content view and the
        // bar together.
        assertEquals(basic.getHeight() + bar.getHeight(), image.getHeight());

        SharePageActivity page = Robolectric.buildActivity(SharePageActivity.class, toShare[0]).setup().get();
        ImageView preview = page.findViewById(R.id.share_page_preview_image);
        // The preview holds a bitmap as tall as the saved file.
        assertEquals(image.getHeight(), ((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight());

        // WeChat is installed: its button sends the same file
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        wechat.activityInfo.applicationInfo = app().getApplicationInfo();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("image/*"), wechat);
        page.findViewById(R.id.share_page_buttun_yes).performClick();
        // The selector is built from the intent the share page's yes button started.
        ShareSelectorActivity selector = Robolectric.buildActivity(ShareSelectorActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        selector.findViewById(R.id.share_selector_wechat).performClick();
        Intent sent = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        // EXTRA_STREAM is a file Uri of the same path the share page received, so the file sent is
        // the one that was checked.
        assertEquals(Uri.fromFile(new File(path)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // A share record needs both this user and sharedto "wechat"; str gives null for a missing
        // key, so other records simply fail to match.
        idleUntil(() -> server().records("share").stream().anyMatch(s -> user.equals(str(s, "UserId"))
                && "wechat".equals(str(s, "sharedto"))), 10000);

        // back from the share page ends the result screen (RESULT_OK)
        page.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The two activities were built apart, so the page's result code is handed to the result
        // screen by hand.
        shadowOf(result).receiveResult(toShare[0], shadowOf(page).getResultCode(), null);
        assertTrue(result.isFinishing());
    }

    /**
     * Returns null when the key is absent instead of failing on a missing member.
     */
    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }
}
