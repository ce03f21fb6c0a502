/*
 * Draws one history tab label as text, with a filled circle behind it while selected. Sizes and
 * colours come from resources in the constructor. setSelected switches state and requests a
 * redraw. draw paints around the canvas origin, so the caller must position the canvas.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.solrovel.antarun.R;

public class HistoryTabDrawable extends Drawable {
    Context mContext;
    Typeface tf;

    private Paint mPaint;

    float mTextSize;
    float mBgCircleSize;
    float mTextTopPadding;

    int mBgCircleColor;
    int mTextColor;
    int mTextSelectedColor;
    /**
     * Alpha multiplier from setAlpha, applied to each colour's own alpha in draw.
     */
    int mAlpha = 0xFF;

    String mContentText;

    boolean mSelected;
    

    public HistoryTabDrawable(Context context,String text){
        mContext = context;
        mTextSize = mContext.getResources().getDimension(R.dimen.history_tab_font_size);
        mBgCircleSize = mContext.getResources().getDimension(R.dimen.history_tab_icon_size);
        mTextTopPadding = mContext.getResources().getDimension(R.dimen.history_tab_text_top_padding);
        mBgCircleColor = mContext.getResources().getColor(R.color.history_tab_bg_color);
        mTextColor = mContext.getResources().getColor(R.color.tab_text_color);
        mTextSelectedColor = mContext.getResources().getColor(R.color.history_tab_font_color);
        mContentText= text;
        mPaint = new Paint();
        mPaint.setAlpha(0xFF);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize);
        
    }

    public void setSelected(boolean selected){
        mSelected =selected;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // The circle is centred at (0,0) and the text is centred horizontally there, with its
        // baseline mTextTopPadding below the origin.
        if(mSelected){
            mPaint.setColor(mBgCircleColor);
            // setColor resets the paint alpha to the colour's alpha, which is then scaled. For
            // example, 255 * 128 / 255 = 128 when mAlpha is 128.
            mPaint.setAlpha(mPaint.getAlpha() * mAlpha / 255);
            canvas.drawCircle(0,0, mBgCircleSize / 2, mPaint);
        }
        if(!TextUtils.isEmpty(mContentText)){
            mPaint.setColor(mSelected?mTextSelectedColor:mTextColor);
            mPaint.setAlpha(mPaint.getAlpha() * mAlpha / 255);
            canvas.drawText(mContentText, 0, mTextTopPadding, mPaint);
            
        }
        
    }

    @Override
    public void setAlpha(int i) {
        mAlpha = i;
        mPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 equals PixelFormat.UNKNOWN.
        return 0;
    }

}
