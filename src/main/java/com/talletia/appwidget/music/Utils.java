/*
 * Applies theme resources, looked up by name in another installed package, to widget views, and
 * falls back to this app's own resources. Each helper gets the shared ApkResExplorer for the given
 * package and asks it for a drawable or color by name. On a null result or any exception, it
 * applies a local default instead. The explorer caches only one package, so passing different
 * package names in turn rebuilds it on each call.
 */
package com.talletia.appwidget.music;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talletia.theme.lib.ApkResExplorer;

public class Utils {
	private static final String TAG = "Theme.Utils";

	/**
	 * An unknown name resolves to id 0, which the remote Resources rejects with an exception, so
	 * the catch branch is the usual fallback. A package that is not installed also ends there.
	 */
	public static void setBackgroundDrawable(View v, String packageName, String drawableName, int defaultBgID) {
		Context context = v.getContext();
		try{
			Log.i("zx", "Utils______try1111");
			ApkResExplorer apkResExplorer = ApkResExplorer.getInstance(context, packageName);
			Drawable src = apkResExplorer.getDrawable(drawableName);
			if (src != null) {
				Log.i("zx", "Utils______src="+src);
				v.setBackgroundDrawable(src);
			} else {
				v.setBackgroundResource(defaultBgID);
			}  
		} catch (Exception e) {
			Log.d("zx", "setBackgroundDrawable exception = " + e);
			v.setBackgroundResource(defaultBgID);
		}
		
	}

	/**
	 * Uses the same lookup and fallback as setBackgroundDrawable, but sets the image content of
	 * the view and leaves its background alone.
	 */
	public static void setImageDrawable(ImageView img, String packageName, String drawableName, int defaultImgID) {
		Context context = img.getContext();
		try{
			ApkResExplorer apkResExplorer = ApkResExplorer.getInstance(context, packageName);
			
			Drawable src = apkResExplorer.getDrawable(drawableName);
			if (src != null) {
				img.setImageDrawable(src);
			} else {
				img.setImageResource(defaultImgID);
			}
		} catch (Exception e) {
			Log.d(TAG, "setImageDrawable exception = " + e);
			img.setImageResource(defaultImgID);
		}
		
	}
	
	/**
	 * The fallback is always this app's music_progress_color, so callers choose only the themed
	 * name.
	 */
	public static void  setProgressDrawable(SeekBar mSeekBar, String packageName, String drawableName){
		Log.i(TAG, "setProgressDrawable");
		Context context = mSeekBar.getContext();
		Drawable src;
		
		try{
			ApkResExplorer apkResExplorer = ApkResExplorer.getInstance(context, packageName);
			
			src = apkResExplorer.getDrawable(drawableName);

			Log.e(TAG, "setProgressDrawable_____src="+src);
			if (src != null) {
				mSeekBar.setProgressDrawable(src);
			} else {
				src = context.getResources().getDrawable(R.drawable.music_progress_color);
				mSeekBar.setProgressDrawable(src);
			}
		} catch (Exception e) {
			Log.d(TAG, "setProgressDrawable exception = " + e);
			src = context.getResources().getDrawable(R.drawable.music_progress_color);
			mSeekBar.setProgressDrawable(src);
		}
	}
	
	/**
	 * Replaces the seek bar thumb; any failure, including a missing remote name, installs this
	 * app's music_thumb.
	 */
	public static void  setProgressThumb(SeekBar mSeekBar, String packageName, String drawableName){
		Log.i(TAG, "setProgressDrawable");
		Context context = mSeekBar.getContext();
		Drawable src;
		
		try{
			ApkResExplorer apkResExplorer = ApkResExplorer.getInstance(context, packageName);
			src = apkResExplorer.getDrawable(drawableName);
            apkResExplorer.getDrawable("music_thumb");

			Log.e(TAG, "setProgressThumb_____src="+src);
			if (src != null) {
				mSeekBar.setThumb(src);
			} else {
				src = context.getResources().getDrawable(R.drawable.music_thumb);
				mSeekBar.setThumb(src);
			}
		} catch (Exception e) {
			Log.d(TAG, "setProgressThumb____exception = " + e);
			src = context.getResources().getDrawable(R.drawable.music_thumb);
			mSeekBar.setThumb(src);
		}
	}

	/**
	 * Returns the drawable instead of applying it, and uses this app's music_light_disk when the
	 * remote lookup yields null or throws.
	 */
	public static Drawable getDefaultCoverDrawable(Context context, String packageName, String drawableName) {
		Drawable src;
		Log.d(TAG, "getDefaultCoverDrawable____context = " + context);
		try{
			ApkResExplorer apkResExplorer = ApkResExplorer.getInstance(context, packageName);
			Log.e(TAG, "getDefaultCoverDrawable____apkResExplorer = " + apkResExplorer);
			src = apkResExplorer.getDrawable(drawableName);
			Log.e(TAG, "getDefaultCoverDrawable_____src="+src);
			if (src == null) {
				src = context.getResources().getDrawable(R.drawable.music_light_disk);
			}
		} catch (Exception e) {
			Log.d(TAG, "getDefaultCoverDrawable exception = " + e);
			src = context.getResources().getDrawable(R.drawable.music_light_disk);
		}
		Log.e(TAG, "getDefaultCoverDrawable_____src!!!!!!!!="+src);
		return src;
	}

	/**
	 * Unlike the other helpers, this one has no local default: on failure the view keeps its
	 * current color. A remote color of 0, which is fully transparent black, is ignored as well.
	 */
	public static void setTextColor(TextView view, String packageName, String colorName) {
		Context context = view.getContext();
		int mColor;
		try{
			ApkResExplorer apkResExplorer = ApkResExplorer.getInstance(context, packageName);
			mColor = apkResExplorer.getColor(colorName);
			if (mColor != 0) {
				view.setTextColor(mColor);
			}
		} catch (Exception e) {
			Log.d(TAG, "setTextColor exception = " + e);
		}
	}
}
