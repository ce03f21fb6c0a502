/*
 * Extends ViewSwitcher with one listener that is called when the switcher itself becomes VISIBLE.
 */
package com.melrolia.smartsports.runhistory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewSwitcher;

/**
 * A ViewSwitcher that passes itself to its listener each time it turns visible.
 */
public class AntaViewSwitcher extends ViewSwitcher {

	/**
	 * Adds nothing to OnVisibilityChangeListener; the setter takes either.
	 */
	public interface VisibleChangeListener extends OnVisibilityChangeListener {
	}

	private OnVisibilityChangeListener mListener;

	public AntaViewSwitcher(Context context) {
		super(context);
	}

	public AntaViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// The callback also fires when an ancestor changes, so only changes of this switcher that
		// make it VISIBLE reach the listener.
		if (mListener != null && changedView == this && visibility == VISIBLE) {
			mListener.onVisible(this);
		}
	}
}
