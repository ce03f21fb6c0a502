/*
 * Tests the app's start and account flows under Robolectric: routing at launch by the saved
 * account, the landing banner and terms, log-in and password reset, sign-up by e-mail and by phone
 * with a verification code, log-in through an oauth2 web page, and editing and reloading every
 * profile field. Each test starts from cleared shared preferences and an app pointed at the test
 * server, then drives screens by finding views and clicking them. Which screen the app opens is
 * read from Robolectric's queue of started intents: next waits for one and takes it off the queue,
 * open builds the activity from it, drain empties the queue, and start relaunches from
 * FirstActivity after draining, so an intent left from an earlier step is never mistaken for a new
 * one. The dialog helpers pick, choose and latestDialogView each act on the most recent dialog
 * shown.
 */
package com.melrolia.smartsports.login;

import static com.melrolia.smartsports.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrolia.smartsports.AntaActivity;
import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.cloud.CloudApi;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.PhotoChooserUtility;
import com.melrolia.smartsports.utils.Utils;
import com.google.gson.JsonObject;
import com.solrovel.antarun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and account jobs S1–S10, each from the program's own entry against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void reset() {
        // commit writes synchronously, so the saved account is gone before the server is set and
        // any screen starts.
        Utils.getSharedPreferences(TestEnv.app()).edit().clear().commit();
        TestEnv.pointAppAtServer();
    }

    /** The next activity the app starts (on any thread), waiting for it. */
    public static Intent next() {
        Intent[] got = new Intent[1];
        // The assignment inside the condition keeps the intent found by the poll;
        // getNextStartedActivity removes it from the queue, so each intent is returned by next
        // only once.
        TestEnv.idleUntil(() -> (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        return got[0];
    }

    public static void assertStarts(Class<? extends Activity> cls) {
        // Only an explicit intent has a component; an implicit one, such as a view intent, makes
        // this line throw.
        assertEquals(cls.getName(), next().getComponent().getClassName());
    }

    /** Builds the activity the app starts next, which must be of this class. */
    public static <T extends Activity> T open(Class<T> cls) {
        return TestEnv.open(cls, next());
    }

    public static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The launcher starts the app again (what the screens before started is dropped). */
    public static void start() {
        drain();
        // setup runs create, start and resume, so FirstActivity's routing runs right here.
        Robolectric.buildActivity(FirstActivity.class).setup();
    }

    public static void offline() {
        // With no active network info the app sees no connection at all.
        shadowOf((ConnectivityManager) TestEnv.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void s1StartRoutesByTheSavedAccount() {
        // With no saved account, launch leads to the landing screen.
        start();
        assertStarts(HomeActivity.class);

        TestEnv.signedInUser("s1@run.example", "pw1");
        start();
        assertStarts(AntaActivity.class);
        assertEquals(TestEnv.server().userId("s1@run.example"), Utils.getSharedPreferenceStringValue(TestEnv.app(), "ID", ""));

        // An account added to the server with false and saved under USERS sends the launch to the
        // profile screen with isSigned set.
        TestEnv.server().addUser("s1b@run.example", "pw1", false);
        Utils.setSharedPreferenceValue(TestEnv.app(), "USERS", "s1b@run.example");
        start();
        assertTrue(open(UpdateProfileActivity.class).getIntent().getBooleanExtra("isSigned", false));

        // Offline and with an empty token, launch still reaches the main screen and leaves the
        // token empty.
        offline();
        Utils.setSharedPreferenceValue(TestEnv.app(), "TOKEN", "");
        start();
        assertStarts(AntaActivity.class);
        assertEquals("", Utils.getSharedPreferenceStringValue(TestEnv.app(), "TOKEN", ""));
    }

    @Test
    public void s2LandingShowsTheServersBannerAndTheTerms() {
        TestEnv.server().putAd("ad1.png", "http://ads.example/one", TestEnv.png(40, 20, 0xff0000));
        TestEnv.server().putAd("ad2.png", "ads.example/two", TestEnv.png(40, 20, 0x00ff00));
        start();
        HomeActivity home = open(HomeActivity.class);
        ViewGroup dots = (ViewGroup) home.findViewById(R.id.indicatior_view);
        // Two indicator dots mean both ads from the server have loaded.
        TestEnv.idleUntil(() -> dots.getChildCount() == 2, 10000);
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        ((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
        Intent ad = next();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://ads.example/two", ad.getDataString());

        TextView remind = (TextView) home.findViewById(R.id.home_remind);
        Spanned text = (Spanned) remind.getText();
        // The reminder text's first clickable span is the one that opens the terms dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(remind);
        TextView terms = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.anta_terms_of_server_context_textview);
        assertTrue(terms.getText().toString().contains("Privacy Policy"));

        home.findViewById(R.id.home_login).performClick();
        assertStarts(LoginActivity.class);

        offline();
        // Without a network the landing screen has five indicator dots instead of the server's
        // two.
        HomeActivity bundled = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(5, ((ViewGroup) bundled.findViewById(R.id.indicatior_view)).getChildCount());
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first view of this class in the tree. */
    public static <T extends View> T find(View v, Class<T> cls) {
        // The search is depth first in child order and checks a view before its children, so a
        // matching root is returned itself; null means no match anywhere in the tree.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        return null;
    }

    private static View latestDialogView() {
        // The decor view covers the dialog's whole window, so find can reach every view inside it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Opens a picker by its label and confirms it, the values set first by the given step. */
    private static void pick(Activity a, int label, java.util.function.Consumer<View> set) {
        a.findViewById(label).performClick();
        // The step runs on the open dialog before it is confirmed; the confirm click goes to the
        // first Button in depth-first order, so it relies on that button coming first in the
        // dialog's layout.
        set.accept(latestDialogView());
        find(latestDialogView(), Button.class).performClick();
    }

    /** Opens a list picker by its label and clicks the item with this text. */
    private static void choose(Activity a, int label, String item) {
        a.findViewById(label).performClick();
        // The cast to the support AlertDialog is what gives access to the dialog's list.
        ListView list = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
    }

    /** Fills the profile's required fields through its pickers and saves: the sign-up ends on the main screen. */
    public static void completeProfile(UpdateProfileActivity p) {
        p.findViewById(R.id.gender_man_radiobutton).performClick();
        for (int label : new int[] {R.id.update_profile_activity_year_textview, R.id.height_context_textview,
                R.id.weight_context_textview}) {
            // An empty step confirms each picker at its preset value; s5 later finds height 170 on
            // the server, so that is the height picker's preset.
            pick(p, label, v -> { });
        }
        p.findViewById(R.id.upload_all_btn).performClick();
        // The success dialog appears only after the save reaches the server, so its button is
        // waited for before it is clicked.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.signup_success_dailog_button) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.signup_success_dailog_button).performClick();
        assertStarts(AntaActivity.class);
    }

    @Test
    public void s4LogInAndForgotPassword() {
        TestEnv.server().addUser("s4@run.example", "pw4", true);
        start();
        open(HomeActivity.class).findViewById(R.id.home_login).performClick();
        LoginActivity login = open(LoginActivity.class);
        // Only the name is typed, so the log-in click is refused with the empty-field toast and no
        // request is made.
        type(login, R.id.username_edittext, "s4@run.example");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.login_username_password_is_null_text), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.forget_password_remind).performClick();
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.get_password_dailog_title_textview) != null, 10000);
        // The code the server last sent for this account is used as the new password.
        String newPassword = TestEnv.server().lastCode("s4@run.example");
        type(login, R.id.password_edittext, newPassword);
        login.findViewById(R.id.login_btn).performClick();
        assertStarts(AntaActivity.class);
        assertEquals(newPassword, Utils.getSharedPreferenceStringValue(TestEnv.app(), "PASSWORD", ""));
        assertEquals("s4", Utils.getSharedPreferenceStringValue(TestEnv.app(), "NICKNAME", ""));
    }

    @Test
    public void s5SignUpByEmailThroughVerificationToProfile() {
        start();
        open(HomeActivity.class).findViewById(R.id.home_sign_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.signup_type_select_layout_email_btn).performClick();
        SignUpEmailActivity signUp = open(SignUpEmailActivity.class);
        type(signUp, R.id.email_edittext, "s5@run.example");
        type(signUp, R.id.password_edittext, "abc123");
        // The confirmation differs from the password by one character, which must be refused with
        // the mismatch toast.
        type(signUp, R.id.cpassword_edittext, "abc124");
        ((CheckBox) signUp.findViewById(R.id.agree_checkbox)).setChecked(true);
        signUp.findViewById(R.id.button_sign_up).performClick();
        assertEquals(signUp.getString(R.string.sign_up_input_password_not_same), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.cpassword_edittext, "abc123");
        signUp.findViewById(R.id.button_sign_up).performClick();
        // The wait is over when the latest dialog is a CheckVerificationActivity, which the
        // sign-up click shows once the server has answered.
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckVerificationActivity, 10000);
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.code_edittext)).setText(TestEnv.server().lastCode("s5@run.example"));
        check.findViewById(R.id.button_check_verification).performClick();
        completeProfile(open(UpdateProfileActivity.class));
        assertEquals(170, TestEnv.server().user("s5@run.example").get("Height").getAsInt());

        // the next start logs in again with the password kept at sign-up
        Utils.setSharedPreferenceValue(TestEnv.app(), "TOKEN", "");
        start();
        assertStarts(AntaActivity.class);
        assertTrue(Utils.getSharedPreferenceStringValue(TestEnv.app(), "TOKEN", "").length() > 0);
    }

    @Test
    public void s6SignUpByPhoneThroughVerificationToProfile() {
        start();
        open(HomeActivity.class).findViewById(R.id.home_sign_up).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.signup_type_select_layout_phone_btn).performClick();
        SignUpPhoneActivity signUp = open(SignUpPhoneActivity.class);
        type(signUp, R.id.phone_number_edittext, "13800000006");
        // A password containing a space is refused with the illegal-password toast even when both
        // fields match.
        type(signUp, R.id.password_edittext, "abc 123");
        type(signUp, R.id.cpassword_edittext, "abc 123");
        ((CheckBox) signUp.findViewById(R.id.agree_checkbox)).setChecked(true);
        signUp.findViewById(R.id.button_sign_up).performClick();
        assertEquals(signUp.getString(R.string.home_sign_up_password_illegal_text), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.password_edittext, "abc123");
        type(signUp, R.id.cpassword_edittext, "abc123");
        signUp.findViewById(R.id.button_sign_up).performClick();
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckVerificationActivity, 10000);
        Dialog check = ShadowDialog.getLatestDialog();
        ((EditText) check.findViewById(R.id.code_edittext)).setText(TestEnv.server().lastCode("13800000006"));
        check.findViewById(R.id.button_check_verification).performClick();
        UpdateProfileActivity profile = open(UpdateProfileActivity.class);
        // After a phone sign-up the profile shows the phone number as the user name, under the
        // phone log-in label.
        assertEquals("13800000006", ((TextView) profile.findViewById(R.id.username_context_textview)).getText().toString());
        assertEquals(profile.getString(R.string.update_profile_login_phone),
                ((TextView) profile.findViewById(R.id.username_title_textview)).getText().toString());
    }

    /** Opens the QQ page from the landing screen and hands the page's redirect to the activity's WebViewClient. */
    private static void qqRedirect(String url) {
        start();
        open(HomeActivity.class).findViewById(R.id.home_qq).performClick();
        WebView web = (WebView) open(SignQQActivity.class).findViewById(R.id.sign_up_qq_activity_webview);
        // The page first loaded is the server's oauth2 login path with dev=a.
        assertEquals(CloudApi.BaseUri + "/oauth2/qq/login?dev=a", shadowOf(web).getLastLoadedUrl());
        // No page really loads in the test, so the client's start and finish callbacks are called
        // by hand with the redirect address.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void s7QqLogInThroughTheServersPage() {
        // A redirect that carries an error gives the server-error toast.
        qqRedirect("http://127.0.0.1:" + TestEnv.server().port() + "/oauth2/success?error=access_denied");
        assertEquals(TestEnv.app().getString(R.string.check_verification_server_error), ShadowToast.getTextOfLatestToast());

        qqRedirect(TestEnv.server().qqSuccessUrl("qq-s7"));
        // The first success for this id makes a new account, which goes through profile
        // completion.
        completeProfile(open(UpdateProfileActivity.class));

        // After logging out, the same id succeeds straight to the main screen and the account's
        // domain is saved as qq.
        Utils.clearSharepreferenceWhenLogout(TestEnv.app());
        qqRedirect(TestEnv.server().qqSuccessUrl("qq-s7"));
        assertStarts(AntaActivity.class);
        assertEquals("qq", Utils.getSharedPreferenceStringValue(TestEnv.app(), "DOMAIN", ""));
    }

    /** The drawer's "user info" item on the main screen, the profile loaded from the server. */
    private static UpdateProfileActivity profileFromDrawer(AntaActivity main) {
        // Draining first makes sure the intent opened next is the profile's and not one left from
        // the main screen.
        drain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_user_info, 0);
        UpdateProfileActivity p = open(UpdateProfileActivity.class);
        // The year field fills only after the profile has loaded, so its text marks the screen as
        // ready.
        TestEnv.idleUntil(() -> text(p, R.id.update_profile_activity_year_textview).length() > 0, 10000);
        return p;
    }

    @Test
    public void s9EveryProfileFieldGoesToTheServerAndComesBack() throws Exception {
        String id = TestEnv.signedInUser("s9@run.example", "pw9");
        UpdateProfileActivity p = profileFromDrawer(TestEnv.mainScreen("s9@run.example", "pw9"));
        type(p, R.id.user_name_context_edittext, "Nine Runner");
        type(p, R.id.user_nickname_context_edittext, "Niner");
        type(p, R.id.phone_context_edittext, "1380000009");
        p.findViewById(R.id.gender_weman_radiobutton).performClick();
        // DatePicker months count from zero, so month 5 is June and the server stores 1991-06-15.
        pick(p, R.id.update_profile_activity_year_textview, v -> find(v, DatePicker.class).updateDate(1991, 5, 15));
        pick(p, R.id.height_context_textview, v -> find(v, NumberPicker.class).setValue(165));
        pick(p, R.id.weight_context_textview, v -> find(v, NumberPicker.class).setValue(55));
        // The size comes from the female list, the woman button having been clicked above.
        String shoe = p.getResources().getStringArray(R.array.shoes_size_selector_female)[3];
        choose(p, R.id.update_profile_activity_shoes_size_textview, shoe);
        String clothes = p.getResources().getStringArray(R.array.update_profile_clothesize_selector)[1];
        choose(p, R.id.update_profile_activity_clothes_size_textview, clothes);
        String job = p.getResources().getStringArray(R.array.update_profile_profession_array)[2];
        choose(p, R.id.update_profile_activity_profession_textview, job);
        String school = p.getResources().getStringArray(R.array.update_profile_education_array)[1];
        choose(p, R.id.update_profile_activity_education_textview, school);
        choose(p, R.id.address_province_textview, "Guangdong");
        choose(p, R.id.address_city_textview, "Shenzhen");
        type(p, R.id.address_zone_context_textview, "1 Track Road");
        p.findViewById(R.id.photo_imageview).performClick();
        // The photo click starts a picking intent; its result with an image address then leads the
        // screen to start a second intent, which is answered once the picture file exists.
        Intent gallery = next();
        shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        Intent crop = next();
        // The PNG is written to the temp path before the second result arrives, so the screen
        // finds a picture there when it reads that path.
        java.nio.file.Files.write(new java.io.File(PhotoChooserUtility.getTempFilePath()).toPath(), TestEnv.png(8, 8, 0x3366ff));
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        p.findViewById(R.id.upload_all_btn).performClick();
        TestEnv.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // A ten-digit phone number is refused with the format toast; the eleven-digit one typed
        // next passes.
        assertEquals(p.getString(R.string.update_profile_check_mobile_format_illegal), ShadowToast.getTextOfLatestToast());

        type(p, R.id.phone_context_edittext, "13800000009");
        p.findViewById(R.id.upload_all_btn).performClick();
        // The screen closes itself once the save is done, so its finishing marks the upload as
        // complete.
        TestEnv.idleUntil(p::isFinishing, 10000);
        JsonObject u = TestEnv.server().user(id);
        assertEquals("Niner", u.get("NickName").getAsString());
        assertEquals("1991-06-15", u.get("Birthday").getAsString().substring(0, 10));
        assertEquals(440300, u.get("ResidenceCity").getAsInt());
        assertTrue(u.get("UserPhoto").getAsString().endsWith(".jpg"));

        // a new log-in on a phone without the local profile row shows what the server keeps
        TestEnv.app().getContentResolver().delete(SportsProviderContract.URI_PROFILE, null, null);
        UpdateProfileActivity again = profileFromDrawer(TestEnv.mainScreen("s9@run.example", "pw9"));
        // the server's city and province come in two messages, the province last
        TestEnv.idleUntil(() -> (text(again, R.id.address_city_textview) + text(again, R.id.address_province_textview))
                .equals("ShenzhenGuangdong") && new java.io.File(again.getCacheDir(), u.get("UserPhoto").getAsString()).exists(), 10000);
        // All fields are joined in one string so a single comparison checks them and a mismatch
        // shows every value; height and weight carry their cm and kg units and the month keeps its
        // leading zero.
        assertEquals("Nine Runner|Niner|13800000009|1991|06|15|165cm|55kg|" + shoe + "|" + clothes + "|" + job + "|" + school
                        + "|Guangdong|1 Track Road",
                text(again, R.id.user_name_context_edittext) + "|" + text(again, R.id.user_nickname_context_edittext) + "|"
                        + text(again, R.id.phone_context_edittext) + "|" + text(again, R.id.update_profile_activity_year_textview)
                        + "|" + text(again, R.id.update_profile_activity_month_textview) + "|"
                        + text(again, R.id.update_profile_activity_day_textview) + "|" + text(again, R.id.height_context_textview)
                        + "|" + text(again, R.id.weight_context_textview) + "|"
                        + text(again, R.id.update_profile_activity_shoes_size_textview) + "|"
                        + text(again, R.id.update_profile_activity_clothes_size_textview) + "|"
                        + text(again, R.id.update_profile_activity_profession_textview) + "|"
                        + text(again, R.id.update_profile_activity_education_textview) + "|"
                        + text(again, R.id.address_province_textview) + "|" + text(again, R.id.address_zone_context_textview));
        assertTrue(((RadioButton) again.findViewById(R.id.gender_weman_radiobutton)).isChecked());

        again.findViewById(R.id.modify_password_btn).performClick();
        View pw = latestDialogView();
        ((EditText) pw.findViewById(R.id.origin_password_edittext)).setText("pw9");
        ((EditText) pw.findViewById(R.id.new_password_edittext)).setText("new9");
        ((EditText) pw.findViewById(R.id.new_again_password_edittext)).setText("new8");
        // The two new passwords differ, so the mismatch toast appears and nothing is changed.
        pw.findViewById(R.id.ok_btn).performClick();
        assertEquals(p.getString(R.string.update_profile_modify_password_warning_password_not_same),
                ShadowToast.getTextOfLatestToast());
        ((EditText) pw.findViewById(R.id.new_again_password_edittext)).setText("new9");
        pw.findViewById(R.id.ok_btn).performClick();
        // Once both new passwords match, the new one is saved in preferences as soon as the server
        // accepts it.
        TestEnv.idleUntil(() -> "new9".equals(Utils.getSharedPreferenceStringValue(TestEnv.app(), "PASSWORD", "")), 10000);

        again.findViewById(R.id.modify_userid_btn).performClick();
        View uid = latestDialogView();
        ((EditText) uid.findViewById(R.id.userid_edittext)).setText("runner9");
        uid.findViewById(R.id.ok_btn).performClick();
        // ID_SET turns true after the change, and the server then holds the new user id.
        TestEnv.idleUntil(() -> Utils.getSharedPreferenceBooleanValue(TestEnv.app(), "ID_SET", false), 10000);
        assertEquals("runner9", TestEnv.server().user(id).get("UserId").getAsString());
        again.findViewById(R.id.modify_userid_btn).performClick();
        // The user id may be changed only once; a second attempt is refused with a toast.
        assertEquals(p.getString(R.string.update_profile_have_modified_uid), ShadowToast.getTextOfLatestToast());

        // the next start logs in with the changed password
        Utils.setSharedPreferenceValue(TestEnv.app(), "TOKEN", "");
        start();
        assertStarts(AntaActivity.class);
        assertTrue(Utils.getSharedPreferenceStringValue(TestEnv.app(), "TOKEN", "").length() > 0);
    }
}
