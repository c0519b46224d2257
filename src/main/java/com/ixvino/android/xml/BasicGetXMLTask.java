/*
 * Works in the background over a list of URLs: it fetches each one, passes it through
 * Utils.cleanXmlString, re-encodes it as UTF-8 and parses it with SAXXMLParser into one shared
 * handler. The handler accumulates across all URLs, so its finished message covers the whole
 * batch. On completion the handler's message is shown as a toast, and a context that implements
 * AsyncTaskLauncher is told so it can start the next task. Progress is published for each URL but
 * not shown.
 */
package com.ixvino.android.xml;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixvino.android.AndroidUtils;
import com.ixvino.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 *
 * This class basically takes an array of XML source URLs as input and parses the XML, which is
 * then handed over to the SAX Content Handler.
 *
 *
 */
public class BasicGetXMLTask extends AsyncTask<String, Integer, Void> {
    protected static final int PROGRESS_NOTIF_ID = 1;
    protected static final int TASK_COMPLETE_NOTIF_ID = 2;
    /**
     * Charset names by URL position; it stays empty unless a constructor that takes encodings is
     * used.
     */
    protected String[] encodings = {};
    protected BaseSAXContentHandler handler;
    protected Context context;


    public BasicGetXMLTask(Context context, BasicSAXContentHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Accepts any BaseSAXContentHandler, while the other constructors need the
     * BasicSAXContentHandler subtype.
     */
    public BasicGetXMLTask(Context context, BaseSAXContentHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public BasicGetXMLTask(Context context, BasicSAXContentHandler handler, String[] encodings) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
    }

    public BasicGetXMLTask(Context context, BasicSAXContentHandler handler, String[] encodings, ProgressBar progressBar) {
        this.context = context;
        this.encodings = encodings;
        this.handler = handler;
    }


    /**
     * Joins the lines read with encodings[encodingIndex], or with UTF-8 when that entry is empty,
     * and puts no separator between them. Any error, including an index outside encodings, is
     * logged and caught, so the result may be empty or partial.
     */
    protected String getXmlFromUrl(String config_url, int encodingIndex) {
        StringBuffer xmlStringBuffer = new StringBuffer("");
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
                xmlStringBuffer.append(line);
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
     * Reads the whole response into memory, cleans it and serves it back as UTF-8 bytes, so the
     * parser gets a fresh in-memory stream. On any error it returns null, and doInBackground then
     * skips parsing for that URL.
     */
    protected InputStream getXmlInputStreamFromUrl(String config_url, int encodingIndex) {
        InputStream is = null;

        try {
            is = AndroidUtils.fetchUrl(config_url);
            String xmlStr = Utils.inputStream2string(is);
            xmlStr = Utils.cleanXmlString(xmlStr);
            is = new ByteArrayInputStream(xmlStr.getBytes(StandardCharsets.UTF_8));
        }
        catch(Exception e) {
            e.printStackTrace();
            Log.e(getClass().getName(), "Error while retrieving RSS", e);
            is = null;
        }

        // return XML
        return is;
    }

    protected Void doInBackground(String... relUrls) {

        int nEntries = relUrls.length;
        {
            int indx = 0;

            for (String url : relUrls) {
                // Checked before each URL, so an interrupt stops the loop between URLs; this check
                // does not cut short a fetch or parse already under way.
                if (Thread.currentThread().isInterrupted()){
                    Log.v(getClass().getName(), "Cancelling XML task");
                    break;
                }

                Log.v(getClass().getName(), "Getting XML from URL " + url);

                InputStream xmlIs = getXmlInputStreamFromUrl(url, indx);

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
                // A URL whose fetch failed still counts; after the second of five URLs this
                // publishes (2, 5).
                publishProgress(indx, nEntries);
            }

            return null;

        }
    }


    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The instanceof test fails only for a null handler, which then skips both the toast and
        // the launcher call.
        if (handler instanceof BaseSAXContentHandler) {

            Toast.makeText(context, handler.getFinishedMessage(), Toast.LENGTH_LONG).show();

            if (context instanceof AsyncTaskLauncher) {
                ((AsyncTaskLauncher) context).onPostExecute();
            }
        }
    }


    protected void onProgressUpdate(Integer... progress) {
        // Progress is not displayed by this task
    }
}
