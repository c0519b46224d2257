package com.ixvino.android.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Parses each asset file passed to execute() with one shared SAX handler in the background. It
 * reports progress through an optional progress bar and a notification, and posts a completion
 * notification when the handler recorded changes.
 */
public class ParseXMLFileAssetTask extends AsyncTask<String, Integer, Void> {

    private static final int		PROGRESS_NOTIF_ID				= 1;
    private static final int		TASK_COMPLETE_NOTIF_ID			= 2;

    protected ProgressBar			progressBar;
    protected Context				context;
    protected BasicSAXContentHandler			handler;
    /**
     * Indexed in the same order as the file names given to execute(). It must be empty or hold at
     * least one entry per file. Otherwise indexing it in doInBackground throws.
     */
    protected String[]				encodings						= new String[0];

    protected String				rssSourceName					= "";
    protected String				keywords						= "";
    protected int					rssSourceId						= 0;

    private Class nextActivityClass = null;
    private int notificationIconResourceId = 0;
    NotificationManager	notificationManager;
    private boolean showToast = false;

    /**
     * Constructors without a charset array keep encodings empty, so every asset is parsed from its
     * raw stream.
     */
    public ParseXMLFileAssetTask(Context ctx, BasicSAXContentHandler h, ProgressBar pb, Class nxtActivityClass, int notifIcon) {
        super();
        context = ctx;
        handler = h;
        progressBar = pb;
        nextActivityClass = nxtActivityClass;
        notificationIconResourceId = notifIcon;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }
    /**
     * Constructor
     * @param ctx
     * @param h
     * @param nxtActivityClass
     * @param notifIcon
     */
    public ParseXMLFileAssetTask(Context ctx, BasicSAXContentHandler h, Class nxtActivityClass, int notifIcon) {
        super();
        context = ctx;
        handler = h;
        nextActivityClass = nxtActivityClass;
        notificationIconResourceId = notifIcon;
    }

    /**
     * Constructor
     * @param ctx
     * @param h
     * @param eds the charset to use for each asset file
     * @param pb
     * @param nxtActivityClass
     * @param notifIcon
     */
    public ParseXMLFileAssetTask(Context ctx, BasicSAXContentHandler h, String[] eds, ProgressBar pb, Class nxtActivityClass, int notifIcon) {
        super();
        context = ctx;
        encodings = eds;
        handler = h;
        progressBar = pb;
        nextActivityClass = nxtActivityClass;
        notificationIconResourceId = notifIcon;
    }

    /**
     * Constructor
     * @param ctx
     * @param h
     * @param eds the charset to use for each asset file
     * @param nxtActivityClass
     * @param notifIcon
     */
    public ParseXMLFileAssetTask(Context ctx, BasicSAXContentHandler h, String[] eds, Class nxtActivityClass, int notifIcon) {
        super();
        context = ctx;
        encodings = eds;
        handler = h;
        nextActivityClass = nxtActivityClass;
        notificationIconResourceId = notifIcon;
    }

    /**
     * Getter for the XML String to parse
     * @param fileUrlStr the asset file name
     * @param encodingIndex index of the charset in the encodings array
     * @return
     */
    protected String getXmlFromAsset(String fileUrlStr, int encodingIndex){
        // Each line is appended with a "\n", so line breaks stay. On any exception, including an
        // index outside encodings, whatever was read so far is returned, possibly an empty string.
        StringBuffer buffer	= new StringBuffer("");
        String line;

        try {
            InputStream assetInputStream = context.getAssets().open(fileUrlStr);

			String encoding	= encodings[encodingIndex];
            BufferedReader in;
			Log.v(this.getClass().getName(), "Reading XML input stream with charset " + encoding);
			// An empty entry falls back to UTF-8.
			if (!encoding.equals(""))
				in	= new BufferedReader(new InputStreamReader(assetInputStream, Charset.forName(encoding)));
			else
				in	= new BufferedReader(new InputStreamReader(assetInputStream, Charset.forName("UTF-8")));
			
            while (( line = in.readLine()) != null) buffer.append(line).append('\n');

            // Close the stream
            assetInputStream.close();

        } catch (Exception e) {
        	e.printStackTrace();
            Log.e(this.getClass().getName(), "Error while retrieving RSS", e);
        }

        return buffer.toString();
    }

    /**
     * Returns null when the asset cannot be opened; the caller skips such files.
     */
    protected InputStream getXmlInputStreamFromAsset(String fileUrlStr, int encodingIndex){
        InputStream assetInputStream = null;

        try {
            assetInputStream = context.getAssets().open(fileUrlStr);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(this.getClass().getName(), "Error while retrieving RSS", e);
        }

        return assetInputStream;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(String... urls) {
    	// encodingCount serves both as the index into encodings and as the count of files handled
    	// so far.
    	int numberOfUrls	= urls.length;
        createNotification(handler, PROGRESS_NOTIF_ID);
        int encodingCount = 0;
    	for (String url : urls){
            // AsyncTask.cancel(true) interrupts this thread, so the loop stops before the next
            // file.
            if (Thread.currentThread().isInterrupted()){
                Log.v(this.getClass().getName(), "Cancelling XML task");
                break;
            }

            Log.v(this.getClass().getName(), "fetching XML from File "+url);
            handler.setRssSourceParams(rssSourceName, url, keywords, rssSourceId);
            InputStream theStream = getXmlInputStreamFromAsset(url, encodingCount);
            // Only ISO-8859-1 entries bypass the raw stream. Such an asset is decoded to text and
            // encoded back in that charset, which the parser reads from the XML declaration.
            if (encodings != null && encodings.length > 0
                && encodings[encodingCount] != null
                && encodings[encodingCount].equalsIgnoreCase("iso-8859-1")) {
                Log.v(this.getClass().getName(), "Getting XML from URL "+url);
                handler.setRssSourceParams(rssSourceName, url, keywords, rssSourceId);
                final String theString = getXmlFromAsset(url, encodingCount);
                theStream = new ByteArrayInputStream(theString.getBytes(Charset.forName(encodings[encodingCount])));
            }

            // A file that failed to open is not parsed but still counts towards progress.
            if (theStream != null) {
                Log.v(this.getClass().getName(), "Now parsing XML stream");
                // Parse the XML returned by the asset
                SAXXMLParser.parse(theStream, handler);
                Log.v(this.getClass().getName(), "Finished parsing XML stream");
                try {
                    theStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Incremented before publishing, so progress counts finished files: the 2nd of 4
            // reports 50%.
            encodingCount++;

            publishProgress(encodingCount, numberOfUrls);
    	}

		return null;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The field is declared with this type, so the check fails only when handler is null, and
        // then nothing below runs.
        if (handler instanceof BasicSAXContentHandler) {

            if (showToast)
                Toast.makeText(context, handler.getFinishedMessage(), Toast.LENGTH_LONG).show();

            // The completion notification is posted only when parsing added or modified elements.
            if (handler.addedElts > 0 || handler.modifiedElts > 0){
                createNotification(handler, TASK_COMPLETE_NOTIF_ID);
            }

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            // Lets a launching context that implements AsyncTaskLauncher react once parsing ends.
            if (context instanceof AsyncTaskLauncher)
                ((AsyncTaskLauncher)context).onPostExecute();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Intent notificationIntent = new Intent(context, nextActivityClass);
        int currentIndex		= values[0];
        int numberOfUrls	= values[1];
        // numberOfUrls is never zero here, because progress is only published from inside the
        // loop. For example, 3 of 4 gives 75.0.
        double progress		= 1.0 * currentIndex / numberOfUrls * 100.0;
        if (progressBar != null){
            progressBar.setProgress(new Double(progress).intValue());
        }

        // Request code 0 and flags 0 are also used in createNotification, so both notifications
        // open the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(handler.getOngoingMessageTitle())
                .setContentText(handler.getOngoingMessage())
                .setSmallIcon(notificationIconResourceId)
                .setContentIntent(contentIntent);

        builder.setProgress(100, (int)progress, false);
        // Show the percent of completion
        builder.setContentText(handler.getOngoingMessage() + " "+ String.valueOf(currentIndex) + "/" + String.valueOf(numberOfUrls));
        // Update notification
        updateNotification(PROGRESS_NOTIF_ID, builder.build());
        // Reached only after the last file, so a cancelled run leaves the progress notification in
        // place.
        if (progress == 100.0){
            removeNotification(PROGRESS_NOTIF_ID);
        }
    }
    /**
     * Create the notification for alerting the end of the task
     */
    private void createNotification(BasicSAXContentHandler ch, int notificationId){
        Intent notificationIntent = new Intent(context, nextActivityClass);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(ch.getFinishedMessageTitle())
                .setContentText(ch.getFinishedMessage())
                .setSmallIcon(notificationIconResourceId)
                .setContentIntent(contentIntent);

        NotificationManager notificationService = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = builder.build();
        // Tapping the notification also dismisses it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationService.notify(notificationId, mNotification);
    }
    /**
     * Update our progress notification
     * @param notificationId the id of the notification
     * @param notification
     */
    protected void updateNotification(int notificationId, Notification notification) {
        // Updates and removals happen only once onPreExecute has set notificationManager;
        // createNotification fetches its own manager instead.
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }
    /**
     * Removal the notification
     */
    protected void removeNotification(int notificationId){
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }
    /**
     * Hidden again in onPostExecute.
     */
    @Override
    protected void onPreExecute() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
