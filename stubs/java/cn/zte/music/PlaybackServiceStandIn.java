/*
 * Stand-in for the music player app's bound service (package cn.zte.music), test-side code: a small
 * working IMediaPlaybackService over the playlist that its creator gives. Like the player, it
 * broadcasts cn.zte.music.playstatechanged when play or pause changes the state,
 * cn.zte.music.metachanged when the track changes (extras track, artist and album), and
 * cn.zte.music.add.to.favor / remove.from.favor when a song's favourite mark changes.
 */
package cn.zte.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlaybackServiceStandIn extends IMediaPlaybackService.Stub {
	public static class Track {
		final String title, artist, album;
		final long albumId, audioId, duration;
		final Bitmap cover;

		public Track(String title, String artist, String album, long albumId, long audioId,
				long duration, Bitmap cover) {
			this.title = title;
			this.artist = artist;
			this.album = album;
			this.albumId = albumId;
			this.audioId = audioId;
			this.duration = duration;
			this.cover = cover;
		}
	}

	private final Context context;
	private final List<Track> playlist;
	private final Set<Long> favorites = new HashSet<>();
	private int index;
	private boolean playing;
	// the position at startedAt; while playing, the clock adds to it
	private long position;
	private long startedAt;

	public PlaybackServiceStandIn(Context context, List<Track> playlist) {
		this.context = context;
		this.playlist = playlist;
	}

	private Track track() {
		return playlist.isEmpty() ? null : playlist.get(index);
	}

	private void send(String action) {
		Track t = track();
		Intent intent = new Intent(action);
		if (t != null) {
			intent.putExtra("track", t.title).putExtra("artist", t.artist).putExtra("album", t.album);
		}
		context.sendBroadcast(intent);
	}

	private void move(int step) {
		if (playlist.isEmpty()) {
			return;
		}
		index = (index + step + playlist.size()) % playlist.size();
		position = 0;
		startedAt = SystemClock.uptimeMillis();
		send("cn.zte.music.metachanged");
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void play() {
		if (!playing && track() != null) {
			startedAt = SystemClock.uptimeMillis();
			playing = true;
			send("cn.zte.music.playstatechanged");
		}
	}

	@Override
	public void pause() {
		if (playing) {
			position = position();
			playing = false;
			send("cn.zte.music.playstatechanged");
		}
	}

	@Override
	public void prev() {
		move(-1);
	}

	@Override
	public void next() {
		move(1);
	}

	@Override
	public long duration() {
		return track() == null ? 0 : track().duration;
	}

	@Override
	public long position() {
		long pos = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
		return Math.min(pos, duration());
	}

	@Override
	public String getTrackName() {
		return track() == null ? null : track().title;
	}

	@Override
	public String getArtistName() {
		return track() == null ? null : track().artist;
	}

	@Override
	public String getAlbumName() {
		return track() == null ? null : track().album;
	}

	@Override
	public long getAlbumId() {
		return track() == null ? -1 : track().albumId;
	}

	@Override
	public long getAudioId() {
		return track() == null ? -1 : track().audioId;
	}

	@Override
	public int getPlaylistLen() {
		return playlist.size();
	}

	@Override
	public boolean isFavorite() {
		return track() != null && favorites.contains(track().audioId);
	}

	@Override
	public void addToFavorite(long id) {
		favorites.add(id);
		send("cn.zte.music.add.to.favor");
	}

	@Override
	public void removeFromFavorite(long id) {
		favorites.remove(id);
		send("cn.zte.music.remove.from.favor");
	}

	@Override
	public Bitmap getAlbumBitmap() {
		return track() == null ? null : track().cover;
	}
}
