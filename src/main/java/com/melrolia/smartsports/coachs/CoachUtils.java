package com.melrolia.smartsports.coachs;

import android.content.Context;

import com.melrolia.smartsports.cloud.CloudParam;
import com.melrolia.smartsports.cloud.CloudRequest;
import com.solrovel.antarun.R;

/**
 * The catalogue of coach plans: four types (1 beginner, 2 next step, 3 half marathon, 4 marathon)
 * at three levels. A plan's Options string is "type,level,weeks"; its schedule holds the km to run
 * on each day, the last day being the race.
 */
public class CoachUtils {
    private static final float[] DISTANCES = {5f, 10f, 21.0975f, 42.195f};
    private static final int[] WEEKS = {4, 6, 8, 12};
    // days of each plan week with a run, per level
    private static final int[][] RUN_DAYS = {{1, 3, 5}, {1, 3, 5, 6}, {0, 1, 3, 5, 6}};

    private static boolean isPlan(int type, int level) {
        return type >= 1 && type <= 4 && level >= 1 && level <= 3;
    }

    /** Race distance in km of a plan type; 0 for an unknown type. */
    public static float getDistance(int type) {
        return type >= 1 && type <= 4 ? DISTANCES[type - 1] : 0;
    }

    public static String getTitleCn(Context context, int type) {
        return type >= 1 && type <= 4 ? context.getResources().getStringArray(R.array.coach_type_names)[type - 1] : "";
    }

    public static String getTitleEn(Context context, int type) {
        return type >= 1 && type <= 4 ? context.getResources().getStringArray(R.array.coach_type_subtitles)[type - 1] : "";
    }

    /** The Options string of a plan. */
    public static String getCoachTitle(int type, int level) {
        return type + "," + level + "," + (type >= 1 && type <= 4 ? WEEKS[type - 1] : 0);
    }

    public static String getLevelName(Context context, int level) {
        switch (level) {
            case 1:
                return context.getString(R.string.coach_editor_level1);
            case 2:
                return context.getString(R.string.coach_editor_level2);
            case 3:
                return context.getString(R.string.coach_editor_level3);
            default:
                return "";
        }
    }

    /** Km to run on each day of the plan (0 = rest day); empty for an unknown plan. */
    public static float[] getSchedule(int type, int level) {
        if (!isPlan(type, level)) {
            return new float[0];
        }
        int weeks = WEEKS[type - 1];
        float goal = DISTANCES[type - 1];
        float[] days = new float[weeks * 7];
        for (int week = 0; week < weeks; week++) {
            // runs grow from 20% to 50% of the race distance, scaled by level
            float km = goal * (0.6f + 0.2f * level) * (0.2f + 0.3f * week / (weeks - 1));
            km = Math.max(1f, Math.round(km * 2) / 2f);
            for (int day : RUN_DAYS[level - 1]) {
                days[week * 7 + day] = km;
            }
        }
        days[days.length - 1] = goal;
        return days;
    }

    /** Km per week of the plan. */
    public static float[] getChartData(int type, int level) {
        float[] days = getSchedule(type, level);
        float[] weeks = new float[days.length / 7];
        for (int i = 0; i < days.length; i++) {
            weeks[i / 7] += days[i];
        }
        return weeks;
    }

    public static CoachStats getStats(Context context, int type, int level) {
        if (!isPlan(type, level)) {
            return null;
        }
        float[] schedule = getSchedule(type, level);
        int runs = 0;
        for (float km : schedule) {
            if (km > 0) {
                runs++;
            }
        }
        return new CoachStats(runs, getTotalDistance(schedule), WEEKS[type - 1],
                context.getResources().getStringArray(R.array.coach_type_descriptions)[type - 1]);
    }

    /** Km of a whole schedule, to 0.1 km. */
    static float getTotalDistance(float[] schedule) {
        float distance = 0;
        for (float km : schedule) {
            distance += km;
        }
        return Math.round(distance * 10) / 10f;
    }

    /** {level, type} of an Options string; {-1, -1} for none. */
    public static int[] parseOptions(String options) {
        if (options == null) {
            return new int[]{-1, -1};
        }
        String[] parts = options.split(",");
        return new int[]{Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[0].trim())};
    }

    public static int parseWeek(String options) {
        return Integer.parseInt(options.split(",")[2].trim());
    }

    /** Number of a plan in the catalogue, 1 to 12. */
    public static int getProgram(int level, int type) {
        return (type - 1) * 3 + level;
    }

    public static float[] parseSchedule(String options) {
        int[] ids = parseOptions(options);
        return getSchedule(ids[1], ids[0]);
    }

    /** A cloud request holding the given key, value pairs. */
    static CloudRequest cloudRequest(Object... keyValues) {
        CloudRequest request = new CloudRequest();
        for (int i = 0; i < keyValues.length; i += 2) {
            CloudParam param = new CloudParam();
            param.setKey((String) keyValues[i]);
            param.setValue(keyValues[i + 1]);
            request.getParams().add(param);
        }
        return request;
    }
}
