package com.melrolia.smartsports.coachs;

/**
 * Reads a stored Options string in the calendar's order.
 */
public class CoachOptionUtils {

    /** {type, level} of an Options string; {-1, -1} for none. */
    public static int[] parseOption(String coachOpt) {
        int[] ids = CoachUtils.parseOptions(coachOpt);
        return new int[]{ids[1], ids[0]};
    }
}
