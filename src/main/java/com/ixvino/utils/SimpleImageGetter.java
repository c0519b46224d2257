/*
 * Supplies images to Html text rendering. getDrawable returns a placeholder at once, filled from
 * the map or the app cache directory when the image is found there, and always starts a background
 * download that fills that same placeholder later. Files are stored in the cache directory under
 * the URL's last path segment, and isInsideDir rejects any name that would resolve outside it.
 * When a download task ends, the context is told through PictureDownloadListener so it can redraw
 * the containing view.
 */
package com.ixvino.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.utils.ui.PictureDownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SimpleImageGetter implements Html.ImageGetter {

    /**
     * Synchronized because download tasks write to it from background threads; the tasks use cache
     * file paths as keys.
     */
    private final Map<String, Drawable>	drawableMap;
    String		siteBaseUrl;

    Context parentContext;
    private static final int MAX_PIC_WIDTH	= 400;
    private static final int MAX_PIC_HEIGHT	= 300;

    /**
     * Replaced on every getDrawable call. Each download task keeps the one made for its own call and
     * writes into that.
     */
    private URLDrawable	theDrawable;

    View	containingView;

    public SimpleImageGetter(String rootUrl, Context ctx, View containingLayout) {
        siteBaseUrl	= rootUrl;
		parentContext	= ctx;
        containingView	= containingLayout;
        drawableMap		= Collections.synchronizedMap(new HashMap<String, Drawable>());
    }

    /**
     * Looks in the map first and then in the cache file. On a hit, the placeholder's bounds are
     * set to the image's intrinsic size; on a miss, the placeholder stays empty until the task
     * fills it. The download is started even on a hit.
     */
    public Drawable getDrawable(String url) {
        theDrawable	= new URLDrawable(containingView.getResources());

        Uri u			= Uri.parse(url);
        String filename	= u.getLastPathSegment();
        String cacheDir	= parentContext.getCacheDir().getAbsolutePath();

        Drawable d	= null;
        if (drawableMap.containsKey(url))
            d	= drawableMap.get(url);

        // Look into the cache directory
        String path	= cacheDir + "/" + filename;
        if (d == null && isInsideDir(cacheDir, path)){
            File f	= new File(path);
            if (f.exists()){
                d	= Drawable.createFromPath(path);
            }
        }

        // Cached image was found, good!
        if (d != null){
            theDrawable.drawable	= d;
            theDrawable.setBounds(0, 0, 0 + d.getIntrinsicWidth(), 0 + d.getIntrinsicHeight());
        }

        // Remotely retrieve the image
        ImageGetterAsyncTask	task = new ImageGetterAsyncTask();
        String	arr[]	= new String[1];
        arr[0]	= url;
        task.execute(arr);

        return theDrawable;
    }

    /**
     * Canonical paths resolve '..' and symbolic links before the prefix test, so a segment such as
     * '..' fails. The directory itself also fails, because a separator must follow the base path.
     * Any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base	= new File(dir).getCanonicalPath();
            String target	= new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public class ImageGetterAsyncTask extends AsyncTask <String, Void, String> {

        private Bitmap theBitmap;
        // The placeholder of the getDrawable call that starts this task
        private final URLDrawable placeholder = theDrawable;

        /**
         * Relative sources are made absolute with siteBaseUrl: '/img/a.png' becomes base +
         * '/img/a.png', and in '../../img/a.png' the first '../..' is replaced, giving base +
         * '/img/a.png'. Returns the cache file path on success, or an empty string when the name
         * escapes the cache directory or no bitmap is obtained.
         */
        protected String doInBackground(String... args) {
            String source	= args[0];
            Log.i(this.getClass().getName(), "Running thread to download remote image "+source);
            if (source.startsWith("/")){
                source	= siteBaseUrl + source;
            }else if (source.startsWith("../../")){
                source	= source.replaceFirst("\\.\\.\\/\\.\\.", siteBaseUrl);
            }
            Uri u			= Uri.parse(source);
            String filename	= u.getLastPathSegment();
            String cacheDir	= parentContext.getCacheDir().getAbsolutePath();
            String cacheFile	= cacheDir + "/" + filename;
            if (!isInsideDir(cacheDir, cacheFile)){
                Log.w(this.getClass().getName(), "Image file name does not resolve inside the cache directory: " + source);
                return "";
            }
            Log.v(this.getClass().getName(), "Trying to download image: " + source);
            AndroidUtils.downloadFileToSdCard(parentContext, source, cacheFile);

            theBitmap	= AndroidUtils.decodeSampledBitmapFromPath(cacheFile, MAX_PIC_WIDTH, MAX_PIC_HEIGHT);
            if (theBitmap == null){
                Log.w(this.getClass().getName(), "Failed to create Remote URL drawable");
                return "";
            }
            BitmapDrawable d	= new BitmapDrawable(parentContext.getResources(), theBitmap);

            // Writing into the captured placeholder rather than theDrawable keeps the image with
            // the call that asked for it, even if getDrawable has run again since.
            placeholder.drawable	= d;
            placeholder.setBounds(0, 0, 0 + d.getIntrinsicWidth(), 0 + d.getIntrinsicHeight());

            // Put the drawable in the map
            drawableMap.put(cacheFile, placeholder);
            Log.i(this.getClass().getName(), "Finished downloading remote image " + source);
            return cacheFile;
        }

        /**
         * The listener is called for every result, including the empty string returned on failure.
         */
        protected void onPostExecute(String result) {
            Log.i(this.getClass().getName(), "Refreshing remotely retrieved image");
            if (parentContext instanceof PictureDownloadListener){
                ((PictureDownloadListener)parentContext).pictureDownloadComplete(containingView);
            }
        }
    }
}
