package com.melrolia.smartsports.shoes;

import static com.melrolia.smartsports.TestEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melrolia.smartsports.TestEnv;
import com.melrolia.smartsports.provider.SportsProviderContract;
import com.melrolia.smartsports.provider.SportsProviderContract.MyShoesTable;
import com.melrolia.smartsports.utils.Utils;
import com.solrovel.antarun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ShoeChip;

/** The rules the shoe screens rest on: size codes, a save the server refuses, and the shoe screen for odd stored shoes. */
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

    /** A stored shoe with no size opens, and its details can be edited and sent; a shoe id that matches no row closes the screen. */
    @Test
    public void shoeInfoOpensAShoeWithoutSizeAndClosesForAMissingOne() {
        ShoeChip.install(app); // the shoe screen binds the BLE service
        TestEnv.signedInUser("shoes-r2@run.example", "pwr2");
        ContentValues v = new ContentValues();
        v.put(MyShoesTable.COLUMN_SHOES_ID, "nosize1");
        v.put(MyShoesTable.COLUMN_NAME, "Trail Runner");
        v.put(MyShoesTable.COLUMN_BRAND, "Trailco");
        v.put(MyShoesTable.COLUMN_IS_SMART, 0);
        v.put(MyShoesTable.COLUMN_LIMIT, 0);
        v.put(MyShoesTable.COLUMN_PURCHASE_DATE, "2016-01-05");
        app.getContentResolver().insert(SportsProviderContract.URI_MYSHOES, v);
        ShoesInfoActivity info = Robolectric.buildActivity(ShoesInfoActivity.class,
                new Intent(app, ShoesInfoActivity.class).putExtra("shoesid", "nosize1")).setup().get();
        ((ViewPager) info.findViewById(R.id.myshoesinfo_viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.shoesinfo_f2_edit).performClick();
        info.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(info.findViewById(R.id.shoesinfo_f2_edit).isShown());

        ShoesInfoActivity missing = Robolectric.buildActivity(ShoesInfoActivity.class,
                new Intent(app, ShoesInfoActivity.class).putExtra("shoesid", "deleted1")).create().get();
        assertTrue(missing.isFinishing());
    }
}
