/*
 * Presents two options and a read-me title. Either option button closes the activity with
 * RESULT_OK and an int extra for the caller, while the title only reveals the detail view.
 */
package com.melrolia.smartsports.shoes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrovel.antarun.R;

public class SmartRunOptionActivity extends AppCompatActivity implements View.OnClickListener {

    private View bringPhoneButton, leftPhoneHomeButton;
    private View readmeTitle, readmeDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_run_option);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.smartrun_option_actionbar);
        // Installing the toolbar first lets getSupportActionBar below return it, so the title can
        // be hidden in favour of the logo.
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initViews() {
        bringPhoneButton = findViewById(R.id.button_bring_phone);
        leftPhoneHomeButton = findViewById(R.id.button_left_phone_home);
        bringPhoneButton.setOnClickListener(this);
        leftPhoneHomeButton.setOnClickListener(this);
        readmeTitle = findViewById(R.id.readme_title);
        readmeDetail = findViewById(R.id.readme_detail);
        // Only the title listens for clicks; the detail view is kept just so onClick can show it.
        readmeTitle.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        switch (view.getId()) {
            case R.id.button_bring_phone:
                // The value is stored as an int despite the key name, so the caller must read it
                // with getIntExtra; 20 and 21 are the only values sent.
                data.putExtra("response_option_action_str", 20);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.button_left_phone_home:
                data.putExtra("response_option_action_str", 21);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.readme_title:
                // Nothing hides the detail again, so repeated taps leave it visible.
                readmeDetail.setVisibility(View.VISIBLE);
                break;
        }
    }
}
