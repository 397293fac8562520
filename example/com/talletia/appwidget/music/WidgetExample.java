/*
 * Runs as a Robolectric test but works as a demonstration. It installs the launcher and its car
 * theme in the package manager, chooses that theme, and builds a player over three tracks. It then
 * hands the player to load(), which does the launcher's binding, inflating and attaching, and
 * prints the widget's texts, the track name's colour and whether the play button shows the theme's
 * pause image. load() and color() are also used by the widget and explorer tests, so a change to
 * them reaches those tests too.
 */
package com.talletia.appwidget.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zte.music.PlaybackServiceStandIn;
import cn.zte.music.PlaybackServiceStandIn.Track;
import com.android.launcher.LauncherStandIn;
import com.talletia.theme.lib.ApkResExplorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the launcher's part and no more. The launcher and music player stand-ins, a
 * window, and the widget loaded from this package by name as a launcher loads it; then it prints
 * what the widget shows. Run it with: mvn -q test -Dtest=WidgetExample
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetExample {
	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LauncherStandIn.install(context);
		LauncherStandIn.setTheme(context, LauncherStandIn.THEME_CAR);
		// Left blank and given only to the second track, so the widget starts on a track without
		// cover art.
		Bitmap cover = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		WidgetMusic widget = load(new PlaybackServiceStandIn(context, Arrays.asList(
				new Track("Morning Drive", "The Roadsters", "Open Highway", 1, 11, 185000, null),
				new Track("Night Lights", null, null, 2, 12, 3725000, cover),
				new Track("Last Exit", "The Roadsters", "Open Highway", 1, 13, 240000, null))));
		TextView track = text(widget, R.id.track_name);
		// Printed in upper-case hex as ARGB, so the themed colour can be read off directly.
		System.out.println("theme:  " + LauncherStandIn.THEME_CAR + ", track name colour #"
				+ Integer.toHexString(track.getCurrentTextColor()).toUpperCase());
		System.out.println("track:  " + track.getText());
		System.out.println("artist: " + text(widget, R.id.artist_name).getText());
		System.out.println("album:  " + text(widget, R.id.album_name).getText());
		System.out.println("time:   " + text(widget, R.id.cur_time).getText() + " / "
				+ text(widget, R.id.total_time).getText());
		// The car theme's own pause image, kept for comparing with what the button shows.
		Drawable pause = ApkResExplorer.getInstance(context, LauncherStandIn.THEME_CAR).getDrawable("music_pause");
		ImageView play = (ImageView) widget.findViewById(R.id.play_btn);
		// Drawables from two separate loads are not the same objects, so the comparison goes
		// through color(), one probed pixel of each.
		System.out.println("button: " + (color(play.getDrawable()) == color(pause) ? "pause" : "play"));
	}

	/**
	 * The launcher's part: a window with a container, the music player bound for the widget's
	 * service intent, and the widget inflated from this package by name and added to the window.
	 */
	public static WidgetMusic load(IBinder player) throws Exception {
		// Robolectric hands this binder to whoever binds that component. The widget binds as it
		// attaches, so this must come before addView.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("cn.zte.music", "cn.zte.music.MediaPlaybackService"), player);
		Activity window = Robolectric.setupActivity(Activity.class);
		FrameLayout container = new FrameLayout(window);
		window.setContentView(container);
		// Inflated without attaching to the container (false), so the widget attaches only at
		// addView below, inside a window that already exists.
		WidgetMusic widget = (WidgetMusic) ApkResExplorer.getInstance(window, "com.talletia.appwidget.music")
				.inflateView("widget_music", container, false);
		container.addView(widget);
		// Runs the queued service connection and the updates it starts, so the returned widget
		// already shows the player's state.
		shadowOf(Looper.getMainLooper()).idle();
		return widget;
	}

	static TextView text(WidgetMusic widget, int id) {
		return (TextView) widget.findViewById(id);
	}

	/** The colour that a drawable's image shows near its left edge, halfway down. */
	public static int color(Drawable drawable) {
		// Works only where the drawable's current state is a BitmapDrawable; anything else throws
		// ClassCastException. Pixel x 3 sits just inside the left edge.
		Bitmap image = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
		return image.getPixel(3, image.getHeight() / 2);
	}
}
