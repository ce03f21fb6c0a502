package com.melrolia.smartsports.coachs;

/**
 * Told by a DayView when it has loaded the runs of its month.
 */
public interface EventLoaderListener {
    void onDataChanged(boolean changed, Object data);
}
