package com.melrolia.smartsports.runhistory;

import android.view.View;

/**
 * Told by AntaViewSwitcher when the switcher becomes visible, so the caller can load the events it
 * skipped while hidden.
 */
public interface OnVisibilityChangeListener {
	void onVisible(View view);
}
