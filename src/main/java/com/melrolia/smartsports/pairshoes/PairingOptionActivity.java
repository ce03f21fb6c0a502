/*
 * Lets the user choose between QR scanning and Bluetooth pairing, starts the chosen screen for a
 * result, and forwards any non-cancelled result to its own caller as RESULT_OK before finishing.
 */
package com.melrolia.smartsports.pairshoes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrovel.antarun.R;

public class PairingOptionActivity extends AppCompatActivity implements View.OnClickListener {
    private View qrButton, bluetoothButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing_option);
        setupToolbar();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 49374: QR scan result, 21: Bluetooth pairing result
        if(resultCode!=Activity.RESULT_CANCELED && (requestCode == FihCaptureActivity.REQUEST_CODE || requestCode == 21)){
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.addshoes_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    private void initViews(){
        qrButton = findViewById(R.id.button_QR);
        bluetoothButton = findViewById(R.id.button_bluetooth);
        qrButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
    }

    /**
     * 打开二维码扫描
     */
    private void openQrScan(){
        // onActivityResult expects this scan's result under FihCaptureActivity.REQUEST_CODE.
        FihCaptureActivity.launch(this);
    }

    /**
     * 打开蓝牙配对
     */
    private void openBluetoothPairing(){
        Intent intent = new Intent(this, PairShoesBluetoothActivity.class);
        // The request code 21 must match the check in onActivityResult, or the pairing result will
        // not be forwarded.
        startActivityForResult(intent, 21);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_QR:
                openQrScan();
                break;
            case R.id.button_bluetooth:
                openBluetoothPairing();
                break;
        }
    }
}
