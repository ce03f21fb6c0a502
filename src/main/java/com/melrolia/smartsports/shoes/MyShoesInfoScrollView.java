package com.melrolia.smartsports.shoes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling page of the shoe detail (and of the screens that share its layout style).
 */
public class MyShoesInfoScrollView extends ScrollView {

    public MyShoesInfoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
