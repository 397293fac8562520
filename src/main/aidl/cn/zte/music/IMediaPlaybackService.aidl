package cn.zte.music;

import android.graphics.Bitmap;

/** The music player's bound service, as the widget calls it; times are in ms. */
interface IMediaPlaybackService {
    boolean isPlaying();
    void pause();
    void play();
    void prev();
    void next();
    long duration();
    long position();
    String getTrackName();
    String getArtistName();
    String getAlbumName();
    long getAlbumId();
    long getAudioId();
    int getPlaylistLen();
    boolean isFavorite();
    void addToFavorite(long id);
    void removeFromFavorite(long id);
    Bitmap getAlbumBitmap();
}
