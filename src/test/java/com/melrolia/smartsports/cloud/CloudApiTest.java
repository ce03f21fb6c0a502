/*
 * Robolectric tests that drive CloudApi against the TestEnv server and check its status codes, its
 * data and the shared preferences it writes. The first test covers the reply shapes. A plain error
 * returns only the server's desc text. A 466 or 465 returns the whole JSON body as a string. It
 * then covers a refused connection and an empty address. The second test shows that a 464 reply
 * from a screen's CloudApi starts LoginActivity and clears the stored login. A new CloudApi is
 * built after each address change, so the changed preferences are the ones used.
 */
package com.melrolia.smartsports.cloud;

import static com.melrolia.smartsports.TestEnv.app;
import static com.melrolia.smartsports.TestEnv.form;
import static com.melrolia.smartsports.TestEnv.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.JsonParser;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.login.LoginActivity;
import com.melrolia.smartsports.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/** How CloudHTTPApi/CloudApi turn the server's replies into status, data and the app's state. */
@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {

    @Test
    public void errorsGiveTheDescBut465And466TheWholeBody() throws Exception {
        TestEnv.pointAppAtServer();
        CloudApi api = new CloudApi(app());
        // Mismatched passwords give 400, and the data is just the description string, not JSON.
        CloudResponeseData r = api.register(form("Email", "api-466@run.example", "Password", "a1", "cPassword", "b2"), 0);
        assertEquals(400, r.getStatusCode());
        assertEquals("The passwords do not match", r.getData());

        // Registering with matching passwords leaves an account that is not yet activated, which
        // is what makes the next login answer 466.
        assertEquals(200, api.register(form("Email", "api-466@run.example", "Password", "a1", "cPassword", "a1"), 0)
                .getStatusCode());
        r = api.login(form("UserId", "api-466@run.example", "Password", "a1"), 0);
        assertEquals(466, r.getStatusCode());
        // For 466 the data is the raw body text, so it has to be parsed before desc can be read.
        assertEquals("The account is not activated",
                JsonParser.parseString((String) r.getData()).getAsJsonObject().get("desc").getAsString());
        // Even on 466 the user name is stored under USERS, while Have_Login stays false.
        assertEquals("api-466@run.example", Utils.getSharedPreferenceStringValue(app(), "USERS", ""));
        assertFalse(Utils.getSharedPreferenceBooleanValue(app(), "Have_Login", false));

        // a verified account with no profile yet: 465, and the token is kept for the profile screen
        server().addUser("api-465@run.example", "a1", false);
        r = api.login(form("UserId", "api-465@run.example", "Password", "a1"), 0);
        assertEquals(465, r.getStatusCode());
        // In the 465 body the token sits under item.token, and the same value must appear in the
        // TOKEN preference.
        String token = JsonParser.parseString((String) r.getData()).getAsJsonObject()
                .getAsJsonObject("item").get("token").getAsString();
        assertEquals(token, Utils.getSharedPreferenceStringValue(app(), "TOKEN", ""));
        assertEquals(server().userId("api-465@run.example"), Utils.getSharedPreferenceStringValue(app(), "ID", ""));
        assertTrue(Utils.getSharedPreferenceBooleanValue(app(), "Have_Login", false));

        // no server there: a connect error; no URL: nothing sent
        int closed;
        // Binding port 0 takes any free port, and closing the socket at the end of the try leaves
        // that port with nothing listening, so the connect fails.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Utils.setSharedPreferenceValue(app(), "cloud_port", String.valueOf(closed));
        assertEquals(CloudHttpApiError.NET_CONNECT_ERR, new CloudApi(app()).getAdsVersion().getStatusCode());
        Utils.setSharedPreferenceValue(app(), "cloud_ip_address", "");
        assertEquals(0, new CloudApi(app()).getAdsVersion().getStatusCode());
    }

    @Test
    public void expiredTokenSendsTheUserBackToLogIn() {
        String user = TestEnv.signedInUser("api-464@run.example", "a1");
        server().expireTokens(user);
        // A real Activity is passed so the 464 handling has a screen to start LoginActivity from
        // and finish, and its shadow records the started intent.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CloudResponeseData r = new CloudApi(screen).getAllUserShoes();
        assertEquals(464, r.getStatusCode());
        assertEquals("Token is invalid or expired", r.getData());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("", Utils.getSharedPreferenceStringValue(app(), "TOKEN", ""));
        // The default here is true, so the assertion passes only if Have_Login was actually
        // written as false.
        assertFalse(Utils.getSharedPreferenceBooleanValue(app(), "Have_Login", true));
    }
}
