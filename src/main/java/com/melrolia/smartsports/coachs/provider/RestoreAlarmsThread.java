package com.melrolia.smartsports.coachs.provider;

/**
 * Restores the course alarms off the main thread.
 */
public class RestoreAlarmsThread extends Thread {
    private final CoachProvider provider;

    public RestoreAlarmsThread(CoachProvider provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        provider.restoreAlarms();
    }
}
