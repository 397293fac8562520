package com.talletia.appwidget.music;

public final class R {
	public static final class xml {
		public static final int widget_provider=0x7f050000;
	}
	public static final class style {
		public static final int progressbar_attr=0x7f070000;
	}
	public static final class string {
		public static final int unable_to_use_widget=0x7f06000c;
		public static final int hello=0x7f060000;
		public static final int app_name=0x7f060001;
		public static final int widget_loading=0x7f06000e;
		public static final int music_widget=0x7f06000f;
		public static final int refresh=0x7f06000b;
		public static final int application_name=0x7f06000d;
		public static final int song_name=0x7f060002;
		public static final int cur_time=0x7f060005;
		public static final int unknown_artist_name=0x7f060003;
		public static final int total_time=0x7f060006;
		public static final int sdcard_not_exist=0x7f060007;
		public static final int unknown_album_name=0x7f060004;
		public static final int durationformatshort=0x7f060009;
		public static final int durationformatlong=0x7f06000a;
		public static final int song_list_is_null=0x7f060008;
	}
	public static final class layout {
		public static final int example_appwidget=0x7f030000;
		public static final int widget_music=0x7f030001;
	}
	public static final class anim {
		public static final int cycle_7=0x7f040000;
		public static final int shake=0x7f040001;
	}
	public static final class id {
		public static final int light_disk=0x7f080004;
		public static final int music_favorite=0x7f080009;
		public static final int next_btn=0x7f08000c;
		public static final int play_btn=0x7f08000b;
		public static final int prev_btn=0x7f08000a;
		public static final int album_name=0x7f080008;
		public static final int album_cover_high_light=0x7f080005;
		public static final int track_name=0x7f080006;
		public static final int album_cover=0x7f080003;
		public static final int music_white_layout=0x7f080002;
		public static final int music_widget_main_bg=0x7f080001;
		public static final int artist_name=0x7f080007;
		public static final int cur_time=0x7f08000d;
		public static final int music=0x7f080000;
		public static final int seekbar=0x7f08000e;
		public static final int total_time=0x7f08000f;
	}
	public static final class drawable {
		public static final int music_progress_color=0x7f020019;
		public static final int music_playback_progressbar_bg=0x7f020014;
		public static final int music_playback_dot=0x7f020012;
		public static final int ic_prev_normal=0x7f020000;
		public static final int music_play_pressed=0x7f020011;
		public static final int music_pause_pressed=0x7f02000e;
		public static final int music_thumb=0x7f02001a;
		public static final int music_next=0x7f020009;
		public static final int music_pause_normal=0x7f02000d;
		public static final int music_playback_progressbar=0x7f020013;
		public static final int music_favorite_img=0x7f020005;
		public static final int music_next_pressed=0x7f02000b;
		public static final int ic_prev_pressed=0x7f020001;
		public static final int music_play_normal=0x7f020010;
		public static final int music_pause=0x7f02000c;
		public static final int music_album_cover_high_light=0x7f020004;
		public static final int music_play=0x7f02000f;
		public static final int music_favorites_pressed=0x7f020007;
		public static final int music_album_cover=0x7f020003;
		public static final int music_previous=0x7f020018;
		public static final int music_next_normal=0x7f02000a;
		public static final int music_prev_normal=0x7f020015;
		public static final int music_preview=0x7f020017;
		public static final int layout_bg_land=0x7f020002;
		public static final int music_favorites_normal=0x7f020006;
		public static final int music_prev_pressed=0x7f020016;
		public static final int music_light_disk=0x7f020008;
		public static final int music_widget_bg=0x7f02001b;
	}
	public static final class attr {
	}
}
