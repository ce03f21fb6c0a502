package com.melrolia.smartsports.coachs;

import com.melrolia.smartsports.cloud.GetAllCoachsResponseItem;

/**
 * One of the user's plans on the server, listed by start date.
 */
public class HistoryRecord {
    final GetAllCoachsResponseItem item;

    HistoryRecord(GetAllCoachsResponseItem item) {
        this.item = item;
    }

    public long getSortKey() {
        return item.getStartDate();
    }
}
