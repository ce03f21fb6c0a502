/*
 * Shows pairing progress as an overlay inflated from loading_view_layout, hidden when created.
 * setProgress makes it visible and clickable and runs a frame animation on the icon view.
 * setCompleted stops that animation and swaps in a check icon. setPairingState turns the PAIRING
 * and PAIRED codes into those two calls with status strings, and hideSelf hides the overlay again.
 * Each text line is shown only when its string is non-null.
 */
package com.melrolia.smartsports.pairshoes;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrovel.antarun.R;

public class PairingShoesStateView extends RelativeLayout {
    private View mProgressStateIconView;
    private TextView mCurrentProgressView;
    private TextView mStateIconView;
    private Context mContext;
    /**
     * Set by startAnimation from the icon's background. stopAnimation stops whatever it last held
     * and does nothing before the first start.
     */
    private AnimationDrawable mLoadingAnimation;

    public final static int PAIR_STATE_PAIRING = 0x2;
    public static final int PAIR_STATE_PAIRED = 0x3;
    /**
     * setPairingState has no branch for this value, so passing it leaves the view unchanged.
     */
    public static final int PAIR_STATE_FAILE = 0x4;

    public PairingShoesStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public PairingShoesStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PairingShoesStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PairingShoesStateView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * All four constructors call this, so the view always starts hidden with the loading
     * background color.
     */
    public void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.loading_view_layout, this, true);
        mStateIconView = (TextView) findViewById(R.id.state_text);
        mCurrentProgressView = (TextView) findViewById(R.id.progress_text);
        mProgressStateIconView = findViewById(R.id.progress_scan);
        setBackgroundColor(getResources().getColor(R.color.loading_bg_color));

        setVisibility(View.GONE);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setProgress(String currentProgressStr, String progressStateStr) {
        setVisibility(View.VISIBLE);
        // intercept touches while the overlay is shown
        this.setClickable(true);
        // The background must be loading_animation before startAnimation casts it to
        // AnimationDrawable, because after setCompleted it holds icon_check.
        mProgressStateIconView.setBackgroundResource(R.drawable.loading_animation);
        startAnimation();
        setTextForVisible(mCurrentProgressView, currentProgressStr);
        setTextForVisible(mStateIconView, progressStateStr);
    }

    /**
     * Changes neither visibility nor clickability, so on a view that is still hidden nothing
     * appears.
     */
    public void setCompleted(String currentProgressStr, String progressStateStr) {
        stopAnimation();
        mProgressStateIconView.setBackgroundResource(R.drawable.icon_check);
        setTextForVisible(mCurrentProgressView, currentProgressStr);
        setTextForVisible(mStateIconView, progressStateStr);

    }

    private void setTextForVisible(TextView textView, String str) {
        if (null != str) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(str);
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    private void startAnimation() {
        mLoadingAnimation = (AnimationDrawable) mProgressStateIconView.getBackground();
        // The animation is started only when it is not already running.
        if (!mLoadingAnimation.isRunning()) {
            mLoadingAnimation.start();
        }
    }

    private void stopAnimation() {
        if (mLoadingAnimation != null) {
            mLoadingAnimation.stop();
        }
    }

    /**
     * Only hides the overlay, without stopping the animation or clearing clickability.
     */
    public void hideSelf() {
        this.setVisibility(View.GONE);
    }

    public void setPairingState(int state) {
        if (state == PAIR_STATE_PAIRING) {
            // The progress text is null, so only the status line is shown, and the same holds for
            // the paired state.
            setProgress(null, mContext.getResources().getString(R.string.create_smart_shoes_settings_pairing));
        }else if(state == PAIR_STATE_PAIRED){
            setCompleted(null,mContext.getResources().getString(R.string.create_smart_shoes_settings_paired));
        }
    }

}
