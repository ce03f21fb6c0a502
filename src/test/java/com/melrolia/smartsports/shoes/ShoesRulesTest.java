package com.melrolia.smartsports.shoes;

import static com.melrolia.smartsports.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the shoe screens rest on: size codes, and a save the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class ShoesRulesTest {
    final Context app = TestEnv.app();

    /** Men's codes are 1 + index, women's 0 + index + 1; the detail screen reads both back to the list index. */
    @Test
    public void sizeCodes() {
        assertEquals("107", Utils.getShoesSizeCode_Gender(7, true));
        assertEquals("008", Utils.getShoesSizeCode_Gender(7, false));
        for (int i = 0; i < 12; i++) {
            assertEquals(i, Utils.parseShoesSizeCode(Utils.getShoesSizeCode_Gender(i, true)));
            assertEquals(i, Utils.parseShoesSizeCode(Utils.getShoesSizeCode_Gender(i, false)));
        }
        assertEquals("006", Utils.formatServerShoesSize(6));
    }

    /** A catalogue shoe the server refuses (the session ran out): the error shows, no finished panel, no row. */
    @Test
    public void refusedSaveShowsTheErrorAndKeepsNothing() {
        String me = TestEnv.signedInUser("shoes-r1@run.example", "pwr1");
        Intent intent = new Intent(app, AddNewShoesFinishActivity.class).putExtra("name", "City Walker")
                .putExtra("serialnumber", "S222").putExtra("brand", "ANTA").putExtra("gender", "Men")
                .putExtra("color", "grey").putExtra("isSmart", 0L).putExtra("limit", 600);
        AddNewShoesFinishActivity finish = Robolectric.buildActivity(AddNewShoesFinishActivity.class, intent).setup().get();
        TestEnv.server().expireTokens(me);
        finish.findViewById(R.id.save).performClick();
        until(finish::isFinishing);
        until(() -> "Can't set Data to Server.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(View.VISIBLE, finish.findViewById(R.id.relativelayout_finish).getVisibility());
        Cursor c = app.getContentResolver().query(SportsProviderContract.URI_MYSHOES, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }
}
