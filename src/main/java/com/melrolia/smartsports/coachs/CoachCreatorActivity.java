/*
 * Shows four training-plan choices and sends the tapped one to CoachDescriptionActivity as an
 * integer extra from 1 to 4, then finishes. The toolbar menu opens the stretching screen or the
 * coach history list without closing this screen.
 */
package com.melrolia.smartsports.coachs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solrovel.antarun.R;

public class CoachCreatorActivity extends AppCompatActivity implements View.OnClickListener {

    private View beginnerView;
    private View nextView;
    private View halfView;
    private View fullView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_training_plan_creator);
        initToolbar();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.coach_creator_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true after super runs, including items with no case.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_stretching_exercises:
                startActivity(new Intent(CoachCreatorActivity.this, StretchingActivity.class));
                break;
            case R.id.menu_history:
                startActivity(new Intent(CoachCreatorActivity.this, CoachHistoryListActivity.class));
                break;
            default: break;
        }
        return true;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.coach_creator_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void initViews() {
        beginnerView = findViewById(R.id.view_beginner);
        nextView = findViewById(R.id.view_next);
        halfView = findViewById(R.id.view_half);
        fullView = findViewById(R.id.view_full);

        beginnerView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        halfView.setOnClickListener(this);
        fullView.setOnClickListener(this);
    }

    /**
     * Maps the four views to types 1 to 4 under a shared extra key. A click from any other id
     * starts the next screen with no type extra. finish() removes this screen, so going back from
     * the description does not return here.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(CoachCreatorActivity.this, CoachDescriptionActivity.class);
        switch (v.getId()) {
            case R.id.view_beginner:
                intent.putExtra("com.melrolia.smartsports.coach.creator.type", 1);
                break;
            case R.id.view_next:
                intent.putExtra("com.melrolia.smartsports.coach.creator.type", 2);
                break;
            case R.id.view_half:
                intent.putExtra("com.melrolia.smartsports.coach.creator.type", 3);
                break;
            case R.id.view_full:
                intent.putExtra("com.melrolia.smartsports.coach.creator.type", 4);
                break;
            default: break;
        }
        startActivity(intent);
        finish();
    }
}
