/*
 * Works in the background over a list of feed URLs and gives each one to a single shared
 * BasicSAXContentHandler, after first passing it the URL as its source params. Each response is
 * parsed as fetched, except that a URL whose encodings entry is ISO-8859-1 is fetched again as
 * text and rebuilt as bytes in that charset. onPreExecute sets the notification manager that
 * progress updates use; progress then drives an optional progress bar and a notification that
 * opens nextActivityClass. On completion the task shows the handler's counts as a toast, posts a
 * completion notification when anything changed, hides the bar and tells a context that implements
 * AsyncTaskLauncher.
 */
package com.ixvino.android.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixvino.android.AndroidUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 *
 * This class basically takes an array of XML source URLs as input and parses the XML, which is
 * then handed over to the SAX Content Handler.
 *
 *
 */
public class GetXMLTask extends AsyncTask<String, Integer, Void> {
    /**
     * Progress and completion notifications use different ids, so posting or cancelling one does
     * not replace the other.
     */
    protected static final int PROGRESS_NOTIF_ID = 1;
    protected static final int TASK_COMPLETE_NOTIF_ID = 2;
    protected BasicSAXContentHandler handler;
    protected Context context;
    protected ProgressBar progressBar;
    protected Class nextActivityClass;
    protected int notificationIconResourceId;
    /**
     * Charset names by URL position; while it is empty, the ISO-8859-1 path in doInBackground
     * never runs.
     */
    protected String[] encodings = {};
    protected String rssSourceName = "", keywords = "";
    protected int rssSourceId = 0;
    /**
     * Set in onPreExecute; updateNotification and removeNotification act only when it is set.
     */
    protected NotificationManager notificationManager;


    public GetXMLTask(Context context, BasicSAXContentHandler handler, ProgressBar progressBar,
                      Class nextActivityClass, int notificationIconResourceId) {
        this.context = context;
        this.handler = handler;
        this.progressBar = progressBar;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
    }

    /**
     * Constructors without a ProgressBar leave it null, and every step that touches the bar is
     * then skipped.
     */
    public GetXMLTask(Context context, BasicSAXContentHandler handler,
                      Class nextActivityClass, int notificationIconResourceId) {
        this.context = context;
        this.handler = handler;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
    }

    public GetXMLTask(Context context, BasicSAXContentHandler handler, String[] encodings,
                      ProgressBar progressBar, Class nextActivityClass, int notificationIconResourceId) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
        this.progressBar = progressBar;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
    }

    public GetXMLTask(Context context, BasicSAXContentHandler handler, String[] encodings,
                      Class nextActivityClass, int notificationIconResourceId) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
        this.nextActivityClass = nextActivityClass;
        this.notificationIconResourceId = notificationIconResourceId;
    }

    /**
     * Decodes with encodings[encodingIndex], using UTF-8 when that entry is empty, and ends each line
     * with "\n". Errors are logged and swallowed, so the result may be empty or partial.
     */
    protected String getXmlFromUrl(String config_url, int encodingIndex) {
        final StringBuffer xmlStringBuffer = new StringBuffer("");
        InputStream inputStream = null;

        try {
            inputStream = AndroidUtils.fetchUrl(config_url);

            String encoding = encodings[encodingIndex];

            Log.v(getClass().getName(), "Reading XML input stream with charset " + encoding);

            BufferedReader input;

            if (!encoding.equals("")) {
                input = new BufferedReader(new InputStreamReader(inputStream, Charset.forName(encoding)));
            } else {
                input = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            }

            String line = null;
            while ((line = input.readLine()) != null) {
                xmlStringBuffer.append(line).append('\n');
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "Error while retrieving RSS", e);
        }

        // return XML
        return xmlStringBuffer.toString();
    }

    /**
     * Returns the raw response stream, or null when fetching throws; doInBackground closes the
     * stream it parses.
     */
    protected InputStream getXmlInputStreamFromUrl(String config_url, int encodingIndex) {
        InputStream is = null;

        try {
            is = AndroidUtils.fetchUrl(config_url);
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "Error while retrieving RSS", e);
        }

        // return XML
        return is;
    }

    protected Void doInBackground(String... relUrls) {

        int nEntries = relUrls.length;
        {
            // Posts a notification under the progress id at the start, built from the handler's
            // finished title and counts; onProgressUpdate later replaces it under the same id.
            createNotification(handler, PROGRESS_NOTIF_ID);

            int indx = 0;

            for (String url : relUrls) {
                // Checked before each URL, so an interrupt stops the loop between URLs and not
                // during a fetch or parse.
                if (Thread.currentThread().isInterrupted()){
                    Log.v(getClass().getName(), "Cancelling XML task");
                    break;
                }

                Log.v(getClass().getName(), "Getting XML from URL " + url);

                // Called before each fetch, so the handler sees the current URL as its source and
                // has its skip flag cleared for each feed.
                handler.setRssSourceParams(rssSourceName, url, keywords, rssSourceId);
                InputStream xmlIs = getXmlInputStreamFromUrl(url, indx);

                // encodings[i] belongs to relUrls[i]; only ISO-8859-1, in any letter case, changes
                // how the feed is read, and any other name leaves the first stream as it is.
                if (encodings != null && encodings.length > 0) {
                    String encoding = encodings[indx];
                    if (encoding != null) {
                        if (encoding.equalsIgnoreCase("iso-8859-1")) {
                            Log.v(getClass().getName(), "Getting XML from URL " + url);
                            handler.setRssSourceParams(rssSourceName, url, keywords, rssSourceId);
                            // For ISO-8859-1 sources, the URL is fetched again and decoded with
                            // that charset. The text is then encoded back in that charset, which the
                            // parser reads from the XML declaration.
                            String content = getXmlFromUrl(url, indx);
                            xmlIs = new ByteArrayInputStream(content.getBytes(Charset.forName(encoding)));
                        }
                    }
                }

                // A null stream from a failed fetch skips parsing, but the URL still counts toward
                // progress.
                if (xmlIs != null) {
                    Log.v(getClass().getName(), "Now parsing XML stream");
                    SAXXMLParser.parse(xmlIs, handler);
                    Log.v(getClass().getName(), "Finished parsing XML stream");
                    try {
                        xmlIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }


                indx++;
                // Example: after the second of five URLs, onProgressUpdate receives (2, 5).
                publishProgress(indx, nEntries);
            }

            return null;

        }
    }


    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The instanceof test fails only for a null handler, which then skips every completion
        // step.
        if (handler instanceof BasicSAXContentHandler) {

            Toast.makeText(context, handler.getFinishedMessage(), Toast.LENGTH_LONG).show();

            // The completion notification is posted only when at least one element was added or
            // modified; counts of 0 and 0 post nothing.
            if (handler.addedElts > 0 || handler.modifiedElts > 0) {
                createNotification(handler, TASK_COMPLETE_NOTIF_ID);
            }

            if (progressBar != null) {
                progressBar.setVisibility(ProgressBar.GONE);
            }

            if (context instanceof AsyncTaskLauncher) {
                ((AsyncTaskLauncher) context).onPostExecute();
            }
        }
    }

    protected void onPreExecute() {
        // Set here, before doInBackground starts, so that progress updates have a manager to post
        // to.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }
    }


    protected void onProgressUpdate(Integer... values) {
        Intent nextIntent = new Intent(context, nextActivityClass);
        // Example: values (2, 5) give 2.0 / 5 * 100 = 40.0, so the bar shows 40 and the
        // notification text ends in " 2/5". values[1] is at least 1, since progress is published
        // only from inside the URL loop.
        double percentage = (values[0] * 1.0) / values[1] * 100;
        if (progressBar != null) {
            progressBar.setProgress(new Double(percentage).intValue());
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, nextIntent, 0);

        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(handler.getOngoingMessageTitle())
                .setContentText(handler.getOngoingMessage())
                .setSmallIcon(notificationIconResourceId)
                .setContentIntent(contentIntent);

        notBuilder.setProgress(100, (int) percentage, false);
        notBuilder.setContentText(handler.getOngoingMessage() + " " + values[0] + "/" + values[1]);

                Notification notif = notBuilder.build();

                updateNotification(PROGRESS_NOTIF_ID, notif);

            // For the last URL values[0] equals values[1], so the quotient is exactly 1.0 and the
            // percentage exactly 100, and the progress notification is cancelled right after its
            // final update.
            if (percentage == 100) {
                removeNotification(PROGRESS_NOTIF_ID);
            }
    }

    /**
     * Builds a notification from the handler's finished title and message, which opens
     * nextActivityClass when tapped and, through FLAG_AUTO_CANCEL, goes away once tapped. It
     * fetches its own NotificationManager instead of using the field, and posting with an id
     * already on screen replaces that notification.
     */
    protected void createNotification(BasicSAXContentHandler handler, int notificationId) {
        Intent nextIntent = new Intent(context, nextActivityClass);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, nextIntent, 0);

            NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(handler.getFinishedMessageTitle())
                    .setContentText(handler.getFinishedMessage())
                    .setSmallIcon(notificationIconResourceId)
                    .setContentIntent(contentIntent);

        NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif = notBuilder.build();
            notif.flags |= Notification.FLAG_AUTO_CANCEL;

            notManager.notify(notificationId, notif);
    }

    protected void updateNotification(int notifId, Notification notif) {
        if (notificationManager != null) {
            notificationManager.notify(notifId, notif);
        }
    }

    protected void removeNotification(int notifId) {
        if (notificationManager != null) {
            notificationManager.cancel(notifId);
        }
    }


}
