/*
 * Drives the music widget end to end under Robolectric. Each test installs the launcher, builds a
 * player over a chosen playlist and loads the widget through WidgetExample.load. It then clicks
 * views, advances the main looper's clock or breaks the service connection, and checks both what
 * the widget shows and what the player did. The player field is the same binder the widget is
 * bound to, so its state can be read or changed behind the widget's back. Drawables are compared
 * by one probed pixel through color(), since separately loaded drawables are not the same objects.
 */
package com.talletia.appwidget.music;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zte.music.PlaybackServiceStandIn;
import cn.zte.music.PlaybackServiceStandIn.Track;
import com.android.launcher.LauncherStandIn;
import com.talletia.theme.lib.ApkResExplorer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.talletia.appwidget.music.WidgetExample.color;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws the rounded cover for real
public class WidgetMusicTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * 185000 ms, so its total time reads 3:05; with no cover the widget falls back to its built-in
	 * disk.
	 */
	private final Track songA = new Track("Song A", "Artist A", "Album A", 1, 11, 185000, null);
	private PlaybackServiceStandIn player;

	/** An hour-long song with album art, its artist and album unknown. */
	private Track songB() {
		// A new red bitmap on each call, so the cover's centre pixel can be checked for red after
		// the widget rounds and scales it.
		Bitmap art = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
		art.eraseColor(Color.RED);
		// Null artist and album make the widget show its unknown-artist and unknown-album strings.
		return new Track("Song B", null, null, 2, 12, 3725000, art);
	}

	/**
	 * Installs the launcher without choosing a theme, so the widget keeps its built-in look. Keeps
	 * the player in the field for the test to inspect and drive.
	 */
	private WidgetMusic host(Track... tracks) throws Exception {
		LauncherStandIn.install(app);
		player = new PlaybackServiceStandIn(app, Arrays.asList(tracks));
		return WidgetExample.load(player);
	}

	/** A launcher keeps one explorer for its life; each test's application is a new one. */
	@Before
	public void forgetTheLastTestsExplorer() throws Exception {
		// Clearing the static mExplorer through reflection makes the next getInstance build an
		// explorer for this test's application instead of reusing one tied to the previous test's.
		Field explorer = ApkResExplorer.class.getDeclaredField("mExplorer");
		explorer.setAccessible(true);
		explorer.set(null, null);
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private static void click(WidgetMusic widget, int id) {
		widget.findViewById(id).performClick();
		// Idles after the click, so broadcasts and posted updates caused by it have run before the
		// assertion.
		idle();
	}

	private static String text(WidgetMusic widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private int shown(WidgetMusic widget, int id) {
		return color(((ImageView) widget.findViewById(id)).getDrawable());
	}

	private int builtIn(int drawable) {
		return color(app.getDrawable(drawable));
	}

	private void loseService() {
		// Calls the first bound connection as Android would if the player's process went away. The
		// widget is expected to unbind in answer, leaving no connection.
		shadowOf(app).getBoundServiceConnections().get(0)
				.onServiceDisconnected(new ComponentName("cn.zte.music", "cn.zte.music.MediaPlaybackService"));
		idle(); // Robolectric answers the widget's unbind with one more onServiceDisconnected
	}

	/** Presses play while unbound and returns the thread that waits for the service. */
	private static Thread pressPlayWhileUnbound(WidgetMusic widget) throws Exception {
		widget.findViewById(R.id.play_btn).performClick();
		// Read right after the click: it holds the thread that a press made while unbound, the one
		// that waits for the service before replaying the press.
		Field thread = WidgetMusic.class.getDeclaredField("mThread");
		thread.setAccessible(true);
		return (Thread) thread.get(widget);
	}

	@Test
	public void nowPlayingShowsTrackTimesProgressAndCover() throws Exception {
		// Song B goes first, so the widget opens on a track with art and with no artist or album.
		WidgetMusic widget = host(songB(), songA);
		assertEquals("Song B", text(widget, R.id.track_name));
		assertEquals(app.getString(R.string.unknown_artist_name), text(widget, R.id.artist_name));
		assertEquals(app.getString(R.string.unknown_album_name), text(widget, R.id.album_name));
		// 3725000 ms is 3725 s, or 62 min 5 s, so the hour field appears once a track runs past an
		// hour.
		assertEquals("1:02:05", text(widget, R.id.total_time));
		assertEquals("0:00", text(widget, R.id.cur_time));
		assertEquals(0, widget.findViewById(R.id.music_favorite).getBackground().getLevel());
		ImageView disk = (ImageView) widget.findViewById(R.id.light_disk);
		Bitmap cover = ((BitmapDrawable) disk.getDrawable()).getBitmap();
		// The 500 px art is scaled to the built-in disk's intrinsic width.
		assertEquals(app.getDrawable(R.drawable.music_light_disk).getIntrinsicWidth(), cover.getWidth());
		assertEquals(Color.RED, cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2));
		// A transparent corner shows that the cover was clipped round, which needs the NATIVE
		// graphics mode.
		assertEquals("rounded", 0, Color.alpha(cover.getPixel(0, 0)));

		player.play();
		idle();
		// 600500 ms of playing. The shown time has whole seconds, 10:00. The extra 500 ms do not
		// change the expected progress, since 1000 * 600000 / 3725000 and 1000 * 600500 / 3725000
		// both give 161 in integer arithmetic.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600500));
		assertEquals("10:00", text(widget, R.id.cur_time));
		assertEquals(1000 * 600000 / 3725000, ((SeekBar) widget.findViewById(R.id.seekbar)).getProgress());

		// next() keeps playing, moves to Song A and broadcasts metachanged, which the widget must
		// follow.
		player.next();
		idle();
		assertEquals("Song A", text(widget, R.id.track_name));
		assertEquals("Artist A", text(widget, R.id.artist_name));
		assertEquals("Album A", text(widget, R.id.album_name));
		assertEquals("3:05", text(widget, R.id.total_time));
		// Song A has no cover, so the built-in disk comes back, and it is animated because
		// playback goes on.
		assertEquals(builtIn(R.drawable.music_light_disk), shown(widget, R.id.light_disk));
		assertNotNull("the default disk turns", disk.getAnimation());
	}

	@Test
	public void controlsToggleAndChangeTracksWhileTheSeekBarOnlyShows() throws Exception {
		WidgetMusic widget = host(songA, songB());
		click(widget, R.id.play_btn);
		assertTrue(player.isPlaying());
		// While playing, the button shows the pause image. The pair of clicks checks that it
		// toggles both ways.
		assertEquals(builtIn(R.drawable.music_pause), shown(widget, R.id.play_btn));
		click(widget, R.id.play_btn);
		assertFalse(player.isPlaying());
		assertEquals(builtIn(R.drawable.music_play), shown(widget, R.id.play_btn));

		click(widget, R.id.next_btn);
		assertEquals("Song B", text(widget, R.id.track_name));
		click(widget, R.id.prev_btn);
		assertEquals("Song A", text(widget, R.id.track_name));

		SeekBar seekBar = (SeekBar) widget.findViewById(R.id.seekbar);
		int progress = seekBar.getProgress();
		// A drag from 10 px inside the left edge to 10 px inside the right, all at one instant.
		// The progress must not move, so the bar only shows the position and never seeks.
		long now = SystemClock.uptimeMillis();
		float y = seekBar.getHeight() / 2f;
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, seekBar.getWidth() - 10, y, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, seekBar.getWidth() - 10, y, 0));
		assertEquals(progress, seekBar.getProgress());
	}

	@Test
	public void playOnAnEmptyPlaylistShowsTheToastAndPlaysNothing() throws Exception {
		WidgetMusic widget = host();
		// The player ignores play when it has no track, so the toast carrying song_list_is_null
		// must come from the widget itself.
		click(widget, R.id.play_btn);
		assertFalse(player.isPlaying());
		assertEquals(app.getString(R.string.song_list_is_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lostServiceShowsPlayAndAPressBindsAgainAndIsReplayed() throws Exception {
		WidgetMusic widget = host(songA);
		// Started before the loss: the player object keeps playing through the lost connection,
		// while the widget must show play and stop the disk.
		player.play();
		idle();
		loseService();
		assertEquals(builtIn(R.drawable.music_play), shown(widget, R.id.play_btn));
		assertNull(widget.findViewById(R.id.light_disk).getAnimation());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

		// The press binds again and is replayed once connected. Polling for up to 200 × 10 ms
		// while idling lets the connection and the replay run. Because the player was still
		// playing, the replayed toggle pauses it.
		click(widget, R.id.play_btn);
		for (int i = 0; i < 200 && player.isPlaying(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse("the press toggled the player once bound again", player.isPlaying());
		// Exactly one connection: the rebind, with none left over from before the loss.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		loseService();
		// From here, binding with that action fails, so the press has nothing to wait for and its
		// thread must end within the 1000 ms join.
		shadowOf(app).declareActionUnbindable(WidgetMusic.START_MUSIC_SERVICE);
		Thread waiting = pressPlayWhileUnbound(widget);
		waiting.join(1000);
		assertFalse("a press that could not bind waits for nothing", waiting.isAlive());
	}

	@Test
	public void removingTheWidgetDropsAPressWaitingForTheService() throws Exception {
		// Nothing plays in this test, so any replayed press would start the player; both checks
		// therefore catch a press that outlived the removal.
		WidgetMusic widget = host(songA);
		ViewGroup window = (ViewGroup) widget.getParent();
		loseService();
		Thread waiting = pressPlayWhileUnbound(widget);
		// Removed before the looper runs, so the service connection has not been delivered to this
		// press yet.
		window.removeView(widget);
		idle();
		window.addView(widget);
		idle();
		waiting.join(1000);
		idle();
		assertFalse("removed before the service connected, added again", player.isPlaying());

		loseService();
		waiting = pressPlayWhileUnbound(widget);
		// Runs just the next main-looper task, the service connection. The waiting thread can then
		// finish, and the removal below comes before the looper runs anything else.
		shadowOf(getMainLooper()).runOneTask(); // the service connects
		waiting.join(1000);
		window.removeView(widget);
		idle();
		assertFalse("removed once connected, before the press was replayed", player.isPlaying());
	}

	@Test
	public void favouriteButtonAndPlayerBroadcastsSetTheMark() throws Exception {
		WidgetMusic widget = host(songA);
		// The favourite mark is this background's level: 1 for a favourite, 0 otherwise.
		Drawable mark = widget.findViewById(R.id.music_favorite).getBackground();
		click(widget, R.id.music_favorite);
		assertTrue(player.isFavorite());
		assertEquals(1, mark.getLevel());
		click(widget, R.id.music_favorite);
		assertFalse(player.isFavorite());
		assertEquals(0, mark.getLevel());

		// Bare broadcasts without extras must move the mark as well, not only the widget's own
		// clicks.
		app.sendBroadcast(new Intent(WidgetMusic.ADD_TO_FAVOR));
		idle();
		assertEquals(1, mark.getLevel());
		app.sendBroadcast(new Intent(WidgetMusic.REMOVE_FROM_FAVOR));
		idle();
		assertEquals(0, mark.getLevel());
	}

	@Test
	public void coverOrNameOpensBrowserWhilePausedAndPlaybackWhilePlaying() throws Exception {
		WidgetMusic widget = host(songA);
		// Nothing plays yet, so the cover opens the browser; once playing, the artist name opens
		// the playback view instead.
		widget.findViewById(R.id.album_cover).performClick();
		assertEquals("cn.zte.music.MUSIC_BROWSER_VIEWER", shadowOf(app).getNextStartedActivity().getAction());
		player.play();
		idle();
		widget.findViewById(R.id.artist_name).performClick();
		assertEquals("cn.zte.music.PLAYBACK_VIEWER", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void detachUnregistersUnbindsAndStopsRefreshing() throws Exception {
		WidgetMusic widget = host(songA);
		player.play();
		idle();
		((ViewGroup) widget.getParent()).removeView(widget);
		idle();
		// Removal must undo the attach, leaving no bound connection and no receiver for the
		// player's broadcasts.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(WidgetMusic.PLAYSTATE_CHANGED)).isEmpty());
		// The player is still playing, yet five seconds on the shown time must not change, so the
		// periodic refresh stops with detach.
		String shown = text(widget, R.id.cur_time);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, text(widget, R.id.cur_time));
	}

	@Test
	public void landscapeAttachLeavesTheWidgetUnbound() throws Exception {
		// The landscape qualifier is set before loading; the widget then never binds, and its
		// track name stays empty.
		RuntimeEnvironment.setQualifiers("+land");
		WidgetMusic widget = host(songA);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals("", text(widget, R.id.track_name));
	}

	@Test
	public void carThemeGivesItsDrawablesAndTextColours() throws Exception {
		LauncherStandIn.install(app);
		// Chosen before load, so the widget comes up in the car theme. The expected values are the
		// theme package's own, the same ones ApkResExplorerTest reads from it.
		LauncherStandIn.setTheme(app, WidgetMusic.LAUNCHER_THEME_CAR);
		player = new PlaybackServiceStandIn(app, Arrays.asList(songA));
		WidgetMusic widget = WidgetExample.load(player);
		assertEquals(0xFFAD1457, shown(widget, R.id.play_btn));
		assertEquals(0xFFFF7043, shown(widget, R.id.light_disk));
		assertEquals(0xFF3E2723, color(widget.findViewById(R.id.music_widget_main_bg).getBackground()));
		assertEquals(0xFFFFE082, ((TextView) widget.findViewById(R.id.track_name)).getCurrentTextColor());
		assertEquals(0xFFFFAB91, ((TextView) widget.findViewById(R.id.cur_time)).getCurrentTextColor());
	}

	@Test
	public void noLauncherAMissingThemeOrAnUnknownOneKeepTheBuiltInLook() throws Exception {
		// The first widget loads with no launcher installed at all. The second names a theme whose
		// package was never installed, and the third a name that no package has. All three share
		// one player.
		player = new PlaybackServiceStandIn(app, Arrays.asList(songA));
		WidgetMusic noLauncher = WidgetExample.load(player);
		LauncherStandIn.install(app);
		LauncherStandIn.setTheme(app, WidgetMusic.LAUNCHER_THEME_TEATIME);
		WidgetMusic missingTheme = WidgetExample.load(player);
		LauncherStandIn.setTheme(app, "com.talletia.launcher.theme.unknown");
		WidgetMusic unknownTheme = WidgetExample.load(player);
		for (WidgetMusic widget : Arrays.asList(noLauncher, missingTheme, unknownTheme)) {
			// Each must fall back to the widget's own built-in drawables.
			assertEquals(builtIn(R.drawable.music_play), shown(widget, R.id.play_btn));
			assertEquals(builtIn(R.drawable.music_widget_bg),
					color(widget.findViewById(R.id.music_widget_main_bg).getBackground()));
		}
	}
}
