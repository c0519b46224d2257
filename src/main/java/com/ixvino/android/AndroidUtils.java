package com.ixvino.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Android helpers shared by the apps and the dictionary library: network, toasts, preferences,
 * intents, permissions, audio on the external storage and bitmaps. Paths named "SDCard" are
 * relative to the external storage directory.
 */
public class AndroidUtils {

	private static final String TAG = "AndroidUtils";

	/**
	 * Returns what the URL (http, https, file...) answers; an HTTP status of 400 or more throws.
	 */
	public static InputStream fetchUrl(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection.getInputStream();
	}

	public static void makeToast(Context context, int messageResId) {
		Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
	}

	public static void makeToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The value a settings screen stored under key; false when it was never set.
	 */
	public static boolean retrieveBooleanPreference(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void initiatePhoneCall(Context context, String phoneNumber) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	public static void openBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void sendSMS(Context context, String phoneNumber) {
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber)));
	}

	/**
	 * Lets the user pick the e-mail app, under the chooser title given as a string resource.
	 */
	public static void sendEmail(Context context, String to, String subject, String body, int chooserTitleResId) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, context.getString(chooserTitleResId)));
	}

	/**
	 * Asks for the permission unless it is granted, telling the user why when Android advises it.
	 */
	public static void checkAndRequestPermission(Activity activity, String permission, int reasonResId, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			return;
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
			makeToast(activity, reasonResId);
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
	}

	public static void playAudioFile(AssetFileDescriptor afd) throws IOException {
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
		play(player);
	}

	public static void playSDCardAudioFile(String relativePath) {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(sdCardFile(relativePath).getAbsolutePath());
			play(player);
		} catch (IOException e) {
			Log.e(TAG, "Could not play " + relativePath, e);
			player.release();
		}
	}

	private static void play(MediaPlayer player) throws IOException {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.prepare();
		player.start();
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the folder exists afterwards.
	 */
	public static boolean checkAndCreateSDCardDir(String relativePath) {
		File dir = sdCardFile(relativePath);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean checkSDCardFileExists(String relativePath) {
		return sdCardFile(relativePath).isFile();
	}

	/**
	 * Starts recording the microphone into the file as MPEG-4 AAC and shows the message; the
	 * caller stops and releases the recorder. False when the recorder could not start.
	 */
	public static boolean recordAudioToSDCard(MediaRecorder recorder, Context context, int messageResId,
			String relativePath, Message message) {
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(sdCardFile(relativePath).getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Could not record to " + relativePath, e);
			recorder.release();
			return false;
		}
		makeToast(context, messageResId);
		return true;
	}

	private static File sdCardFile(String relativePath) {
		return new File(Environment.getExternalStorageDirectory(), relativePath);
	}

	/**
	 * Invalidates the view so that it is drawn again with its new state.
	 */
	public static void refreshView(View view) {
		view.invalidate();
	}

	/**
	 * Saves what the URL answers into the file at filePath; false when the download failed.
	 */
	public static boolean downloadFileToSdCard(Context context, String url, String filePath) {
		try {
			InputStream in = fetchUrl(url);
			OutputStream out = new FileOutputStream(filePath);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Could not download " + url, e);
			return false;
		}
	}

	/**
	 * Decodes the image at path, halving its size while both halves stay at least reqWidth by
	 * reqHeight, so a 1600x1200 picture asked at 400x300 is read at 400x300. Null when the file is
	 * no image.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
