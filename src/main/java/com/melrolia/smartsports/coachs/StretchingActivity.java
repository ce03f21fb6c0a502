/*
 * Shows a stretching screen: a toolbar with logo and title, a list built from a string-array
 * resource inside a scroll view, and six stage panels that start hidden. showStage reveals one
 * panel by list position, and the back key either hides every panel and shows the scroll view
 * again or closes the screen, depending on the detailShown flag. Item clicks on the list go to a
 * StretchingItemClickListener that is given this activity.
 */
package com.melrolia.smartsports.coachs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pkrun2.StretchingListAdapter;
import com.melrolia.smartsports.shoes.MyShoesInfoScrollView;
import com.melrolia.smartsports.shoes.NoScrollListView;

public class StretchingActivity extends AppCompatActivity {
    StretchingListAdapter adapter;
    NoScrollListView listView;
    TextView titleView;
    /**
     * Flag read by the back-key handler: 1 means a stage panel counts as open, so back hides the
     * panels instead of finishing. onCreate and the back handler both reset it to 0.
     */
    int detailShown = 0;
    MyShoesInfoScrollView scrollView;
    /**
     * Stage panels for positions 0 to 5 in showStage; they are hidden in onCreate, and again on
     * back while detailShown is 1.
     */
    RelativeLayout stageLayout1, stageLayout2, stageLayout3, stageLayout4, stageLayout5, stageLayout6;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stretching_layout);
        // Reset on every creation, so a recreated activity starts in list mode and back closes it.
        detailShown = 0;

        // Must run after setContentView, because it looks up the toolbar and title views in the
        // inflated layout.
        setupToolbar();

        listView = (NoScrollListView) findViewById(R.id.stretching_listView);

        String[] array = this.getResources().getStringArray(R.array.stretching_adapter2);
        scrollView = (MyShoesInfoScrollView) findViewById(R.id.ScrollView1);
        // Scrolls the list container to a vertical offset of 20 right after it is found.
        scrollView.smoothScrollTo(0, 20);
        stageLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        stageLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        stageLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        stageLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        stageLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
        stageLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);


        // Every stage panel starts hidden; showStage turns one on later.
        stageLayout1.setVisibility(View.INVISIBLE);
        stageLayout2.setVisibility(View.INVISIBLE);
        stageLayout3.setVisibility(View.INVISIBLE);
        stageLayout4.setVisibility(View.INVISIBLE);
        stageLayout5.setVisibility(View.INVISIBLE);
        stageLayout6.setVisibility(View.INVISIBLE);

        // The adapter gets one row per entry of the string array.
        adapter = new StretchingListAdapter(this, array);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new StretchingItemClickListener(this));
    }

    /**
     * Installs the layout's toolbar as the action bar, hides its built-in title and puts the title
     * text in a separate TextView. getSupportActionBar returns the toolbar here because
     * setSupportActionBar ran just before.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.stretching_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);

        titleView = (TextView) this.findViewById(R.id.stretching_toolbar_title);
        titleView.setText(R.string.stretching_title);
    }

    /**
     * Maps a zero-based position to a panel: 0 shows stageLayout1 and 5 shows stageLayout6. It
     * only makes one panel visible and does not hide the others or change detailShown. Any other
     * position, such as 6 or -1, logs an error and finishes the activity.
     */
    final void showStage(int pos) {
        switch (pos) {
            case 0:
                stageLayout1.setVisibility(View.VISIBLE);
                break;
            case 1:
                stageLayout2.setVisibility(View.VISIBLE);
                break;
            case 2:
                stageLayout3.setVisibility(View.VISIBLE);
                break;
            case 3:
                stageLayout4.setVisibility(View.VISIBLE);
                break;
            case 4:
                stageLayout5.setVisibility(View.VISIBLE);
                break;
            case 5:
                stageLayout6.setVisibility(View.VISIBLE);
                break;
            default:
                Log.e("wxdss", "no data!");
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back either leaves detail mode or closes the activity; other keys are left alone. The
        // method returns false in every case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (detailShown == 1) {
                stageLayout1.setVisibility(View.INVISIBLE);
                stageLayout2.setVisibility(View.INVISIBLE);
                stageLayout3.setVisibility(View.INVISIBLE);
                stageLayout4.setVisibility(View.INVISIBLE);
                stageLayout5.setVisibility(View.INVISIBLE);
                stageLayout6.setVisibility(View.INVISIBLE);

                // Shows the list container again, so the screen is back in list mode.
                scrollView.setVisibility(View.VISIBLE);
                detailShown = 0;
            } else {
                this.finish();
            }
        }

        return false;
    }
}
