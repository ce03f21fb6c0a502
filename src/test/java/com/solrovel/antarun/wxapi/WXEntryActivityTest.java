/*
 * Robolectric test of the WeChat log-in path through WXEntryActivity. A first attempt with no
 * WeChat app registered must toast and finish. Once a launcher activity for the WeChat package is
 * registered, the screen sends an auth request with the snsapi_userinfo scope, and a cancel reply
 * closes the reply screen. The token JSON is then given to RegisterTask, the profile is completed,
 * and the next start must go straight to the main screen. startAuth runs the same opening steps
 * for both attempts.
 */
package com.solrovel.antarun.wxapi;

import static com.melrolia.smartsports.login.LoginJobsTest.assertStarts;
import static com.melrolia.smartsports.login.LoginJobsTest.completeProfile;
import static com.melrolia.smartsports.login.LoginJobsTest.next;
import static com.melrolia.smartsports.login.LoginJobsTest.open;
import static com.melrolia.smartsports.login.LoginJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.login.HomeActivity;
import com.melrolia.smartsports.login.UpdateProfileActivity;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;
import com.tencent.mm.sdk.openapi.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * S8: WeChat log-in through the SDK stand-in. WeChat's own token service cannot be reached here, so its reply (the
 * token JSON) is handed to RegisterTask as AuthTask would; the log-in on the stand-in server and the auto log-in at
 * the next start then run as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Starts the app, taps the WeChat button on the home screen, opens the WXEntryActivity that
     * was started, and lets the main looper run 200 ms of posted work.
     */
    private static WXEntryActivity startAuth() {
        start();
        open(HomeActivity.class).findViewById(R.id.home_wechat).performClick();
        WXEntryActivity entry = open(WXEntryActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return entry;
    }

    @Test
    public void s8WeChatLogInAndAutoLogInAtStart() {
        // Cleared preferences make the first start come up without any earlier log-in.
        Utils.getSharedPreferences(TestEnv.app()).edit().clear().commit();
        TestEnv.pointAppAtServer();
        WXEntryActivity entry = startAuth();
        // With no WeChat package known, the screen shows no_weixin_installed and finishes at once.
        assertEquals(entry.getString(R.string.no_weixin_installed), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        // Registering LauncherUI with a MAIN/LAUNCHER filter makes the package manager report
        // WeChat as installed.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(TestEnv.app().getPackageManager()).addActivityIfNotPresent(weChat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(TestEnv.app().getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        entry = startAuth();
        Intent request = next();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request goes to the WeChat package and asks for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", request.getStringExtra("wx_req_scope"));

        // A reply carrying ERR_USER_CANCEL in wx_resp_errcode must simply close the reply screen.
        Intent cancelled = new Intent(TestEnv.app(), WXEntryActivity.class)
                .putExtra("wx_resp_errcode", BaseResp.ErrCode.ERR_USER_CANCEL);
        WXEntryActivity reply = Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(reply.isFinishing());

        // The token JSON carries an access token, expiry, refresh token, openid, scope and
        // unionid.
        String token = "{\"access_token\":\"at-s8\",\"expires_in\":7200,\"refresh_token\":\"rt-s8\","
                + "\"openid\":\"wx-s8\",\"scope\":\"snsapi_userinfo\",\"unionid\":\"un-s8\"}";
        // The task runs with the still-open entry screen, and the log-in then leads to the profile
        // screen, which is completed.
        new RegisterTask(entry).execute(token);
        completeProfile(open(UpdateProfileActivity.class));

        // The second start goes straight to AntaActivity, and DOMAIN records "wechat" as the
        // log-in kind.
        start();
        assertStarts(AntaActivity.class);
        assertEquals("wechat", Utils.getSharedPreferenceStringValue(TestEnv.app(), "DOMAIN", ""));

        // A rotation while WeChat is asked builds the screen and its waiting dialog again.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(TestEnv.app(), WXEntryActivity.class)).setup().recreate();
    }
}
