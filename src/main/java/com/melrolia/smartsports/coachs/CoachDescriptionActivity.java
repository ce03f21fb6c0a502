/*
 * Shows one coach plan type at a chosen level: its distance, titles, stats text and a chart, with
 * three level tabs to switch between. The type and level arrive as intent extras, and onCreate
 * binds the views in a fixed order. A tap on a level tab rewrites the level field, then redraws
 * the tabs, stats and chart from it. "Rechose" and the back key return to CoachCreatorActivity.
 * "Chose" forwards the type and level, under the same extra keys, to CoachEditorActivity. Every
 * one of these exits finishes this activity.
 */
package com.melrolia.smartsports.coachs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chart.engine.core.view.ChartView;

import com.solrovel.antarun.R;

public class CoachDescriptionActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView distanceText, titleCn, titleEn, descriptionText, totalRuntimeText, totalDistanceText, totalWeekText;
    private Button rechoseButton, choseButton;
    private View levelButton1, levelButton2, levelButton3;
    private View levelIndicator1, levelIndicator2, levelIndicator3;
    private TextView levelText1, levelText2, levelText3;
    private RelativeLayout chartFrame;

    /**
     * Both start at 1 and are overwritten in readIntent; the extras fall back to the same value 1
     * when absent.
     */
    private int coachType = 1;
    private int level = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_detail);

        initToolbar();
        // Must run before bindTitleViews and the later init steps, because each of them reads
        // coachType or level.
        readIntent();
        bindTitleViews();
        initLevelViews();
        // Binds chartFrame, which showChart needs, so showChart has to come after it.
        initStatsViews();
        initButtons();

        showChart();
    }

    @Override
    public void onBackPressed() {
        // Starts the creator explicitly instead of relying on the back stack, because the creator
        // may have been finished when this screen opened.
        startActivity(new Intent(this, CoachCreatorActivity.class));
        finish();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.coach_description_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void readIntent() {
        coachType = getIntent().getIntExtra("com.melrolia.smartsports.coach.creator.type", 1);
        level = getIntent().getIntExtra("com.melrolia.smartsports.coach.chosen.LEVEL", 1);
    }

    private void bindTitleViews() {
        distanceText = (TextView) findViewById(R.id.tv_distance);
        titleCn = (TextView) findViewById(R.id.coach_title_cn);
        titleEn = (TextView) findViewById(R.id.coach_title_en);
        // The distance depends only on the type, so it is set once and not refreshed when the
        // level changes.
        distanceText.setText(String.valueOf(CoachUtils.getDistance(coachType)));
        titleCn.setText(CoachUtils.getTitleCn(this, coachType));
        titleEn.setText(CoachUtils.getTitleEn(this, coachType));
    }

    private void initLevelViews() {
        levelIndicator1 = findViewById(R.id.view_level1);
        levelIndicator2 = findViewById(R.id.view_level2);
        levelIndicator3 = findViewById(R.id.view_level3);
        levelText1 = (TextView) findViewById(R.id.tv_level1);
        levelText2 = (TextView) findViewById(R.id.tv_level2);
        levelText3 = (TextView) findViewById(R.id.tv_level3);
        levelButton1 = findViewById(R.id.btn_level1);
        levelButton2 = findViewById(R.id.btn_level2);
        levelButton3 = findViewById(R.id.btn_level3);
        levelButton1.setOnClickListener(this);
        levelButton2.setOnClickListener(this);
        levelButton3.setOnClickListener(this);

        // Runs after all nine tab views are bound, because it touches each of them.
        updateLevelSelection();
    }

    private void initStatsViews() {
        descriptionText = (TextView) findViewById(R.id.tv_coach_decription);
        totalRuntimeText = (TextView) findViewById(R.id.tv_total_runtime);
        totalDistanceText = (TextView) findViewById(R.id.tv_total_distance);
        totalWeekText = (TextView) findViewById(R.id.tv_total_week);
        chartFrame = (RelativeLayout) findViewById(R.id.chart_frame);
        // Fills the stats for the level read from the intent; later level taps refresh them
        // through onClick.
        updateStats();
    }

    private void initButtons() {
        rechoseButton = (Button) findViewById(R.id.btn_rechose);
        choseButton = (Button) findViewById(R.id.btn_chose);

        rechoseButton.setOnClickListener(this);
        choseButton.setOnClickListener(this);
    }

    private void showChart() {
        // Clears the previous chart first, so switching levels replaces it instead of stacking a
        // second chart in the frame.
        chartFrame.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The chart depends on both the type and the current level. If the factory returns null,
        // the frame is left empty.
        ChartView chart = CoachChartFactory.createChart(this, CoachUtils.getChartData(coachType, level), coachType);
        if (chart != null) {
            chartFrame.addView(chart, params);
        }
    }

    /**
     * Puts all three tabs into the unselected style first, then highlights only the tab matching
     * level. A level outside 1–3 leaves every tab unselected.
     */
    private void updateLevelSelection() {
        levelButton1.setBackgroundColor(getResources().getColor(R.color.tab_background_color));
        levelButton2.setBackgroundColor(getResources().getColor(R.color.tab_background_color));
        levelButton3.setBackgroundColor(getResources().getColor(R.color.tab_background_color));
        levelText1.setTextColor(getResources().getColor(R.color.tab_text_color));
        levelText2.setTextColor(getResources().getColor(R.color.tab_text_color));
        levelText3.setTextColor(getResources().getColor(R.color.tab_text_color));
        levelIndicator1.setVisibility(View.INVISIBLE);
        levelIndicator2.setVisibility(View.INVISIBLE);
        levelIndicator3.setVisibility(View.INVISIBLE);

        switch (level) {
            case 1:
                levelButton1.setBackgroundColor(getResources().getColor(R.color.white_color));
                levelText1.setTextColor(getResources().getColor(R.color.update_profile_view_line));
                levelIndicator1.setVisibility(View.VISIBLE);
                break;
            case 2:
                levelButton2.setBackgroundColor(getResources().getColor(R.color.white_color));
                levelText2.setTextColor(getResources().getColor(R.color.update_profile_view_line));
                levelIndicator2.setVisibility(View.VISIBLE);
                break;
            case 3:
                levelButton3.setBackgroundColor(getResources().getColor(R.color.white_color));
                levelText3.setTextColor(getResources().getColor(R.color.update_profile_view_line));
                levelIndicator3.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * If getStats returns null, the texts keep whatever the previous level showed.
     */
    private void updateStats() {
        CoachStats stats = CoachUtils.getStats(this, coachType, level);
        if (stats != null) {
            totalRuntimeText.setText(String.valueOf(stats.getTotalRuntime()));
            totalDistanceText.setText(String.valueOf(stats.getTotalDistance()));
            totalWeekText.setText(String.valueOf(stats.getTotalWeeks()));
            descriptionText.setText(stats.getDescription());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_level1:
                // The level must be set before the three updates, since each one reads the field
                // rather than taking a parameter.
                level = 1;
                updateLevelSelection();
                updateStats();
                showChart();
                break;
            case R.id.btn_level2:
                level = 2;
                updateLevelSelection();
                updateStats();
                showChart();
                break;
            case R.id.btn_level3:
                level = 3;
                updateLevelSelection();
                updateStats();
                showChart();
                break;
            case R.id.btn_rechose:
                startActivity(new Intent(this, CoachCreatorActivity.class));
                finish();
                break;
            case R.id.btn_chose:
                // Hands the current type and level, including any level changed by the tabs, to
                // the editor.
                Intent intent = new Intent(this, CoachEditorActivity.class);
                intent.putExtra("com.melrolia.smartsports.coach.creator.type", coachType);
                intent.putExtra("com.melrolia.smartsports.coach.chosen.LEVEL", level);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

}
