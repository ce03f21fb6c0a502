/*
 * Shows and saves the server settings. The spinner lists the Utils.PasswordType names and keeps
 * its position under SERVER_TYPE_KEY, while five text fields map one to one onto preference keys.
 * onCreate fills the views from Utils' preference store, and the save button writes them all back,
 * shows a toast and closes the screen.
 */
package com.melrolia.smartsports.usersetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.utils.Utils;

/**
 * Server settings: the cloud server (type, address, ports) and the PK server the app talks to.
 * An empty field removes its stored value, so the address built into the code applies again.
 */
public class ServerSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Preference key holding the spinner position, an ordinal of Utils.PasswordType.
     */
    private static final String SERVER_TYPE_KEY = "SET_PASSWORD_SETTING";

    /**
     * TEXT_KEYS and TEXT_IDS are parallel: the field at TEXT_IDS[i] shows and saves TEXT_KEYS[i],
     * so both arrays must keep the same length and order.
     */
    private static final String[] TEXT_KEYS = {"cloud_ip_address", "cloud_port",
            "cloud_upload_history_data_port", "pk_server_ip_address", "pk_server_port"};

    private static final int[] TEXT_IDS = {R.id.server_setting_cloud_ip_edittext,
            R.id.server_setting_cloud_port_edittext, R.id.server_setting_upload_port_edittext,
            R.id.server_setting_pk_ip_edittext, R.id.server_setting_pk_port_edittext};

    private Spinner mServerTypeSpinner;

    private EditText[] mEditTexts = new EditText[TEXT_KEYS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_setting_activity);

        // Spinner items are the enum names in ordinal order, so a spinner position equals an
        // ordinal.
        Utils.PasswordType[] types = Utils.PasswordType.values();
        String[] typeNames = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            typeNames[i] = types[i].name();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mServerTypeSpinner = (Spinner) findViewById(R.id.server_setting_type_spinner);
        mServerTypeSpinner.setAdapter(adapter);
        int type = Utils.getSharedPreferenceIntValue(this, SERVER_TYPE_KEY, 0);
        // A stored position outside the current enum leaves the spinner on its first item.
        if (type >= 0 && type < types.length) {
            mServerTypeSpinner.setSelection(type);
        }

        for (int i = 0; i < TEXT_KEYS.length; i++) {
            mEditTexts[i] = (EditText) findViewById(TEXT_IDS[i]);
            // An absent key shows as an empty field.
            mEditTexts[i].setText(Utils.getSharedPreferenceStringValue(this, TEXT_KEYS[i], ""));
        }
        findViewById(R.id.server_setting_save_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The type is written by its own commit before the text fields are saved.
        Utils.setSharedPreferenceValue(this, SERVER_TYPE_KEY, mServerTypeSpinner.getSelectedItemPosition());
        SharedPreferences.Editor editor = Utils.getSharedPreferences(this).edit();
        for (int i = 0; i < TEXT_KEYS.length; i++) {
            String value = mEditTexts[i].getText().toString().trim();
            // Blank input, after trimming, removes the key rather than storing an empty value, so
            // reading code gets its own default again.
            if (value.isEmpty()) {
                editor.remove(TEXT_KEYS[i]);
            } else {
                editor.putString(TEXT_KEYS[i], value);
            }
        }
        // commit finishes writing before finish() closes the screen.
        editor.commit();
        Toast.makeText(this, R.string.server_setting_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
