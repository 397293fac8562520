/*
 * Checks that ApkResExplorer, given a package name, reads that package's colours, drawables and
 * strings and inflates its layouts into the package's own view classes. It also checks finding
 * views by id name and creating objects and calling methods of the package's classes by
 * reflection. The car theme package and the widget's own package are both used.
 */
package com.talletia.theme.lib;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.LauncherStandIn;
import com.talletia.appwidget.music.R;
import com.talletia.appwidget.music.WidgetExample;
import com.talletia.appwidget.music.WidgetMusic;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApkResExplorerTest {
	/** A launcher keeps one explorer for its life; each test's application is a new one. */
	@Before
	public void forgetTheLastTestsExplorer() throws Exception {
		Field explorer = ApkResExplorer.class.getDeclaredField("mExplorer");
		explorer.setAccessible(true);
		explorer.set(null, null);
	}

	@Test
	public void readsResourcesInflatesAndCallsCodeOfInstalledPackagesByName() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LauncherStandIn.install(app);
		// The car theme's resources, read from the apk path that LauncherStandIn.install gave the
		// package.
		ApkResExplorer theme = ApkResExplorer.getInstance(app, LauncherStandIn.THEME_CAR);
		assertEquals(0xFFFFE082, theme.getColor("track_name_car"));
		assertEquals(0xFFFF7043, WidgetExample.color(theme.getDrawable("music_light_disk")));

		ApkResExplorer own = ApkResExplorer.getInstance(app, "com.talletia.appwidget.music");
		assertEquals(app.getString(R.string.app_name), own.getString("app_name"));
		// With no parent, the root comes back unattached, and it must be the package's WidgetMusic
		// class rather than a plain view.
		View view = own.inflateView("widget_music", null, false);
		assertTrue(view instanceof WidgetMusic);
		assertSame(view.findViewById(R.id.play_btn), own.findViewByIdName(view, "play_btn"));

		// Made with no constructor arguments; the object is then passed to callMethod as the
		// target.
		Object utils = own.getClassInstance("com.talletia.appwidget.music.Utils");
		TextView label = new TextView(app);
		// Looks up setTextColor by name and argument types at run time. The label's colour then
		// shows that the theme value was applied.
		own.callMethod(utils, "setTextColor", label, LauncherStandIn.THEME_CAR, "artistk_name_car");
		assertEquals(0xFFFFCC80, label.getCurrentTextColor());
		// arguments of a subclass or boxed to a declared supertype or primitive
		assertTrue(own.getClassInstance("com.talletia.appwidget.music.WidgetMusic", app) instanceof WidgetMusic);
		ImageView cover = new ImageView(app);
		own.callMethod(utils, "setBackgroundDrawable", cover, LauncherStandIn.THEME_CAR, "music_widget_bg",
				R.drawable.music_widget_bg);
		assertEquals(0xFF3E2723, WidgetExample.color(cover.getBackground()));
	}
}
