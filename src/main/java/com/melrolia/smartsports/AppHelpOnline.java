/*
 * Shows an online-help screen whose single button opens the phone dialer with a fixed number
 * already filled in.
 */
package com.melrolia.smartsports;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.solrovel.antarun.R;

public class AppHelpOnline extends AppCompatActivity {
    private static final String TAG = "AppHelpOnline";
    private Button mButton;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "AppHelpOnline");
        setContentView(R.layout.activity_online_help_layout);
        initActionBar();
        mButton = (Button)findViewById(R.id.activity_online_help_ll_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number prefilled and leaves placing
                // the call to the user, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                // NEW_TASK starts the dialer in its own task rather than on this activity's back
                // stack.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
        });
    }

    /**
     * Same toolbar setup as the other help screen, using this layout's toolbar id; the title text
     * is hidden so only the logo shows.
     */
    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.help_online_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

}
