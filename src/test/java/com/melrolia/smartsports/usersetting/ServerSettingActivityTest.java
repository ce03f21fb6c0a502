/*
 * Checks the server settings screen, which is reached in three ways: the landing screen's system
 * button, a burst of taps on the landing logo, and the signed-in drawer's system-setting item. The
 * test saves an address that points the app at the local test server, checks that CloudApi's
 * static BaseUri follows it and that a blank field saves no key, and then checks that each later
 * entry point shows the saved port.
 */
package com.melrolia.smartsports.usersetting;

import static com.melrolia.smartsports.login.LoginJobsTest.drain;
import static com.melrolia.smartsports.login.LoginJobsTest.offline;
import static com.melrolia.smartsports.login.LoginJobsTest.open;
import static com.melrolia.smartsports.login.LoginJobsTest.start;
import static com.melrolia.smartsports.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.login.HomeActivity;
import com.melrolia.smartsports.systemsetting.TestSettingActivity;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S3: the server settings, from the landing screen's system button and ten quick taps on its logo. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingActivityTest {

    @Test
    public void s3SettingsPointTheAppAtTheServer() throws Exception {
        SharedPreferences prefs = Utils.getSharedPreferences(TestEnv.app());
        // Preferences are cleared first so the saved values come only from this test.
        prefs.edit().clear().commit();
        String port = String.valueOf(TestEnv.server().port());
        offline();
        start();
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.home_system_button).performClick();
        ServerSettingActivity settings = open(ServerSettingActivity.class);
        type(settings, R.id.server_setting_cloud_ip_edittext, "127.0.0.1");
        type(settings, R.id.server_setting_cloud_port_edittext, port);
        type(settings, R.id.server_setting_upload_port_edittext, String.valueOf(TestEnv.server().uploadPort()));
        // A blank address (spaces only) is expected to leave the pk_server_ip_address key out of
        // the preferences entirely.
        type(settings, R.id.server_setting_pk_ip_edittext, "  ");
        settings.findViewById(R.id.server_setting_save_btn).performClick();
        assertTrue(settings.isFinishing());
        // A new CloudApi is built before the static BaseUri is read, so the check sees the saved
        // host and port.
        new CloudApi(TestEnv.app());
        assertEquals("http://127.0.0.1:" + port, CloudApi.BaseUri);
        assertFalse(prefs.contains("pk_server_ip_address"));

        View logo = home.findViewById(R.id.home_toolbar_logo);
        int taps = 0;
        // Taps the logo until some activity starts or 12 taps pass, with a 5 ms pause between
        // taps; it must take at least 10 taps.
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && taps < 12) {
            logo.performClick();
            taps++;
            Thread.sleep(5);
        }
        assertTrue(taps >= 10);
        ServerSettingActivity again = open(ServerSettingActivity.class);
        assertEquals(port, ((EditText) again.findViewById(R.id.server_setting_cloud_port_edittext)).getText().toString());

        // the drawer's "system setting" item of a signed-in user opens the same settings
        AntaActivity main = TestEnv.mainScreen("s3@run.example", "pw3");
        // Pending work from signing in is drained before using the drawer, which opens a settings
        // screen that shows the same saved port.
        drain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_system_setting, 0);
        TestSettingActivity drawer = open(TestSettingActivity.class);
        assertEquals(port, ((EditText) drawer.findViewById(R.id.server_setting_cloud_port_edittext)).getText().toString());
    }
}
