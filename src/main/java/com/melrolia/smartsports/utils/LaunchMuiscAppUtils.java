/*
 * Resolves every installed activity that answers ACTION_MAIN with the music category. If the
 * stored flattened component name matches one of them, that app is launched. Otherwise they are
 * listed in a dialog, and a tap stores that app's name before launching it.
 * reselectPreferedMusicApp overwrites the stored name, so the next startMusicApp shows the list
 * again.
 */
package com.melrolia.smartsports.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.solrovel.antarun.R;

import java.util.List;

/**
 * Starts the user's music app. The first time (or after a reselect) the user picks it from the
 * installed music apps, and the choice is kept in the preferences.
 */
public class LaunchMuiscAppUtils {

	private static final String KEY_PREFERED_MUSIC_APP = "key_prefered_music_app";

	public static void startMusicApp(final Activity activity) {
		final List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC), 0);
		if (apps.isEmpty()) {
			Toast.makeText(activity, R.string.music_app_none, Toast.LENGTH_SHORT).show();
			return;
		}
		// A stored app that has since been uninstalled matches no entry, so the chooser is shown
		// again as on first use.
		String prefered = Utils.getSharedPreferenceStringValue(activity, KEY_PREFERED_MUSIC_APP, "");
		for (ResolveInfo info : apps) {
			if (getComponent(info).flattenToString().equals(prefered)) {
				launch(activity, info);
				return;
			}
		}

		final MusicAppSelectorAdapter adapter = new MusicAppSelectorAdapter(activity);
		adapter.setListAppInfo(apps);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.music_app_select_title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's position; it becomes the adapter's selection,
						// and that app is read back from it.
						adapter.setSelectedIndex(which);
						ResolveInfo info = adapter.getSelectedItem();
						Utils.setSharedPreferenceValue(activity, KEY_PREFERED_MUSIC_APP,
								getComponent(info).flattenToString());
						launch(activity, info);
					}
				})
				.show();
	}

	/** Forgets the chosen music app, so the next start asks again. */
	public static void reselectPreferedMusicApp(Activity activity) {
		Utils.setSharedPreferenceValue(activity, KEY_PREFERED_MUSIC_APP, "");
	}

	private static ComponentName getComponent(ResolveInfo info) {
		return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
	}

	private static void launch(Activity activity, ResolveInfo info) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MUSIC);
		intent.setComponent(getComponent(info));
		// Starts the music app in its own task rather than on top of this app's task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
