/*
 * Logs out from the drawer header. It first cancels, and the user must stay signed in. It then
 * confirms, and the phone must return to the start screens. The confirm must clear the login flag
 * and token, empty the shoes table and make the server reject the old token. The user id and token
 * are captured before logging out, because the phone's copy is cleared.
 */
package com.melrolia.smartsports;

import static com.melrolia.smartsports.login.LoginJobsTest.assertStarts;
import static com.melrolia.smartsports.login.LoginJobsTest.drain;
import static com.melrolia.smartsports.login.LoginJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.melrolia.smartsports.login.FirstActivity;
import com.melrolia.smartsports.login.HomeActivity;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** S10: log-out from the drawer ends the session on the server and on the phone, and goes back to the start. */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuLogoutTest {

    /**
     * Clicks log-out, then the chosen button of the confirmation dialog that appears.
     */
    private static void answer(View logout, int button) {
        logout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void s10LogOutFromTheDrawer() throws Exception {
        // Clears preferences left by earlier tests, so the login flag and token come only from
        // this sign-in.
        Utils.getSharedPreferences(TestEnv.app()).edit().clear().commit();
        AntaActivity main = TestEnv.mainScreen("s10@run.example", "pw10");
        String id = TestEnv.server().userId("s10@run.example");
        // Kept now because a confirmed log-out clears it on the phone.
        String token = Utils.getSharedPreferenceStringValue(main, "TOKEN", "");
        ContentValues shoe = new ContentValues();
        shoe.put(SportsProviderContract.MyShoesTable.COLUMN_SHOES_ID, "s10-shoe");
        // A shoe row is added so the test can check that logging out empties the table.
        main.getContentResolver().insert(SportsProviderContract.URI_MYSHOES, shoe);
        View logout = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_logout);
        answer(logout, DialogInterface.BUTTON_NEGATIVE);
        // After cancelling, the login flag is still true.
        assertTrue(Utils.getSharedPreferenceBooleanValue(main, "Have_Login", false));

        drain();
        answer(logout, DialogInterface.BUTTON_POSITIVE);
        open(FirstActivity.class);
        assertStarts(HomeActivity.class);
        assertFalse(Utils.getSharedPreferenceBooleanValue(main, "Have_Login", true));
        assertEquals("", Utils.getSharedPreferenceStringValue(main, "TOKEN", ""));
        Cursor shoes = main.getContentResolver().query(SportsProviderContract.URI_MYSHOES, null, null, null, null);
        assertEquals(0, shoes.getCount());
        shoes.close();
        URL users = new URL("http://127.0.0.1:" + TestEnv.server().port() + "/api/users/" + id + "?sst=" + token);
        // A direct call with the old token gets 464, so the session ended on the server as well.
        assertEquals(464, ((HttpURLConnection) users.openConnection()).getResponseCode());
    }
}
