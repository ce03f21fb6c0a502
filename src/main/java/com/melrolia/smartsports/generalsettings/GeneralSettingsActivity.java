/*
 * Shows the running, voice and version settings screen and keeps it in step with shared
 * preferences read and written through Utils. onCreate inflates the layout and binds each row view
 * once. Every onResume reloads the stored values, refills the rows and attaches listeners. Switch
 * rows write their key on each toggle. List rows open SettingsItemListPrefrenceActivity for a
 * result, and onActivityResult saves the chosen index. Android delivers onActivityResult before
 * onResume, so a choice made in the list is already stored when the rows are refilled and shows at
 * once.
 */
package com.melrolia.smartsports.generalsettings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.RunningVoicePlayManager;
import com.melrolia.smartsports.utils.Utils;

public class GeneralSettingsActivity extends AppCompatActivity {
    Context mContext;

    /**
     * Each list row passes its own code to startListPreference and gets it back in
     * onActivityResult, which is how a returned index is matched to the right setting; the three
     * values must stay distinct.
     */
    public static final int REQUEST_SELECT_RUNNING_AUTO_PAUSE = 5;
    public static final int REQUEST_SELECT_RUNNING_SPEED = 6;
    public static final int REQUEST_SELECT_VOICE_TYPE = 7;

    //about running settings
    SettingsItemTextPrefrence mRunningAutoPausePreference;
    SettingsItemTextPrefrence mRunningSpeedPreference;
    SettingsItemSwitchPrefrence mRunningTimerSwitchPreference;
    /**
     * The arrays hold display text from resources, while the preferences store only an index into
     * them, so reordering an array changes what a stored index means.
     */
    String[] mRunningAutoPauseArray;
    String[] mRunningSpeedArray;
    int mRunningAutoPauseValue;
    int mRunningSpeedValue;
    boolean mRunningTimerValue;

    //about voice settings
    SettingsItemSwitchPrefrence mVoiceSwitchPreference;
    SettingsItemTextPrefrence mVoiceTypePreference;
    SettingsItemSwitchPrefrence mVoiceAudioSwitchPreference;
    boolean mPlayVoice;
    boolean mNeedAudioFocus;
    int mVoiceType;
    String[] mVoiceTypeArray;

    //other app settings
    SettingsItemTextPrefrence mOtherAppVersionPreference;
    SettingsItemTextPrefrence mOtherChipVersionPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar and initActivity look up views, or
        // findViewById returns null.
        setContentView(R.layout.activity_general_setttings);
        mContext = this;
        initActionBar();
        initActivity();

    }

    private void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.general_settings_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void initActivity() {
        mRunningAutoPausePreference = (SettingsItemTextPrefrence) findViewById(R.id.running_auto_pause);
        mRunningAutoPausePreference.setPreferenceName(R.string.settings_running_auto_pause);

        mRunningSpeedPreference = (SettingsItemTextPrefrence) findViewById(R.id.running_speed);
        mRunningSpeedPreference.setPreferenceName(R.string.settings_running_speed);

        mRunningTimerSwitchPreference = (SettingsItemSwitchPrefrence) findViewById(R.id.running_timer);
        mRunningTimerSwitchPreference.setPreferenceName(R.string.settings_running_timer);

        mVoiceSwitchPreference = (SettingsItemSwitchPrefrence) findViewById(R.id.voice_switch_preference);
        mVoiceSwitchPreference.setPreferenceName(R.string.settings_runninng_voice);

        mVoiceTypePreference = (SettingsItemTextPrefrence) findViewById(R.id.voice_type_preference);
        mVoiceTypePreference.setPreferenceName(R.string.settings_voice_type);

        mVoiceAudioSwitchPreference = (SettingsItemSwitchPrefrence) findViewById(R.id.voice_audio_focus_preference);
        mVoiceAudioSwitchPreference.setPreferenceName(R.string.settings_audio_focus);
        mVoiceAudioSwitchPreference.setVisibility(View.GONE);

        mOtherAppVersionPreference = (SettingsItemTextPrefrence) findViewById(R.id.other_app_version);
        mOtherAppVersionPreference.setPreferenceName(R.string.settings_app_version);
        mOtherAppVersionPreference.setArrorVisibility(View.INVISIBLE);

        mOtherChipVersionPreference = (SettingsItemTextPrefrence) findViewById(R.id.other_chip_version);
        mOtherChipVersionPreference.setPreferenceName(R.string.settings_chip_version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values are loaded before the fill methods because those read the fields and arrays set
        // here; doing this in onResume rather than onCreate is what picks up choices stored while
        // the list screen was open.
        loadPreferenValue();
        fillRunningSettingsUI();
        fillVoiceSettingUI();
        fillOtherSettingsUI();
    }

    /**
     * Each key here must be spelled exactly as in the listeners and onActivityResult that write
     * it, including key_runing_auto_pause and key_void_audio_focus. Defaults apply when nothing is
     * stored yet: auto pause index 2, speed index 1, and voice, audio focus and timer on.
     */
    public void loadPreferenValue() {
        mVoiceType = Utils.getVoiceType(mContext);
        mPlayVoice = Utils.getSharedPreferenceBooleanValue(mContext,
                "key_voice_switch", true);
        mNeedAudioFocus = Utils.getSharedPreferenceBooleanValue(mContext,
                "key_void_audio_focus", true);

        //load value arrays from resources
        mVoiceTypeArray = getResources().getStringArray(R.array.voice_type_array);
        mRunningAutoPauseArray = getResources().getStringArray(R.array.running_auto_pause_value_array);
        mRunningSpeedArray = getResources().getStringArray(R.array.running_speed_value_array);

        //load value index
        mRunningAutoPauseValue = Utils.getSharedPreferenceIntValue(mContext,
                "key_runing_auto_pause", 2);
        mRunningSpeedValue = Utils.getSharedPreferenceIntValue(mContext,
                "key_running_speed", 1);
        mRunningTimerValue = Utils.getSharedPreferenceBooleanValue(mContext,
                "key_runing_time", true);
    }

    public void fillRunningSettingsUI() {
        //auto pause setting
        mRunningAutoPauseValue = Math.max(mRunningAutoPauseValue, 0);
        mRunningAutoPauseValue = Math.min(mRunningAutoPauseValue,mRunningAutoPauseArray.length -1);
        mRunningAutoPausePreference.setValue(mRunningAutoPauseArray[mRunningAutoPauseValue]);//fill text
        // The handler reads the field when clicked and passes the current index, so the list
        // screen marks that entry as selected.
        mRunningAutoPausePreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleString = getString(R.string.settings_running_auto_pause);
                startListPreference(titleString, mRunningAutoPauseValue,
                        mRunningAutoPauseArray, REQUEST_SELECT_RUNNING_AUTO_PAUSE);
            }
        });

        //speed setting
        mRunningSpeedValue = Math.max(mRunningSpeedValue, 0);
        mRunningSpeedValue = Math.min(mRunningSpeedValue,mRunningSpeedArray.length -1);
        mRunningSpeedPreference.setValue(mRunningSpeedArray[mRunningSpeedValue]);//fill text
        mRunningSpeedPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleString = getString(R.string.settings_running_speed);
                startListPreference(titleString, mRunningSpeedValue,
                        mRunningSpeedArray, REQUEST_SELECT_RUNNING_SPEED);
            }
        });

        //running timer
        mRunningTimerSwitchPreference.setValue(mRunningTimerValue);
        mRunningTimerSwitchPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is saved on every toggle, with no separate confirm step; the next
                // onResume reads it back.
                Utils.setSharedPreferenceValue(mContext, "key_runing_time", isChecked);
            }
        });
    }

    public void fillOtherSettingsUI() {
        //app version set text
        try {
            // Reads this app's own package info; with versionName "1.2" the row shows "V1.2". If
            // the lookup fails, the stack trace is printed and the row keeps whatever text it had.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mOtherAppVersionPreference.setValue("V" + (packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mOtherAppVersionPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //chip version set text
        mOtherChipVersionPreference.setValue("1120");
        mOtherChipVersionPreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void fillVoiceSettingUI() {
        //voice switch
        mVoiceSwitchPreference.setValue(mPlayVoice);
        mVoiceSwitchPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setSharedPreferenceValue(mContext, "key_voice_switch", isChecked);
            }
        });

        //voice type
        mVoiceTypePreference.setValue(mVoiceTypeArray[mVoiceType]);
        mVoiceTypePreference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titleString = getString(R.string.settings_voice_type);
                startListPreference(titleString, mVoiceType,
                        mVoiceTypeArray, REQUEST_SELECT_VOICE_TYPE);
            }
        });

        //voice audiofocus
        mVoiceAudioSwitchPreference.setValue(mNeedAudioFocus);
        mVoiceAudioSwitchPreference.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setSharedPreferenceValue(mContext, "key_void_audio_focus", isChecked);
            }
        });
    }

    /**
     * Packs the title, current index and choices under the list screen's own keys; the request
     * code comes back unchanged to onActivityResult together with the picked index.
     */
    public void startListPreference(String titleString, int selectedIndex, String[] settingsValueList, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(GeneralSettingsActivity.this, SettingsItemListPrefrenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(SettingsItemListPrefrenceActivity.KEY_VALUE_PREFERENCE_NAME, titleString);
        bundle.putInt(SettingsItemListPrefrenceActivity.KEY_VALUE_SELECTED_INDEX, selectedIndex);
        bundle.putStringArray(SettingsItemListPrefrenceActivity.KEY_VALUE_STRING_LIST, settingsValueList);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list screen sets RESULT_OK only when a row is tapped. Leaving by its back button or
        // the system back key gives RESULT_CANCELED, so nothing is saved, and data, which may then
        // be null, is never read.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_VOICE_TYPE) {
                int selectedIndex = data.getExtras().getInt(SettingsItemListPrefrenceActivity.KEY_VALUE_SELECTED_INDEX);
                // The new type is stored first and only then are the voice resources reloaded, so
                // a reload that reads the stored type sees the new one.
                Utils.setVoiceType(mContext, selectedIndex);
                RunningVoicePlayManager.getInstance().loadVoiceResources();
            } else if (requestCode == REQUEST_SELECT_RUNNING_AUTO_PAUSE) {
                int selectedIndex = data.getExtras().getInt(SettingsItemListPrefrenceActivity.KEY_VALUE_SELECTED_INDEX);
                // Only the index is stored; onResume, which runs right after, maps it back to the
                // array text for display.
                Utils.setSharedPreferenceValue(mContext, "key_runing_auto_pause", selectedIndex);
            } else if (requestCode == REQUEST_SELECT_RUNNING_SPEED) {
                int selectedIndex = data.getExtras().getInt(SettingsItemListPrefrenceActivity.KEY_VALUE_SELECTED_INDEX);
                Utils.setSharedPreferenceValue(mContext, "key_running_speed", selectedIndex);
            }
        }
    }
}
