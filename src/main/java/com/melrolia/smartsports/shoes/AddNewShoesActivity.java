package com.melrolia.smartsports.shoes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.solrovel.antarun.R;
import com.melrolia.smartsports.pairshoes.PairingOptionActivity;

/**
 * Start of adding a shoe: a smart shoe (pair its chip first), an ANTA shoe from the catalogue, or
 * a shoe of another brand. The screens it opens come back here on back; back here opens My shoes.
 */
public class AddNewShoesActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQ_PAIR_SMART_SHOES = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addnewshoes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.addshoes_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.anta_logo_a);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        findViewById(R.id.add_smart_shoes).setOnClickListener(this);
        findViewById(R.id.add_anta_shoes).setOnClickListener(this);
        findViewById(R.id.add_other_shoes).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_smart_shoes:
                startActivityForResult(new Intent(this, PairingOptionActivity.class), REQ_PAIR_SMART_SHOES);
                break;
            case R.id.add_anta_shoes:
                startSelectShoesToAddPage(false);
                break;
            case R.id.add_other_shoes:
                startActivity(new Intent(this, AddNewOtherShoesActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chip is paired: pick the smart shoe it belongs to.
        if (requestCode == REQ_PAIR_SMART_SHOES && resultCode == RESULT_OK) {
            startSelectShoesToAddPage(true);
        }
    }

    private void startSelectShoesToAddPage(boolean isSmartMode) {
        Intent intent = new Intent(this, AddNewShoesToSelectActivity.class);
        intent.putExtra("isSmartMode", isSmartMode);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MyShoesActivity.class);
        intent.putExtra(MyShoesActivity.KEY_BACK_FROM_ADD_NEW_SHOES, true);
        startActivity(intent);
        finish();
    }
}
