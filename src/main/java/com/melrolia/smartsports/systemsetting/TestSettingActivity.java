package com.melrolia.smartsports.systemsetting;

import com.melrolia.smartsports.usersetting.ServerSettingActivity;

/**
 * "System setting" in the drawer: the server settings screen, opened by a signed-in user.
 */
public class TestSettingActivity extends ServerSettingActivity {
}
