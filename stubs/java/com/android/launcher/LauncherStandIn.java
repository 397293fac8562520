/*
 * Stand-in for the launcher (package com.android.launcher), test-side code: installs the launcher,
 * with a data folder, and the car theme stand-in (the package that the build makes from
 * stubs/theme-car) in Robolectric's package manager, and keeps the launcher's theme name in its
 * preferences file "package_name", key "package_name", where the widget reads it.
 */
package com.android.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

public final class LauncherStandIn {
	public static final String PACKAGE = "com.android.launcher";
	public static final String THEME_CAR = "com.talletia.launcher.theme.car";

	public static void install(Context context) throws IOException {
		install(context, PACKAGE, null);
		install(context, THEME_CAR, System.getProperty("theme.apk"));
	}

	public static void setTheme(Context context, String theme) throws PackageManager.NameNotFoundException {
		context.createPackageContext(PACKAGE, 0).getSharedPreferences("package_name", Context.MODE_PRIVATE)
				.edit().putString("package_name", theme).commit();
	}

	private static void install(Context context, String name, String apk) throws IOException {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.dataDir = Files.createTempDirectory(name).toString();
		info.applicationInfo.sourceDir = apk;
		info.applicationInfo.publicSourceDir = apk;
		shadowOf(context.getPackageManager()).installPackage(info);
	}
}
