/*
 * Shows a two-tab help screen in which each tab hosts a WebView that loads a remote page with
 * JavaScript enabled and password and form-data saving turned off. onCreate sets up the toolbar
 * and attaches each tab to its WebView container. It then styles the tab titles so the current tab
 * uses the selected text color and the other the normal color, and a tab-change listener repeats
 * that styling on every switch. Each WebView gets its own client, which keeps link navigation
 * inside the view and shows that view's progress bar from page start until page finish.
 */
package com.melrolia.smartsports;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrovel.antarun.R;

public class AppHelp extends AppCompatActivity {

    private static final String TAG = "AppHelp";
    private WebView mIntroWebView;
    private WebView mQuestionWebView;
    ProgressBar mProgressBarIntro;
    ProgressBar mProgressBarQAA;

    TabHost mTabHost;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        initActionBar();

        //add progress bar
        mProgressBarIntro = (ProgressBar)findViewById(R.id.progress_intro_loading);
        // The progress bars are looked up before either WebView client is created, because those
        // clients toggle them through these fields on every page start and finish.
        mProgressBarQAA = (ProgressBar)findViewById(R.id.progress_question_loading);

        //add tab
        mTabHost = (TabHost)findViewById(R.id.tabhost);
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity; adding tabs without it fails.
        mTabHost.setup();
        // The tags tab0 and tab1 are the strings onTabChanged receives and compares against, so
        // renaming a tag here needs the same change in the listener.
        mTabHost.addTab(mTabHost.newTabSpec("tab0").setContent(R.id.parent_anta_intro_webview).setIndicator(getResources().getString(R.string.help_menu_tab1)));
        mTabHost.addTab(mTabHost.newTabSpec("tab1").setContent(R.id.parent_anta_question_webview).setIndicator(getResources().getString(R.string.help_menu_tab2)));
        // The change listener is attached only further down, so the title styling for this initial
        // tab is applied by hand right after.
        mTabHost.setCurrentTab(0);

        // Child index 0 of the tab widget is the first tab added, and android.R.id.title is the
        // title TextView inside the default indicator that setIndicator(String) builds.
        TextView textView = (TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
        textView.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        // setTextSize(float) reads 18 as scaled pixels, so the title follows the user's font-size
        // setting.
        textView.setTextSize(18);

        TextView textView1 = (TextView)mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
        textView1.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
        textView1.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        textView1.setTextSize(18);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String which) {

                Log.i(TAG, "which= " + which);

                // Both titles are restyled on each switch, so exactly one title carries the
                // selected color afterwards; any tag other than these two changes nothing.
                if (which.equals("tab0")){
                    TextView textView = (TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                    textView.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                    textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    textView.setTextSize(18);

                    TextView textView1 = (TextView)mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
                    textView1.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
                    textView1.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    textView1.setTextSize(18);
                }else if (which.equals("tab1")){
                    TextView textView = (TextView)mTabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
                    textView.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
                    textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    textView.setTextSize(18);

                    TextView textView1 = (TextView)mTabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.title);
                    textView1.setTextColor(getResources().getColor(R.color.tab_text_normal_color));
                    textView1.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                    textView1.setTextSize(18);
                }

            }
        });
        //input user guide page
        mIntroWebView = (WebView)findViewById(R.id.anta_intro_webview);
        WebSettings settings = mIntroWebView.getSettings();
        // Password and form-data saving are turned off so the WebView does not store what is typed
        // into the help pages.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        mIntroWebView.loadUrl("http://help.example/appuserguide");

        mIntroWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted");
                // Runs for the first load and for every link followed inside the view, so the bar
                // reappears on each navigation until onPageFinished hides it.
                mProgressBarIntro.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                mProgressBarIntro.setVisibility(View.GONE);
            }
        });


        //input questions and answers
        mQuestionWebView = (WebView)findViewById(R.id.anta_question_webview);
        // Same settings as the intro view, but with a separate client so the question page drives
        // its own progress bar.
        WebSettings questionSettings = mQuestionWebView.getSettings();
        questionSettings.setSavePassword(false);
        questionSettings.setSaveFormData(false);
        questionSettings.setJavaScriptEnabled(true);

        mQuestionWebView.loadUrl("http://help.example/appqanda");
        mQuestionWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted");
                mProgressBarQAA.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished");
                mProgressBarQAA.setVisibility(View.GONE);
            }
        });

    }

    /**
     * getSupportActionBar() returns the toolbar only after setSupportActionBar has run, so this
     * order is required; the title text is hidden and the logo shown instead.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.help_ll_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

}
