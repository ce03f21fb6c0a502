/*
 * Checks the account rules under Robolectric against the app's configured server: an expired token
 * on any call, a wrong or missing verification code, and each reason sign-up is refused. Each test
 * starts from emptied shared preferences (reset). It then uses the helpers shared with
 * LoginJobsTest to launch the app, type into fields and open whichever activity the previous
 * screen started. toastAfter and checkDialog idle the main looper until a fresh toast or the
 * verification dialog appears, so every assertion reads the outcome of the asynchronous server
 * call and not an earlier state.
 */
package com.melrolia.smartsports.login;

import static com.melrolia.smartsports.login.LoginJobsTest.assertStarts;
import static com.melrolia.smartsports.login.LoginJobsTest.drain;
import static com.melrolia.smartsports.login.LoginJobsTest.open;
import static com.melrolia.smartsports.login.LoginJobsTest.start;
import static com.melrolia.smartsports.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the account jobs rest on: 464, verification failures, sign-up validation. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Before
    public void reset() {
        // commit() writes synchronously, so the login flag, token and saved user name are gone
        // before the app reads them; otherwise one test's sign-in would carry into the next.
        Utils.getSharedPreferences(TestEnv.app()).edit().clear().commit();
        // Runs after the clear, so anything this call stores in the same preferences is not wiped
        // by it.
        TestEnv.pointAppAtServer();
    }

    /**
     * Goes from launcher to home screen, then to the sign-up type dialog and its e-mail choice,
     * and returns the sign-up screen that click started; start() must come first so the home
     * screen is the next activity open() finds.
     */
    private static SignUpEmailActivity emailSignUp() {
        start();
        open(HomeActivity.class).findViewById(R.id.home_sign_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.signup_type_select_layout_email_btn).performClick();
        return open(SignUpEmailActivity.class);
    }

    /**
     * The toast record is reset before the click, so a toast from an earlier step cannot end the
     * wait. If nothing is shown within 10 s, the result is null and the caller's assertEquals
     * fails on that.
     */
    private static String toastAfter(Runnable click) {
        ShadowToast.reset();
        click.run();
        TestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only a CheckVerificationActivity ends the wait, so an older dialog such as the sign-up type
     * picker still on record does not count.
     */
    private static Dialog checkDialog() {
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckVerificationActivity, 10000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void http464FromAnyCallSendsTheUserBackToLogIn() {
        AntaActivity main = TestEnv.mainScreen("r464@run.example", "pw");
        // The tokens are expired on the server only; the app still holds its token, so the next
        // call it makes is refused.
        TestEnv.server().expireTokens(TestEnv.server().userId("r464@run.example"));
        drain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_user_info, 0);
        // Opening the profile makes the server call that is refused; the login screen is what that
        // refusal starts, so the two open calls must come in this order.
        open(UpdateProfileActivity.class);
        LoginActivity login = open(LoginActivity.class);
        assertEquals(login.getString(R.string.cloud_api_token_timeout_text), ShadowToast.getTextOfLatestToast());
        // The default is true, so this passes only if the flag was actually written as false, not
        // merely left absent.
        assertFalse(Utils.getSharedPreferenceBooleanValue(login, "Have_Login", true));
        assertEquals("", Utils.getSharedPreferenceStringValue(login, "TOKEN", ""));
        // The user name stays in the login field after logout, so only the password has to be
        // typed again.
        assertEquals("r464@run.example", ((EditText) login.findViewById(R.id.username_edittext)).getText().toString());
    }

    /** A phone account's profile, fetched from the server, shows the phone number as the account. */
    @Test
    public void phoneAccountProfileShowsTheServersPhone() {
        AntaActivity main = TestEnv.mainScreen("13800000077", "pw77");
        // With the cached profile rows deleted, the profile screen has nothing local to show and
        // must fetch from the server.
        TestEnv.app().getContentResolver().delete(SportsProviderContract.URI_PROFILE, null, null);
        drain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_user_info, 0);
        UpdateProfileActivity profile = open(UpdateProfileActivity.class);
        // A filled year field marks the fetched profile as shown; only then is the account field
        // read.
        TestEnv.idleUntil(() -> TestEnv.text(profile, R.id.update_profile_activity_year_textview).length() > 0, 10000);
        assertEquals("13800000077", TestEnv.text(profile, R.id.username_context_textview));
    }

    /** A demo account's name logs in at the server like any other name, so a wrong password is refused. */
    @Test
    public void demoNameWithAWrongPasswordIsRefused() {
        start();
        open(HomeActivity.class).findViewById(R.id.home_login).performClick();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.username_edittext, "Jay");
        type(login, R.id.password_edittext, "wrong");
        assertEquals("Wrong user name or password", toastAfter(() -> login.findViewById(R.id.login_btn).performClick()));
        assertFalse(Utils.getSharedPreferenceBooleanValue(login, "Have_Login", false));
        // No activity is started, so a refused login stays on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedAndAnUnverifiedLogInAsksForTheCode() {
        SignUpEmailActivity signUp = emailSignUp();
        type(signUp, R.id.email_edittext, "rcode@run.example");
        type(signUp, R.id.password_edittext, "abc123");
        type(signUp, R.id.cpassword_edittext, "abc123");
        ((CheckBox) signUp.findViewById(R.id.agree_checkbox)).setChecked(true);
        signUp.findViewById(R.id.button_sign_up).performClick();
        Dialog check = checkDialog();
        // Builds a six-digit code whose first digit differs from the server's last code: a code
        // starting with 0 gives 111111, any other gives 000000 (for example, a code beginning 5
        // gives 000000).
        String wrong = "0".equals(TestEnv.server().lastCode("rcode@run.example").substring(0, 1)) ? "111111" : "000000";
        ((EditText) check.findViewById(R.id.code_edittext)).setText(wrong);
        assertEquals(signUp.getString(R.string.check_verification_error),
                toastAfter(() -> check.findViewById(R.id.button_check_verification).performClick()));
        // Asking for the code again answers with the check-your-mail toast.
        assertEquals(signUp.getString(R.string.home_signup_check_code_in_email),
                toastAfter(() -> check.findViewById(R.id.get_verification_btn).performClick()));
        // Backing out leaves the code unchecked, so the account is still unverified for the login
        // below.
        check.onBackPressed();

        // later the account logs in unverified: the code is asked for, then the profile follows
        start();
        open(HomeActivity.class).findViewById(R.id.home_login).performClick();
        LoginActivity login = open(LoginActivity.class);
        // The e-mail comes back prefilled, so sign-up saved it; reset() clears it only between
        // tests.
        assertEquals("rcode@run.example", ((EditText) login.findViewById(R.id.username_edittext)).getText().toString());
        type(login, R.id.password_edittext, "abc123");
        login.findViewById(R.id.login_btn).performClick();
        Dialog again = checkDialog();
        ((EditText) again.findViewById(R.id.code_edittext)).setText(TestEnv.server().lastCode("rcode@run.example"));
        again.findViewById(R.id.button_check_verification).performClick();
        // The default is false, so the profile screen must have been started with the isSigned
        // extra set to true.
        assertTrue(open(UpdateProfileActivity.class).getIntent().getBooleanExtra("isSigned", false));
    }

    @Test
    public void signUpIsRefusedWithoutConsentForABadAddressAndForAnExistingAccount() {
        // The address is registered on the server before sign-up, so the attempt with consent
        // given meets the taken-account rule.
        TestEnv.server().addUser("rtaken@run.example", "abc123", true);
        SignUpEmailActivity signUp = emailSignUp();
        type(signUp, R.id.email_edittext, "rtaken@run.example");
        type(signUp, R.id.password_edittext, "abc123");
        type(signUp, R.id.cpassword_edittext, "abc123");
        // The checkbox is still unchecked, so consent is refused before the address or the server
        // is consulted.
        assertEquals(signUp.getString(R.string.sign_up_agree_anta_text),
                toastAfter(() -> signUp.findViewById(R.id.button_sign_up).performClick()));
        ((CheckBox) signUp.findViewById(R.id.agree_checkbox)).setChecked(true);
        assertEquals(signUp.getString(R.string.sign_up_the_account_been_used),
                toastAfter(() -> signUp.findViewById(R.id.button_sign_up).performClick()));
        // Consent stays given and the address is replaced by one that is not valid, so the format
        // rule is what refuses this attempt.
        type(signUp, R.id.email_edittext, "runner.example");
        assertEquals("Give an e-mail address or phone number",
                toastAfter(() -> signUp.findViewById(R.id.button_sign_up).performClick()));
        // None of the three refusals may have opened the verification dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CheckVerificationActivity);
    }
}
