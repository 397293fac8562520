/*
 * Disables its own activity component as soon as it is created, then closes, so it cannot be
 * started again until something enables it.
 */
package com.talletia.appwidget.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class MainActivity extends Activity {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	Log.i("devuser", "MainActivity");
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		ComponentName com = new ComponentName(this, MainActivity.class);
		// Flags 0 leave out DONT_KILL_APP, so the system may stop this app's process.
		pm.setComponentEnabledSetting(com, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		finish();
	}
}
