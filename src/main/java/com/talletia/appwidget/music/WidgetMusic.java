/*
 * Runs a home-screen music widget: it binds to an external playback service through the
 * IMediaPlaybackService interface, shows track, artist, album, times, progress and a cover on a
 * rotating disk, and sends previous, play/pause, next and favorite presses to that service.
 * onAttachedToWindow, in portrait only, calls onAdd, which finds the child views, starts and binds
 * the service and creates the refresh handler; onDetachedFromWindow calls onDelete, which undoes
 * all of that. State arrives three ways: the ServiceConnection callbacks, a broadcast receiver for
 * playback and metadata actions, and a self-rescheduling REFRESH message that advances time and
 * progress while music plays. A press made before the service is connected triggers a rebind, and
 * a polling thread replays the press through eventHandler once mService is set. Drawables and text
 * colours can come from a theme package named in the launcher's shared preferences.
 */
package com.talletia.appwidget.music;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zte.music.IMediaPlaybackService;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;
import java.util.Locale;

public class WidgetMusic extends RelativeLayout implements
							View.OnClickListener{
	private static final String TAG = "WidgetMusic";

	/**
	 * Starting value of applyThemePackage; it matches none of the three theme names, so applyTheme
	 * leaves isLauncherDefault true for it.
	 */
	public static  final String   LAUNCHER_DEFAULTED="com.talletia.launcher.theme.defaulted";
	/**
	 * Message code that ServiceWaitThread posts to eventHandler to replay the pending button press
	 * once the service is bound.
	 */
	private static final int  RESTART_MUSIC_MSG = 301;
	/**
	 * Shared decode options, filled in the static block below and used by getArtwork when decoding
	 * album art from a stream.
	 */
	static private final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	protected Context mContext;
	/**
	 * Created in onAdd on the attaching thread's looper and cleared in onDelete; ServiceWaitThread
	 * posts to it only while it is non-null.
	 */
	private Handler  eventHandler = null;
	
	
	/**
	 * Favorite flag read from the service in updateTrackInfo; loadTrackInfo shows it as the
	 * favorite button's background level.
	 */
	private boolean mFavorite;
	private boolean mFavorite_old;
	private String mTotalTime;
	/**
	 * Number of successful bindService calls not yet undone. onAdd and reBindMusicService bind
	 * only when it is 0 and mService is null; onDelete and onServiceDisconnected unbind and
	 * decrement it.
	 */
	private int bindServiceCount = 0;

	private LayoutInflater mLayoutInflater;
	/**
	 * Last playback position in milliseconds, written by refreshNow.
	 */
	private long mCurPos;
	/**
	 * Track length in milliseconds from the service; refreshNow divides by it only when it is
	 * above zero.
	 */
	private long mDuration;
	private RelativeLayout mainLayout;
	private ImageView mAlbumCover;
	private ImageView mPrevBtn;
	private ImageView mPlayBtn;
	private ImageView mNextBtn;
	private ImageView mFavoriteBtn;
	private SeekBar mSeekBar;
	/**
	 * Width and height of the default disk bitmap, measured in init; zoomBitmap scales every album
	 * cover to this size.
	 */
	private int[] mAlbumXY = new int[2];
	private int progress;
	
	private TextView trackName;
	private TextView artistName;
	private TextView albumName;
	private TextView totalTime;
	private TextView mCurrentTime;
	private String curTime;
	
	
	/**
	 * Guards init, so the disk bitmap is decoded and measured only once per instance.
	 */
	protected boolean mIsLoading = false;
	protected boolean mIsAniFront = false;
	protected boolean PrevBtnClicked = false;
    private RelativeLayout musicWidgetMainBg;
	private ImageView coverHighLight;
	private ImageView lightDisk;
	/**
	 * Built by DiskRotateAnimation during setupViews; startDiskRotateAnimation plays it on
	 * lightDisk.
	 */
	private RotateAnimation DiskRotation;
	private ImageView albumInView;
	private ImageView widgetInView;
	private SeekBar musicProgressBar;
	private String applyThemePackage = LAUNCHER_DEFAULTED;
	/**
	 * applyTheme does its work only while this is true and then sets it false, so theme resources
	 * are applied at most once per instance.
	 */
	boolean isFirstAdd = true;
	private String toast;

	/**
	 * Volatile because ServiceWaitThread polls it on its own thread while the UI thread sets and
	 * clears it.
	 */
	private volatile boolean isWaitingForService = false;
	private ServiceWaitThread mThread;
	/**
	 * Id of the last clicked view; EventHandler reads it to choose which action to replay after
	 * the service connects.
	 */
	int mBtnID = 0;
	
	public static final String REFRESH_PROGRESSBAR = "cn.zte.music.refreshui" ;
	/**
	 * Message code for the periodic progress refresh sent through mHandler.
	 */
	private static final int REFRESH = 1;
	private static final int ALBUM_ART_DECODED = 4;
	
	public static final String  ASYNC_OPEN_COMPLETE  ="cn.zte.music.asyncopencomplete";
	public static final String  ADD_TO_FAVOR = "cn.zte.music.add.to.favor";
	public static final String  REMOVE_FROM_FAVOR = "cn.zte.music.remove.from.favor";
	public static final String  WORKSPACE_SCROLL_START = "com.anroid.Launcher.Workspace.ScrollStart";
	public static final String WORKSPACE_SCROLL_END = "com.anroid.Launcher.Workspace.ScrollEnd";
    private String mArtistName, mAlbumName, mTrackName;

	private Handler mHandler = null;
	private Paint mPaint = new Paint();
	/**
	 * Static, so every widget instance shares it; the artwork helpers set it true for default art
	 * and false for real art.
	 */
	private static boolean mIsDefaultCover;
	public static final String PERSISTENT_THEME_PACKAGE_KEY = "package_name";

    /**
     * Song and album ids of the track last shown; -1 means none yet, and updateCover compares
     * incoming ids against them.
     */
    private long mCurAlbumID = -1L;
    private long mCurSongID = -1L;
    private BroadcastReceiver mIntentReceiver = new  MusicBroadcastReceiver();
    /**
     * Volatile because onServiceConnected sets it on the main thread while ServiceWaitThread reads
     * it from another thread.
     */
    protected volatile IMediaPlaybackService mService = null;
 // Whether the broadcast receiver is registered
	private boolean mRegistered = false;
    public static final String LAUNCHER_THEME_COMESFROMME = "com.talletia.launcher.theme.comesfromme";
    public static final String LAUNCHER_THEME_TEATIME = "com.talletia.launcher.theme.teatime";
    public static final String LAUNCHER_THEME_CAR = "com.talletia.launcher.theme.car";
	
	public static final String PLAY_ACTION="cn.zte.music.musicservicecommand.play";
	public static final String PAUSE_ACTION="cn.zte.music.musicservicecommand.pause";
	public static final String TOGGLEPAUSE_ACTION="cn.zte.music.musicservicecommand.togglepause";
	public static final String NEXT_ACTION="cn.zte.music.musicservicecommand.next";
	public static final String PREVIOUS_ACTION="cn.zte.music.musicservicecommand.previous";
	/**
	 * Action of the intent used both to start and to bind the service; onAdd and
	 * reBindMusicService restrict it to the music package.
	 */
	public static final String START_MUSIC_SERVICE="cn.zte.music.musicservicecommand.startmusic";
	public static final String PLAYSTATE_CHANGED="cn.zte.music.playstatechanged";
	private static final String META_CHANGED = "cn.zte.music.metachanged";
	
	public static final String PLAYBACK_COMPLETE = "cn.zte.music.playbackcomplete";
	public static final String QUEUE_CHANGED = "cn.zte.music.queuechanged";
	
	private int isFavorite;

	DoOnTouchAlbumCover mTouchCover = new DoOnTouchAlbumCover();
	/**
	 * One listener shared by the cover and the three text views, so tapping any of them opens the
	 * music app.
	 */
	View.OnClickListener toMusicAppListener = new ToMusicAppClickListener();

	static {
	    // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, which halves the memory
	    // of decoded covers.
	    sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	    sBitmapOptions.inDither = false;
	}
	
	public WidgetMusic(Context context) {
		super(context);
		// init runs in the constructor so that mAlbumXY is known before any cover is scaled.
		mContext = context;
		
		init();
		Log.i(TAG, "construct WidgetMusic111 ");
	}

	public WidgetMusic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
		Log.i(TAG, "construct WidgetMusic333 ");
	}
	public WidgetMusic(Context context, AttributeSet attrs) {
		// Delegates to the three-argument constructor, which runs init, so init runs once on this
		// path as well.
		this(context, attrs, 0);
		
		
		Log.i(TAG, "construct WidgetMusic222 ");
	}
	
	public void setToggleButton(){
		// Without a service the icon is left as it is. RemoteException is only logged, which also
		// leaves the icon unchanged.
		if(null == mService){
			Log.i(TAG, "mService Is NULL");
		}else{
			try {
				// While playing, the button shows pause, since a press will pause; otherwise it
				// shows play and the disk stops rotating.
				if(mService.isPlaying()){
					if(!isLauncherDefault){
						Utils.setImageDrawable(mPlayBtn, applyThemePackage, "music_pause", R.drawable.music_pause);
					}else{
						mPlayBtn
						.setImageResource(R.drawable.music_pause);
					}
				}else {
					if(!isLauncherDefault){
					Utils.setImageDrawable(mPlayBtn, applyThemePackage, "music_play", R.drawable.music_play);
					}else{
						mPlayBtn
						.setImageResource(R.drawable.music_play);
					}
					lightDisk.clearAnimation();
				 }
				
				} catch (RemoteException e) {
				e.printStackTrace();
			  }
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	/**
	 * True until replaceThemesDrawable runs; every icon update in the class uses it to choose
	 * between theme-package drawables through Utils and the built-in resources.
	 */
	boolean isLauncherDefault = true;
	private String getThemePackage() {
		// Returns null if the launcher package context cannot be created or the preference is
		// absent; callers then keep the current theme.
		Context LauncherContext = null;
		try {
			LauncherContext = mContext.createPackageContext(
					"com.android.launcher", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			Log.i(TAG, "NameNotFoundException = " + e);
		}
		if (LauncherContext == null) {
			return null;
		}

		// The preferences file name and the key are both PERSISTENT_THEME_PACKAGE_KEY.
		String mThemePackageName = LauncherContext.getSharedPreferences(
				PERSISTENT_THEME_PACKAGE_KEY, Context.MODE_PRIVATE).getString(
				PERSISTENT_THEME_PACKAGE_KEY, null);
		Log.i(TAG, "mThemePackageName = " + mThemePackageName);
		return mThemePackageName;
	}
	private void doHandleMessage(Message msg) {
		// REFRESH redraws position and progress, then reschedules itself with the delay refreshNow
		// returns, so the loop lasts as long as queueNextRefresh sees the service playing.
		switch (msg.what) {
		case REFRESH:
			queueNextRefresh(refreshNow());
			break;
		}
	}
	
	/* get the current apply theme package, returns whether it changed */
	public boolean setThemeEnable() {
		// Reports a change only when a non-null package differs from the current one. For example,
		// if the stored value is the tea-time theme, the first call replaces LAUNCHER_DEFAULTED
		// and returns true, and a second call with the same value returns false.
		boolean changed = false;
		Log.i("zx", "setThemeEnable");
		String themePackage = getThemePackage();
		if (themePackage != null && !themePackage.equals(applyThemePackage)) {
			// launcher theme has changed.
			applyThemePackage = themePackage;
			Log.d("zx", "setThemeEnable____applyThemePackageNew = "
					+ applyThemePackage);
			changed = true;
		}
		return changed;
	}

	/*replace themes drawable*/
	public void replaceThemesDrawable() {
		// Cleared first so that later icon updates, such as setToggleButton and refreshNow, take
		// theme drawables too.
		isLauncherDefault = false;
		Utils.setBackgroundDrawable(musicWidgetMainBg, applyThemePackage,
				"music_widget_bg", R.drawable.music_widget_bg); // 背景图

		Utils.setBackgroundDrawable(mFavoriteBtn, applyThemePackage,
				"music_favorite_img", R.drawable.music_favorite_img);

		Utils.setImageDrawable(mAlbumCover, applyThemePackage,
				"music_album_cover", R.drawable.music_album_cover);
		Utils.setImageDrawable(coverHighLight, applyThemePackage,
				"music_album_cover_high_light", R.drawable.music_album_cover_high_light);
		Utils.setImageDrawable(lightDisk, applyThemePackage,
				"music_light_disk", R.drawable.music_light_disk);

		Utils.setImageDrawable(mPrevBtn, applyThemePackage, "music_previous",
				R.drawable.music_previous);
		// Starts with the pause icon; setToggleButton later sets the icon from the real playing
		// state once the service answers.
		Utils.setImageDrawable(mPlayBtn, applyThemePackage, "music_pause",
				R.drawable.music_pause);
		Utils.setImageDrawable(mNextBtn, applyThemePackage, "music_next",
				R.drawable.music_next);

		Utils.setProgressDrawable(musicProgressBar, applyThemePackage,
				"music_progress_color");

		Utils.setProgressThumb(musicProgressBar, applyThemePackage,
				"music_thumb");

	}
	
	/*for theme apply*/
	public void applyTheme() {

		// Only the three named themes replace drawables and text colours. Tea-time colours three
		// text views; the other two also colour both time views. Any other package keeps the
		// built-in resources with isLauncherDefault true.
		if (isFirstAdd) {
			if (applyThemePackage.equals(LAUNCHER_THEME_TEATIME)) {
				Log.i("zx", "applyTheme Tea_Time");
				replaceThemesDrawable();
				Utils.setTextColor(trackName, applyThemePackage,
						"track_name_teaTime");
				Utils.setTextColor(artistName, applyThemePackage,
						"artistk_name_teaTime");
				Utils.setTextColor(albumName, applyThemePackage,
						"album_name_teaTime");
			} else if (applyThemePackage.equals(LAUNCHER_THEME_COMESFROMME)) {
				Log.i("zx", "applyTheme Comes_From_Me");
				replaceThemesDrawable();
				Utils.setTextColor(trackName, applyThemePackage,
						"track_name_comesfromme");
				Utils.setTextColor(artistName, applyThemePackage,
						"artistk_name_comesfromme");
				Utils.setTextColor(albumName, applyThemePackage,
						"album_name_comesfromme");
				Utils.setTextColor(mCurrentTime, applyThemePackage,
						"current_time_comesfromme");
				Utils.setTextColor(totalTime, applyThemePackage,
						"total_time_comesfromme");
			} else if (applyThemePackage.equals(LAUNCHER_THEME_CAR)) {
				Log.i("zx", "applyTheme car");
				replaceThemesDrawable();
				Utils.setTextColor(trackName, applyThemePackage,
						"track_name_car");
				Utils.setTextColor(artistName, applyThemePackage,
						"artistk_name_car");
				Utils.setTextColor(albumName, applyThemePackage,
						"album_name_car");
				Utils.setTextColor(mCurrentTime, applyThemePackage,
						"current_time_car");
				Utils.setTextColor(totalTime, applyThemePackage,
						"total_time_car");

			} else {
				isLauncherDefault = true;
			}
			isFirstAdd = false;
		}
	}

	/*set up the music views*/
	private void setupViews() {
		// Runs on each attach from onAdd. It expects child views with these ids to exist in this
		// layout, and wires listeners, theme and animation before any service data arrives.
		mAlbumCover = findViewById(R.id.album_cover);
		coverHighLight = findViewById(R.id.album_cover_high_light);
		lightDisk = findViewById(R.id.light_disk);
		mPrevBtn = findViewById(R.id.prev_btn);
		mPlayBtn = findViewById(R.id.play_btn);
		mNextBtn = findViewById(R.id.next_btn);
		mFavoriteBtn = findViewById(R.id.music_favorite);
		musicWidgetMainBg = findViewById(R.id.music_widget_main_bg);
		musicProgressBar = findViewById(R.id.seekbar);
		musicProgressBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Progress at the start of a drag; every user-made change is set back to it,
					// so the bar only shows progress and cannot be used to seek.
					int originalProgress;

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						originalProgress = seekBar.getProgress();
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progressValue, boolean fromUser) {
						if (fromUser) {
							seekBar.setProgress(originalProgress);
						}
					}
				});
		
		totalTime = findViewById(R.id.total_time);
		mCurrentTime = findViewById(R.id.cur_time);
		mAlbumCover.setOnClickListener(toMusicAppListener);
		
		// mSeekBar and musicProgressBar refer to the same view.
		mSeekBar = findViewById(R.id.seekbar);
		trackName = findViewById(R.id.track_name);
		trackName.setOnClickListener(toMusicAppListener);
		artistName = findViewById(R.id.artist_name);
		artistName.setOnClickListener(toMusicAppListener);
		albumName = findViewById(R.id.album_name);
		albumName.setOnClickListener(toMusicAppListener);
		
		// The theme is applied only when the stored package changed, and applyTheme itself acts
		// once per instance.
		if (setThemeEnable()) {
			applyTheme();
		}
		
		// The animation must exist before doUpdateCover can start it.
		DiskRotateAnimation();
		mPrevBtn.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mFavoriteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles only when the service reports a non-empty playlist; SongListIsEmpty
				// shows a toast for an empty list and returns true without one when there is no
				// service.
				if(!SongListIsEmpty()){
					changeFavoriteState();
				}
			}
		});
		// loadTrackInfo runs 200 ms later on this thread's looper and fills the texts from
		// whatever cached fields updateTrackInfo has set by then, with placeholders for nulls.
		new Handler().postDelayed( new Runnable(){
            public void run() {
            	loadTrackInfo();
            }
		}, 200 );
	}
	
	/*
	 * opens the playback view while playing, otherwise the music browser
	 */
	private class ToMusicAppClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Does nothing without a service. The action depends on the playing state; a
			// RemoteException leaves isPlaying false and so opens the browser.
			Intent intent = new Intent();
			boolean isPlaying = false;
			if(null != mService){
				try {
					isPlaying = mService.isPlaying();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(isPlaying){
					intent.setAction("cn.zte.music.PLAYBACK_VIEWER");
				}else {
					intent.setAction("cn.zte.music.MUSIC_BROWSER_VIEWER");
				}
				try{
					// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context
					// that is not an Activity. A missing target activity is ignored silently.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}catch(ActivityNotFoundException ex){
				}catch(SecurityException ex){				
					Log.e(TAG, "Launcher does not have the permission to launch " + intent +
		    				". Make sure to create a MAIN intent-filter for the corresponding activity " +
		    				"or use the exported attribute for this activity.", ex);
				}
			}
		}
		
	}

	/*
	 * same as the click listener above, triggered on touch release
	 */
	private class DoOnTouchAlbumCover implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only on ACTION_UP, and returns true for every event, so the whole touch gesture
			// is consumed.
			if(event.getAction() == MotionEvent.ACTION_UP){
				Intent intent = new Intent();
				boolean isPlaying = false;
				if(null != mService){
					try {
						isPlaying = mService.isPlaying();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					if(isPlaying){
						intent.setAction("cn.zte.music.PLAYBACK_VIEWER");
					}else {
						intent.setAction("cn.zte.music.MUSIC_BROWSER_VIEWER");
					}
					try{
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}catch(ActivityNotFoundException ex){
					}catch(SecurityException ex){
						Log.e(TAG, "Launcher does not have the permission to launch " + intent +
			    				". Make sure to create a MAIN intent-filter for the corresponding activity " +
			    				"or use the exported attribute for this activity.", ex);
					}
				}
			}
			return true;
		}
		
	}

	/**
	 * without a service, rebinds it and replays the click once connected
	 */
	@Override
	public void onClick(View v) {
		// Kept in a field so that the EventHandler replay can use it after the service connects.
		mBtnID = v.getId();
		Log.i(TAG, "mService == " + mService);
		if (null == mService ) {
			// Only the three playback buttons are replayed; the favorite button has its own
			// listener.
			if(mBtnID == R.id.play_btn || mBtnID == R.id.prev_btn || mBtnID == R.id.next_btn){
			reBindMusicService();	
			// Waits only if a binding is outstanding. If bindService failed, the count stays 0,
			// the flag is false and the new thread ends at once without replaying. If a binding is
			// already pending, reBindMusicService does nothing but the thread still waits for it.
			isWaitingForService = bindServiceCount > 0;
			mThread = new ServiceWaitThread();
			mThread.start();
			}
		} else 
			{
				doClickEvent(mBtnID);
			}
		}

	/*
	 * handle click event here
	 */
	private void doClickEvent(int id) {
		switch (id) {
		case R.id.play_btn:
			playToggleMusic();
			break;
		case R.id.prev_btn:
			prevMusic();
			break;
			
		case R.id.next_btn:
			nextMusic();
			 break;
		}
		// Restarts the refresh loop after 1 ms if playing, replacing any pending REFRESH, so the
		// view updates soon after the action.
		queueNextRefresh(1);
	}

	private void prevMusic() {
		if (mService != null) {
			try {
				mService.prev();
				PrevBtnClicked = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void playToggleMusic() {
		// Reached only with mService set, from doClickEvent or the replay. It pauses while
		// playing; otherwise it plays only if the playlist is non-empty and then redraws the disk
		// right away.
		try {
			Log.i(TAG, "mService.isPlaying() == " + mService.isPlaying());
			if (mService.isPlaying()) {
					mService.pause();
			} else if(!SongListIsEmpty()){
				mService.play();
				doUpdateCover();
				}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void nextMusic() {
		if (mService != null) {
			try {
				mService.next();
				PrevBtnClicked = false;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * registers the receiver for the music service broadcasts once
	 */ 
	private void registerBroad(){
		// mRegistered prevents a second registration; onDelete and onServiceDisconnected clear it,
		// so the next connection registers the receiver again.
		if (!mRegistered) {
    		Log.i(TAG, "registerBroad");
        	mRegistered = true;
        	IntentFilter commandFilter = new IntentFilter();
    		commandFilter.addAction(META_CHANGED);
    		commandFilter.addAction(PAUSE_ACTION);
    		commandFilter.addAction(TOGGLEPAUSE_ACTION);
    		commandFilter.addAction(NEXT_ACTION);
    		commandFilter.addAction(PREVIOUS_ACTION);
    		commandFilter.addAction(PLAYSTATE_CHANGED);
    		commandFilter.addAction(ASYNC_OPEN_COMPLETE);
    		commandFilter.addAction(ADD_TO_FAVOR);
    		commandFilter.addAction(REMOVE_FROM_FAVOR);
    		
    		mContext.registerReceiver(mIntentReceiver,commandFilter);
    	}
	}

	/**
	 * when you update the CD, you call this method.
	 */
	private void doUpdateCover() {
		// When there is no service or the call throws, coverBmp keeps its earlier value, which at
		// first is the disk bitmap from init.
		if(null != mService)
			{
				try {
					coverBmp=mService.getAlbumBitmap();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		// With no album bitmap the default disk is shown and rotated. With one, rotation stops and
		// the cover is scaled to mAlbumXY and clipped by setRoundnessChamfer.
		if(null == coverBmp)
			{
				Log.i(TAG, "doUpdateCover__coverBmp == null");
				Drawable DefcoverDrawable = getDefaultCoverDrawable(mContext);
				lightDisk.setImageDrawable(DefcoverDrawable);
				startDiskRotateAnimation();
			}
			else
			{
						Log.i(TAG, "doUpdateCover__coverBmp != null"+coverBmp);
						lightDisk.clearAnimation();
						coverBmp = zoomBitmap(coverBmp, mAlbumXY);
				    	lightDisk.setImageBitmap(coverBmp);
				    	invalidate();
	        }
			Log.i(TAG, "doUpdateCover 11");
	}

	private void updateCover(long songId, long albumId) {

		Log.i(TAG, "updateCover 11");
		// Both ids at -1 means no track, and nothing happens.
		if (songId != -1 || albumId != -1) {
			Log.i(TAG, "updateCover 22");
			try {
				// Same track: if paused, the cover is dropped and rotation stops; if playing, the
				// cover is redrawn. For example, ids 12/3 arriving twice take this branch, while
				// 12/3 after 11/3 takes the else branch.
				if (mCurAlbumID == albumId && mCurSongID == songId) {
					Log.i(TAG, "updateCover 44");
					if (!mService.isPlaying()) {
						coverBmp = null;
						lightDisk.clearAnimation();
					}
					else {doUpdateCover();}

				} else {
					Log.i(TAG, "updateCover mCurAlbumID=" + mCurAlbumID
							+ " albumID=" + albumId + " mCurSongID="
							+ mCurAlbumID + " albumID=" + songId);

					// A new track is recorded, the text views are filled from the fields
					// updateTrackInfo just set, and the cover is redrawn.
					mCurAlbumID = albumId;
					mCurSongID = songId;
														Log.i(TAG, "updateCover 33");
					Log.i(TAG, "mService.isPlaying()? "
									+ mService.isPlaying());
					loadTrackInfo();
					doUpdateCover();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only refreshes the cached fields. The text views change in loadTrackInfo, which updateCover
	 * calls only when the song or album id changes.
	 */
	private  void updateTrackInfo() {
		// Without a service, the cached fields keep their old values.
		if (mService == null) {
			Log.i(TAG, "updateTrackInfo is NULL Service");
		}else{
		try {		
			mArtistName = mService.getArtistName();
			// A null value or the MediaStore unknown marker is replaced with the localized
			// unknown-artist text.
			if (mArtistName == null
					|| MediaStore.UNKNOWN_STRING.equalsIgnoreCase(mArtistName)) {
				mArtistName = mContext
						.getString(R.string.unknown_artist_name);
			}

			long albumID = mService.getAlbumId();

			long songId = mService.getAudioId();
			mAlbumName = mService.getAlbumName();
			if (mAlbumName == null) {
				mAlbumName = mContext.getString(R.string.unknown_album_name);
			}
	        mTrackName = mService.getTrackName();
	        if (mTrackName == null) {
	            mTrackName = mContext.getString(R.string.song_name);
	        }
			// A NullPointerException here returns early, skipping the total time and the cover
			// update for this call.
			try {
				mDuration = mService.duration();
				mFavorite = mService.isFavorite();
			} catch(NullPointerException ex)
			{
				ex.printStackTrace();
			    return;
			}
			
			// Converts milliseconds to seconds; for example, 245000 ms becomes 245 s, which
			// makeTimeString formats with the short format because it is under 3600.
			mTotalTime = MusicWidgetUtils.makeTimeString(mContext, mDuration / 1000);
			
			// Runs last so that updateCover, which may call loadTrackInfo, sees the fields already
			// refreshed.
			updateCover(songId,albumID);

		
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private  void queueNextRefresh(long delay) {
		if (mService == null) {
			Log.i(TAG, "mService Is queueNextRefresh NULL");
		}else{
			try {
				// Schedules only while playing and while mHandler exists. Removing pending REFRESH
				// messages first keeps at most one queued, so repeated calls do not multiply the
				// loop. Once paused, the loop stops until a broadcast or a click calls this again.
				if ( mService.isPlaying() &&null != mHandler) {
					Message msg = mHandler.obtainMessage(REFRESH);
					mHandler.removeMessages(REFRESH);
					mHandler.sendMessageDelayed(msg, delay);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private  long refreshNow() {
		if(mService == null) {
			// Without a service the view is left alone and a 500 ms delay is returned.
			return 500;
			}else{		
			try {
				long pos = mService.position();
				// Delay until the next whole second of playback: at position 12340 ms it is 1000 -
				// 340 = 660 ms, so the next tick lands at 13000.
				long remaining = 1000 - (pos % 1000);
				if ((pos >= 0) && (mDuration > 0)) {
					mCurrentTime.setText(MusicWidgetUtils.makeTimeString(mContext,pos / 1000));
					mCurPos = pos;
                	// Progress in thousandths of the track, computed in long arithmetic: 60000 ms
                	// of 240000 ms gives 1000 * 60000 / 240000 = 250.
                	mSeekBar.setProgress((int) (1000 * pos / mDuration));        
              }else {
            	mCurrentTime.setText("0:00");
                	mSeekBar.setProgress(0);
                }			
				// When playback has stopped, the play icon is shown and the disk stops;
				// queueNextRefresh then declines to reschedule.
				if (!mService.isPlaying()) {
					if(!isLauncherDefault){
					Utils.setImageDrawable(mPlayBtn, applyThemePackage, "music_play", R.drawable.music_play);
					}else{
						mPlayBtn
						.setImageResource(R.drawable.music_play);
					}
					lightDisk.clearAnimation();
				}
				return remaining;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Reached after an exception, and returns the same 500 ms fallback.
		return 500;
	}

	//fill the info of music to views;
	protected void loadTrackInfo(){
		// Reads only cached fields and makes no service calls, so it can run before the service
		// connects.
		if (mArtistName == null) {
			artistName.setText(R.string.unknown_artist_name);
		}else{
			artistName.setText(mArtistName);
		}

		if (mAlbumName == null) {
			albumName.setText(R.string.unknown_album_name);
		}else{
			albumName.setText(mAlbumName);
		}

		if (mTrackName == null) {
			trackName.setText(R.string.song_name);
		}else{
			trackName.setText(mTrackName);
		}

		if (mTotalTime == null)
			totalTime.setText("0:00");
		else{
			totalTime.setText(mTotalTime);
			}

		// Background level 1 marks the song as favorite and 0 as not; the receiver and
		// changeFavoriteState use the same levels.
		if (mFavorite) {
			mFavoriteBtn.getBackground().setLevel(1);
		} else {
			mFavoriteBtn.getBackground().setLevel(0);
		}
    
	}
	
    /**
     * Receiver for catch breadcast of play state.
     * 
     */
    public class MusicBroadcastReceiver extends BroadcastReceiver {
       	@Override
        public void onReceive(Context context, Intent intent) {
    		// The extras are only logged; the displayed values always come from the service.
    		String song = intent.getStringExtra("track");
    		String artist = intent.getStringExtra("artist");
    		String album = intent.getStringExtra("album");
    		String action = intent.getAction();
    		Log.d(TAG,"janedoe------------test animation start broadcast is action="+action);
    		// Without a service, only PLAYSTATE_CHANGED triggers a rebind and a wait. When the
    		// thread posts, EventHandler replays the button in mBtnID; if it is 0 because nothing
    		// was pressed, no action runs.
    		if(null == mService){	
    			
    			if(action.equals(PLAYSTATE_CHANGED)){
    				reBindMusicService();
    				isWaitingForService = bindServiceCount > 0;
    				mThread = new ServiceWaitThread();
    				mThread.start();
    			}

    		}else{
    		
				try {
					// The ids are read only for the log line; a RemoteException here skips
					// handling the action entirely.
					long thisalbumId = mService.getAlbumId();
					long thisUId = mService.getAudioId();
					
					Log.i(TAG,"action="+intent.getAction()+",song="+song+", artist="+artist+",album"+album+",songId="+thisUId+",albumId="+thisalbumId);
					
					// Play-state and metadata changes do the same work: refresh the fields and
					// cover, set the icon and restart the refresh loop.
					if(action.equals(PLAYSTATE_CHANGED))
						{
						updateTrackInfo();
						setToggleButton();
						queueNextRefresh(1);
						}
					else if (action.equals(META_CHANGED))
						{
						updateTrackInfo();
						setToggleButton();
						queueNextRefresh(1);
						}
					else if (action.equals(WORKSPACE_SCROLL_START)
							||action.equals(WORKSPACE_SCROLL_END)) {
						
						}
					else if (action.equals(ADD_TO_FAVOR)) {
						// Favorite broadcasts set the background level directly, with no service
						// call, using the levels described in loadTrackInfo.
						mFavoriteBtn.getBackground().setLevel(1);
						}
					else if (action.equals(REMOVE_FROM_FAVOR)) {
						mFavoriteBtn.getBackground().setLevel(0);
						}
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
    /**
     * Toggles the favorite state of the current song.
     */
    private void changeFavoriteState() {
		try {
			// The current state comes from the service rather than from the cached mFavorite, and
			// the button level is set right after the call.
			long id = mService.getAudioId();
			if (mService.isFavorite()) {
				Log.i(TAG, "remove favorite!");
				mService.removeFromFavorite(id);
				mFavoriteBtn.getBackground().setLevel(0);
			} else {
				Log.i(TAG, "add favorite!");
				mService.addToFavorite(id);
				mFavoriteBtn.getBackground().setLevel(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAnimationEnd(Animation arg0) {
	}
    public void onDelete(){
		// Undoes onAdd and is also safe to run when onAdd never ran; each resource is checked
		// before it is released.
		Log.e(TAG, "MusicWidget onDelete");
		if(mRegistered){
			Log.i(TAG,"MusicWidget onDelete remove receiver unregister ");
			mContext.unregisterReceiver(mIntentReceiver);
			mRegistered = false;
		}

    	// Unbinds once per counted binding. An IllegalArgumentException is logged and the counter
    	// is still decremented, so the loop ends with the count at 0.
    	while (bindServiceCount > 0) {
    		Log.i(TAG, "MusicWidget onDelete unbind service");
			try{
				Log.i(TAG, "bindServiceCount = "+bindServiceCount);
				mContext.unbindService(osc);
				}catch(IllegalArgumentException e){
					Log.e(TAG,"unbindservice error");
				}
			bindServiceCount--;
    		}
		// Cleared so later button presses go through the rebind path; a press still waiting for
		// the service is dropped.
		mService=null;
		isWaitingForService = false;
    	// Removing REFRESH stops the loop, and with mHandler null, queueNextRefresh does nothing
    	// until onAdd creates a new handler.
    	if(null != mHandler){
    		Log.i(TAG,"MusicWidget onDelete remove handler");
    		mHandler.removeMessages(REFRESH);
    		mHandler=null;
    		}
    	// With eventHandler null, a ServiceWaitThread that is still running skips its post.
    	if(null != eventHandler){
    		Log.i(TAG,"MusicWidget onDelete remove h");
    		eventHandler.removeMessages(RESTART_MUSIC_MSG);
    		eventHandler = null;
    		}
    	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		onDelete();
		Log.d("zx", "test widget  onDetachedFromWindow is called");
	}

	@Override
	protected void onAttachedToWindow() {
		// onAdd runs only when the orientation is not landscape, while onDetachedFromWindow always
		// calls onDelete, which tolerates parts that were never set up.
		super.onAttachedToWindow();
		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			onAdd();
			Log.d("zx", "test widget  onAttachedToWindow is called");
		}
	}
	public void onAdd(){
		Log.e(TAG, "MusicWidget onAdd");
		// Order matters: views first, then eventHandler, then binding, then filling from the
		// service, which does nothing until connected. mHandler is created last, so the refresh
		// loop is actually driven by onServiceConnected and the broadcasts.
		setupViews();
		if(null ==eventHandler){
			eventHandler = new EventHandler(Looper.myLooper());
			}
    // Binds only if there is neither a connection nor an outstanding binding. startService comes
    // first, so the service stays running beyond the binding.
    if (null == mService && bindServiceCount == 0) {
		Intent startIntent = new Intent(START_MUSIC_SERVICE).setPackage("cn.zte.music");
		mContext.startService(startIntent);
		Log.e(TAG, "bindServiceCount = "+bindServiceCount);
		boolean bindflag = mContext.bindService(startIntent, osc, Context.BIND_AUTO_CREATE);
		if(bindflag)
			{
				// Counted only on success, so onDelete unbinds exactly the bindings that exist.
				bindServiceCount++;
			}
		}
   		updateTrackInfo();
		setToggleButton();
		queueNextRefresh(refreshNow());
      
		if(null == mHandler){
   		// A Handler created without arguments uses the current thread's looper, so REFRESH runs on
   		// the thread that attached the widget.
   		mHandler = new Handler(){
        	@Override
            public void handleMessage(Message msg){
        		doHandleMessage(msg);
			}};
		}
	}
	public class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			// Replayed actions run on the looper given in onAdd rather than on ServiceWaitThread.
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESTART_MUSIC_MSG:
				// The wait has finished, so the thread reference is dropped.
				mThread = null;
				switch (mBtnID) {
				case R.id.prev_btn:
					prevMusic();
					return;			
				case R.id.play_btn:
					Log.i(TAG,"EventHandler handleMessage:play_btn");
					playToggleMusic();
					break;	
				case R.id.next_btn:
					Log.i(TAG,"EventHandler handleMessage:next_btn");
					nextMusic();
					break;
				}
				break;
				
			}
		}
	}
	private void reBindMusicService() {
		// Same binding step as in onAdd; it does nothing when already connected or when a binding
		// is pending.
		if (null == mService && bindServiceCount == 0) {

			Log.i(TAG, "reBindMusicService111111");
			Intent startIntent = new Intent(START_MUSIC_SERVICE).setPackage("cn.zte.music");
			mContext.startService(startIntent);
			Log.e(TAG, "bindServiceCount = " + bindServiceCount);
			boolean bindflag = mContext.bindService(startIntent, osc,
					Context.BIND_AUTO_CREATE);
			if (bindflag) {
				bindServiceCount++;
				Log.i(TAG, "reBindMusicService22222");
			}
		}
	}
	
		/**
		 * Polls every 50 ms until onServiceConnected has set mService, then hands the replay to
		 * eventHandler so the button action runs on that handler's looper rather than on this
		 * thread. onDelete ends the wait; if it has cleared eventHandler, the thread exits without
		 * posting.
		 */
		class ServiceWaitThread extends Thread {
		/**
		 * Loops until mService appears or onDelete clears the flag. The flag is cleared before
		 * posting, so each thread posts at most once.
		 */
		public void run() {
			while (isWaitingForService) {
				if (null == mService) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
					}
				} else {
					isWaitingForService = false;
					if (eventHandler != null) {
						eventHandler.sendMessage(eventHandler.obtainMessage(RESTART_MUSIC_MSG));
					}
				}
			}
		}
	}
	private ServiceConnection osc = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			Log.e(TAG, "onServiceConnected");
			// Runs on the main thread. The receiver is registered only now that mService exists,
			// and the view is filled and the refresh loop started from the live service.
			mService = IMediaPlaybackService.Stub.asInterface(obj);
			registerBroad();
			updateTrackInfo();
			setToggleButton();
			queueNextRefresh(refreshNow());
		}

		public void onServiceDisconnected(ComponentName classname) {
			// Called when the service's process goes away. The receiver is unregistered and the
			// counted binding undone so that onAdd or reBindMusicService can bind again, and the
			// view shows the stopped state.
			if (mRegistered) {
				Log.i(TAG,"MusicWidget onServiceDisconnected remove receiver");
				mContext.unregisterReceiver(mIntentReceiver);
				mRegistered = false;
			}
			Log.e(TAG, "bindServiceCount = "+bindServiceCount);
			if (bindServiceCount > 0) {
				mContext.unbindService(osc);
				bindServiceCount--;
			}
			if (!isLauncherDefault) {
				Utils.setImageDrawable(mPlayBtn, applyThemePackage,
						"music_play", R.drawable.music_play);
			} else {
				mPlayBtn.setImageResource(R.drawable.music_play);
			}
			lightDisk.clearAnimation();
			// Cleared last, so later presses go through the rebind path.
			mService = null;
		}
	};
	/*
	 * measures the default disk image once, its size is used to scale album covers
	 */
	protected void init() {
		// The disk bitmap itself stays in coverBmp until the first doUpdateCover replaces it.
		if (!mIsLoading) {
			mIsLoading = true;
			coverBmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.music_light_disk);
			mAlbumXY[0] = coverBmp.getWidth();
			mAlbumXY[1] = coverBmp.getHeight();
		}
	}
	/**
	 * Static helpers for time text and album art. sFormatBuilder, sFormatter and sTimeArgs are
	 * shared by every call, and each call reuses them.
	 */
	private static class MusicWidgetUtils {
       
		private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
		private static final String sExternalMediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
		
		private static StringBuilder sFormatBuilder = new StringBuilder();
		private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
        private static final Object[] sTimeArgs = new Object[5];

		private static String makeTimeString(Context context, long secs) {

			// Under an hour uses the short format resource, otherwise the long one.
			String durationformat = context.getString(secs < 3600 ? R.string.durationformatshort: R.string.durationformatlong);

			/* Provide multiple arguments so the format can be changed easily
			 * by modifying the xml. */
			sFormatBuilder.setLength(0);

			// Offers five values and lets the format resource pick which to print; 3725 s gives
			// [1, 62, 2, 3725, 5], that is hours, total minutes, minutes within the hour, seconds
			// and seconds within the minute.
			final Object[] timeArgs = sTimeArgs;
			timeArgs[0] = secs / 3600;
			timeArgs[1] = secs / 60;
			timeArgs[2] = (secs / 60) % 60;
			timeArgs[3] = secs;
			timeArgs[4] = secs % 60;
       
			// toString copies the buffer, so the returned string is unaffected when the next call
			// clears it.
			return sFormatter.format(durationformat, timeArgs).toString();
		}

		public static Bitmap getArtwork(Context context, long song_id, long album_id, boolean allowdefault)   {
         Bitmap bm;
		 // A negative album id means no media-store album, so art is read per song when song_id is
		 // valid; otherwise the default art or null is returned, according to allowdefault.
		 if (album_id < 0)
			 {
				 // This is something that is not in the database, so get the album art directly
            // from the file.
				 if (song_id >= 0) {
					 bm = getArtworkFromFile(context, song_id, -1);
					 if (bm != null) {
						 mIsDefaultCover = false;
						 Log.i(TAG,"mIsDefalutCover 111="+mIsDefaultCover);
						 return bm;
		                }
		            }
				 if(allowdefault){
					 bm = getDefaultArtwork(context);
				 }else {
					 bm = null;
				 		}
				 
       		 }
		 else 
	     {
			  Log.i(TAG,"Enter getArtwork 22222222");
			  ContentResolver res = context.getContentResolver();
				Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
				Log.i(TAG,"uri=" + uri);
				if (uri != null) {
					InputStream in = null;
					try {
						in = res.openInputStream(uri);
						// Set false once the stream opens, before decoding; a decode that yields
						// null is returned as null.
						mIsDefaultCover =false;
						bm = BitmapFactory.decodeStream(in, null, sBitmapOptions);
		        } catch (FileNotFoundException ex) {
		            // The album art thumbnail does not actually exist. Maybe the user deleted it, or
		            // maybe it never existed to begin with.
		            bm = getArtworkFromFile(context, song_id, album_id);
		            if (bm != null) {
		            	mIsDefaultCover =false;
		            	Log.i(TAG,"mIsDefalutCover 222="+mIsDefaultCover);
		                if (bm.getConfig() == null) {
		                	mIsDefaultCover =false;
		                	Log.i(TAG,"mIsDefalutCover 333= "+mIsDefaultCover);
		                    bm = bm.copy(Bitmap.Config.RGB_565, false);
		                    if (bm == null && allowdefault) {
		                    	bm = getDefaultArtwork(context);
		                    }
		                }
			        } else if (allowdefault) {
			        	bm = getDefaultArtwork(context);
		            }
		        }catch(IllegalArgumentException e)
		        	{
				        bm = getArtworkFromFile(context, song_id, album_id);
				        if (bm != null) {
				        	mIsDefaultCover =false;
				        	Log.i(TAG,"mIsDefalutCover 222="+mIsDefaultCover);
				        if (bm.getConfig() == null) {
				        	mIsDefaultCover =false;
				        	Log.i(TAG,"mIsDefalutCover 333= "+mIsDefaultCover);
				         bm = bm.copy(Bitmap.Config.RGB_565, false);
				         if (bm == null && allowdefault) {
				                bm = getDefaultArtwork(context);
				            }
				        			}
				        	} else if (allowdefault) {
				        	bm = getDefaultArtwork(context);
				        		}
		        	}finally {
		        		// The stream is closed on every path, and a close failure is ignored.
		        		try {
		                		if (in != null) {
		                			in.close();
		                			}
		            		} catch (IOException ex) {
		            		}
		        		}
				} else {
					bm = null;
				     }
			}
		return bm;
		 }

		private static Bitmap getDefaultArtwork(Context context) {
			BitmapDrawable albumcover = (BitmapDrawable) context.getResources()
					.getDrawable(R.drawable.music_album_cover_high_light);

			// Marks the shared flag so callers can tell default art from real art.
			mIsDefaultCover = true;
			return albumcover.getBitmap();
			}
        

		/**
		 * reads the album art of a song or an album from the media provider
		 * */
    
		private static Bitmap getArtworkFromFile(Context context,long songid, long albumid) {
			Bitmap bm = null;
			
			// At least one id must be non-negative; with both negative, IllegalArgumentException
			// is thrown, which getArtwork does not catch.
			if (albumid < 0 && songid < 0) {
				throw new IllegalArgumentException("Must specify an album or a song id");
			}
			try {
				// A negative album id reads the per-song album-art URI; otherwise the album-art
				// entry for albumid. A missing file yields null.
				if (albumid < 0) {
					Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
					ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
					if (pfd != null) {
						FileDescriptor fd = pfd.getFileDescriptor();
						bm = BitmapFactory.decodeFileDescriptor(fd);
						}
					} else {
						Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
						ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
						if (pfd != null) {
							FileDescriptor fd = pfd.getFileDescriptor();
							bm = BitmapFactory.decodeFileDescriptor(fd);
        }
    }
		} catch (FileNotFoundException ex) {
		  Log.i(TAG,"getArtworkFromFile FileNotFoundException");

    }
			return bm;
		}
		public static boolean isSDExist() {
        boolean mSdExist = false;   //SD卡是否存在标志

        String ExternalStorageState = Environment.getExternalStorageState();  //获取系统状态

        // Only MEDIA_MOUNTED counts; read-only or absent storage gives false.
        if (Environment.MEDIA_MOUNTED.equals(ExternalStorageState)) {  //如果SD卡已装载
        	mSdExist = true;
			Log.d(TAG, "SDcard is exist!");
		} else {
			mSdExist = false;
			Log.d(TAG, "No SDcard!");
		}
	return mSdExist;
		}
    }
	
    public Bitmap zoomBitmap(Bitmap bitmap, int[] xyCoor) {
        // Null input returns null, so doUpdateCover never passes null further.
        if (bitmap == null) {
            return null;
        }
        int initialWidth = bitmap.getWidth();
        int initialHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = 1;
        float scaleHeight = 1;
        // Each axis scales separately to the disk size: a 500x400 cover with a 250x250 disk uses
        // 0.5 and 0.625. A zero dimension keeps its factor at 1.
        if (initialWidth > 0) {
            scaleWidth = ((float) xyCoor[0]) / initialWidth;
        }
        if (initialHeight > 0) {
            scaleHeight = ((float) xyCoor[1]) / initialHeight;
        }
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = null;
        try {
         newbmp = Bitmap.createBitmap(bitmap, 0, 0, initialWidth, initialHeight, matrix, true);
        }catch(IllegalArgumentException e)
        {
        	Log.d(TAG,"zoomBitmap is called,e="+e);
        	// If createBitmap rejects the arguments, the default cover is used, and it is clipped
        	// like any other.
        	newbmp = getDefaultCover(mContext);
        }
        return setRoundnessChamfer(newbmp);
    }
    
    //clips the Bitmap to a circle;
    private Bitmap setRoundnessChamfer(Bitmap bitmap) {
    	
        // The source is drawn without scaling into an ARGB_8888 bitmap of the same size, so pixels
        // outside the clip stay transparent.
        int width = bitmap.getWidth();  //获取传入的Bitmap的宽度
        int height = bitmap.getHeight(); // 获取传入的Bitmap的高度
        
        // Radius from the centre to the corner, less 2 px: width 250 gives half 125 and
        // sqrt(2*125*125) - 2 ≈ 174.78, so the circle passes just inside the corners and trims
        // only the corner tips.
        float R = (float) Math.sqrt(2 * (width / 2) * (width / 2)) - 2;
        Log.i(TAG, "getRoundnessBitmap___width = " + width
                + "getRoundnessBitmap___height = " + height + " R= " + R);

        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 新建一个和传入bitmap一样长宽的空Bitmap
        Canvas canvas = new Canvas(newBitmap); // 新建一个Canvas

        Path path = new Path(); // 新建一个Path
        
        // The clip uses the width for both sides, so a bitmap taller than it is wide keeps only
        // its top width-by-width square.
        canvas.clipRect(0, 0, width, width);
        
        path.addCircle(width / 2.0f, width / 2.0f, R, Path.Direction.CCW); //通过Path加一个圆

        canvas.clipPath(path, Region.Op.INTERSECT); // 此函数就是取Path与原Canvas的交集并且返回,此后就只能在Path区域写东西了,区域外的都会被清空

        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap
                .getHeight()), new Rect(0, 0, width, height), mPaint);

        return newBitmap;
    }
    
    private Bitmap getDefaultCover(Context context) {
        Log.i("zx", "getDefaultCover____isLauncherDefault =" + isLauncherDefault);
		BitmapDrawable albumcover;
		// With a theme active, the theme's disk drawable is used, and it must be a BitmapDrawable
		// for the cast to work; otherwise the built-in disk is used.
		if (!isLauncherDefault) {
			albumcover = (BitmapDrawable) getDefaultCoverDrawable(context);
		} else {
			albumcover = (BitmapDrawable) context.getResources().getDrawable(
					R.drawable.music_light_disk);
		}
		mIsDefaultCover = true;
		return albumcover.getBitmap();
	}
    
	/**
	 * The current cover: init sets it to the disk bitmap, doUpdateCover replaces it with the
	 * service bitmap, and updateCover clears it when paused on the same track.
	 */
	private Bitmap coverBmp = null;
	private Drawable getDefaultCoverDrawable(Context context) {
        Log.i("zx", "getDefaultCoverDrawable____isLauncherDefault =" + isLauncherDefault);
		Drawable coverDrawable;
		// Takes the theme's disk drawable through Utils when a theme is active, otherwise the
		// built-in resource.
		if (!isLauncherDefault) {

			coverDrawable = Utils.getDefaultCoverDrawable(context,
					applyThemePackage, "music_light_disk");

		} else {
			coverDrawable = context.getResources().getDrawable(
					R.drawable.music_light_disk);
		}
       Log.i("zx", "getDefaultArtworkDrawable____coverDrawable =" + coverDrawable);
		return coverDrawable;
	}
	
	private void DiskRotateAnimation(){
		Log.i("zx", "getDiskRotateAnimation");
		// One full turn every 2000 ms about the view's centre, at constant speed (180 degrees per
		// second), repeating forever; fillAfter keeps the last frame when it is cleared.
		DiskRotation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		DiskRotation.setDuration(2000);
		DiskRotation.setRepeatMode(RotateAnimation.RESTART);
		DiskRotation.setRepeatCount(RotateAnimation.INFINITE);
		DiskRotation.setInterpolator(new LinearInterpolator());
		DiskRotation.setFillAfter(true);
	}

    
	private void startDiskRotateAnimation(){
		Log.i("zx", "startDiskRotateAnimation");
	    // Clearing first makes each start begin again from 0 degrees.
	    lightDisk.clearAnimation();
		lightDisk.startAnimation(DiskRotation);

	}
	// check whether the playlist is empty, showing a toast if it is
	private boolean SongListIsEmpty() {
		// With no service the result is true and no toast is shown. A RemoteException leaves the
		// length at 0, so the list counts as empty and the toast appears.
		boolean mSongListEmpty;
		int mSongList =0;
		if(mService!=null){	
		try {
		mSongList = mService.getPlaylistLen();
		Log.i(TAG, "SongListIsEmpty____mSongList = "+mSongList);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		if (mSongList <= 0) {
			mSongListEmpty = true;
			toast = mContext.getString(R.string.song_list_is_null);
			// On API 17 and later the toast is built with the launcher package's context;
			// otherwise with the widget's own context.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					Context ctx = mContext.createPackageContext("com.android.launcher",
				Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
					Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
					}
			Log.e(TAG, "SongListIsEmpty_____mSongList is null ");
			
			} else {
				mSongListEmpty = false;
				}
			}else{
				mSongListEmpty=true;
				Log.e(TAG, "SongListIsEmpty_____mService is null ");
				}
			return mSongListEmpty;
	}
	private boolean SDcardNotExist() {
		// True, with a toast, when external storage is not mounted or there is no service. True
		// without a toast when playback is stopped and the track name is null. It also overwrites
		// mTrackName with the service's value.
		boolean mSDcardNotExist;
		boolean mPlaying = false;
		
		if (MusicWidgetUtils.isSDExist() && mService != null) {
			try {
		         mTrackName = mService.getTrackName();
			     mPlaying = mService.isPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if (!mPlaying&& mTrackName == null) {
				Log.e(TAG, "mSDcardExist_____mTrackName= null");
				toast = mContext.getString(R.string.song_list_is_null);
				mSDcardNotExist = true;
				} else {
					mSDcardNotExist = false;
				}

		} else {
			toast = mContext.getString(R.string.sdcard_not_exist);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					Context ctx = mContext.createPackageContext("com.android.launcher",
							Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
					Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
			}
			Log.e(TAG, "mSDcardExist_____SDcard is  not Exist");
			mSDcardNotExist = true;
			}
			
			return mSDcardNotExist;
	}
}
