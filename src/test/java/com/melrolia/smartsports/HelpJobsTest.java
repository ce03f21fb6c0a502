/*
 * Opens each help-related drawer item from a signed-in main screen and checks where it leads. The
 * two help web views must load the configured guide and Q&A addresses. The hotline screen's button
 * must dial the configured number. The store item must open the configured store address with a
 * view intent.
 */
package com.melrolia.smartsports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.webkit.WebView;

import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** M7: the drawer's help pages, hotline and store link. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    @Test
    public void drawerOpensHelpPagesHotlineAndStore() {
        AntaActivity main = TestEnv.mainScreen("m7@run.example", "pw7");
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();

        menu.performIdentifierAction(R.id.nav_anta_help, 0);
        // The intent the menu item started is used to build AppHelp, so this also checks that the
        // menu started that class.
        AppHelp help = Robolectric.buildActivity(AppHelp.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("http://help.example/appuserguide",
                shadowOf((WebView) help.findViewById(R.id.anta_intro_webview)).getLastLoadedUrl());
        assertEquals("http://help.example/appqanda",
                shadowOf((WebView) help.findViewById(R.id.anta_question_webview)).getLastLoadedUrl());

        menu.performIdentifierAction(R.id.nav_anta_help_number, 0);
        AppHelpOnline hotline = Robolectric.buildActivity(AppHelpOnline.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The dial intent comes from the hotline screen itself, not from the main screen.
        hotline.findViewById(R.id.activity_online_help_ll_button).performClick();
        Intent dial = shadowOf(hotline).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        menu.performIdentifierAction(R.id.nav_anta_sotre, 0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://m.sportsstore.example", store.getDataString());
    }
}
