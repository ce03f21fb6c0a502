package com.melrolia.smartsports.pairshoes.utils;


/**
 * Log calls of the Bluetooth pairing screen, passed on to LogApp.
 */
public class PairShoesLog {

    public static void debug(String content) {
        LogApp.Logd(content);
    }

    public static void debug(String tag, String content) {
        LogApp.Logd(tag, content);
    }

    public static void info(String tag, String content) {
        LogApp.Logi(tag, content);
    }
}
