/*
 * Sends a multipart/form-data POST on a background thread and reports the outcome on the UI
 * thread. Every request carries the ContentValues entries and an auth field named "key"; the
 * constructor chosen decides whether one File or a list of content URIs follows. doInBackground
 * runs postDataToWebServer, which stores responseStatus, response and responseContent, and
 * onPostExecute reads those fields to pick a toast and to call back a context that implements
 * HttpTaskLauncher. onPreExecute and onPostExecute share progressDlg, which is shown and dismissed
 * only while notificationEnabled is true, so disableNotifications has to be called before execute.
 */
package com.ixvino.android.http;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.applib.R;
import com.ixvino.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "unused" })
public class HttpPostFormDataTask extends AsyncTask<Void, Void, Void> {
	
	private final static String TAG = "HttpPostFormDataTask";

	private ContentValues values;
	private File file = null;
	private Uri[] fileUris;
	private String filePath = "";
	private String fileFieldName = "";
	// response holds the HTTP status message and stays null when the request throws, which
	// suppresses the caller callback in onPostExecute.
	private String hostAddr, response, fileType, fileName;
	private String responseContent;
	// Stays 0 when no reply was read, which onPostExecute reports as a failure.
	private int responseStatus;
	private String authKey;
	private Context context;
	private ProgressDialog progressDlg;
	private boolean notificationEnabled = true;
	
	public HttpPostFormDataTask(Context context, ContentValues values, String hostAddr, String authKey) {
		responseContent = "";
		this.context = context;
		this.authKey = authKey;
		this.values = values;
		this.hostAddr = hostAddr;
	}
	
	public HttpPostFormDataTask(Context context, ContentValues values, String hostAddr, String authKey, 
			File fileImage, String fileFieldName, String fileType, String fileName) {
		responseContent = "";
		this.context = context;
		this.authKey = authKey;
		this.values = values;
		this.hostAddr = hostAddr;
		this.file = fileImage;
		this.fileFieldName = fileFieldName;
		this.fileType = fileType;
		this.fileName = fileName;
	}
	
	// Like the constructor above, but fileName comes from fileImage.getName() and fileType is left
	// unset, so the part's Content-Type is guessed from the File's name alone.
	public HttpPostFormDataTask(Context context, ContentValues values, String hostAddr, String authKey, 
			File fileImage, String fileFieldName, boolean flag) {
		responseContent = "";
		this.context = context;
		this.authKey = authKey;
		this.values = values;
		this.hostAddr = hostAddr;
		this.file = fileImage;
		this.fileFieldName = fileFieldName;
		this.fileName = fileImage.getName();
	}
	
	// Each URI becomes its own file part under the same fileFieldName, and its bytes are read
	// through the context's ContentResolver during the background work.
	public HttpPostFormDataTask(Context context, ContentValues values, String hostAddr, String authKey, 
			Uri[] fileUris, String fileFieldName) {
		responseContent = "";
		this.context = context;
		this.authKey = authKey;
		this.values = values;
		this.hostAddr = hostAddr;
		this.fileUris = fileUris;
		this.fileFieldName = fileFieldName;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		postDataToWebServer();
		return null;
	}

	// Public, so it can also be called directly, but then the network I/O runs on the calling
	// thread; any exception is logged and the response fields keep their defaults.
	public void postDataToWebServer() {
		try {
			URL url = new URL(hostAddr);
			URLConnection conn = url.openConnection();
			if (conn instanceof HttpURLConnection) {
				HttpURLConnection httpURLConnection = (HttpURLConnection) conn;
				// 7000 ms each for connecting and for reading the reply.
				httpURLConnection.setReadTimeout(7000);
				httpURLConnection.setConnectTimeout(7000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);
				// The same literal goes into the Content-Type header and into every delimiter, so
				// each delimiter line reads "--*****" and the closing one "--*****--".
				final String boundary = "*****";
				final String crlf = "\r\n";
				final String twoHyphens = "--";
				httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
				httpURLConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5"); 

			    // Start the request
			    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8"));
			    
		        // Iterate the values map and send the data
				// Parts follow ContentValues iteration order. With empty values, only the "key"
				// part is written.
				Set<Map.Entry<String, Object>> valueSet = values.valueSet();
				Iterator<Map.Entry<String, Object>> iterator = valueSet.iterator();
			    while (iterator.hasNext()) {
			        Map.Entry<String, Object> item = iterator.next();
			        // Every value ends with the CRLF that starts the next delimiter, so two fields give
			        // "v1\r\n--*****".
			        writer.append(twoHyphens + boundary + crlf);
			        writer.append("Content-Disposition: form-data; name=\"" + item.getKey() + "\"").append(crlf);
			        writer.append("Content-Type: text/plain; charset=UTF-8").append(crlf);
			        writer.append(crlf).append(String.valueOf(item.getValue())).append(crlf);
			    }
			    
			    writer.append(twoHyphens + boundary + crlf);
			    writer.append("Content-Disposition: form-data; name=\"key\"").append(crlf);
			    writer.append("Content-Type: text/plain; charset=UTF-8").append(crlf);
			    writer.append(crlf).append(String.valueOf(authKey)).append(crlf);
			    
			    // End of the text fields
			    writer.flush();
			    
	            // A second wrapper over the same connection stream; the writer is flushed first so
	            // all text parts reach the stream before any binary bytes.
	            DataOutputStream os = new DataOutputStream(httpURLConnection.getOutputStream());
	            
	            // If file is set, post it to the server as multipart/form-data
	            if (file != null && file.isFile()) {
		            int bufferSize;
		            byte[] buffer;
		            int maxBufferSize = 4096;
			        
		            // When file is a regular file, this branch runs and fileUris is ignored. The
		            // filename and Content-Type come from fileName: the argument, or the File's own
		            // name with the constructor that takes a flag.
		            os.writeBytes(twoHyphens + boundary + crlf);
		            // For example fileFieldName "photo" and fileName "a.jpg" give
		            // name="photo";filename="a.jpg" and a Content-Type guessed from the ".jpg"
		            // extension.
		            final String content_d = "Content-Disposition: form-data; name=\"" + fileFieldName + "\"" +
		            		";filename=\"" + fileName + "\"";
		            final String content_t = "Content-Type: " + URLConnection.guessContentTypeFromName(fileName);
		            final String content_tr = "Content-Transfer-Encoding: binary";
		            final String parameterAndHeaders = content_d + crlf + content_t + crlf + content_tr + crlf + crlf;
		            os.writeBytes(parameterAndHeaders);
		            os.flush();
		            
		            // Open the file for reading
		            FileInputStream fileInputStream = new FileInputStream(file);
		            
		            // Create a buffer of size up to maxBufferSize
		            bufferSize = maxBufferSize;
		            buffer = new byte[bufferSize];
		            
		            // Read file and write it into form...
		            int bytesRead = fileInputStream.read(buffer);
		            
		            // Copies in chunks of at most 4096 bytes until read returns -1; a 10000-byte
		            // file goes out as 4096, 4096 and 1808 bytes.
		            while (bytesRead != -1) {
		              os.write(buffer, 0, bytesRead);
		              bytesRead = fileInputStream.read(buffer);
		            }
		            
		            os.flush();
		            fileInputStream.close();
		            
		            // Write the terminator
		            os.writeBytes(crlf + twoHyphens + boundary + twoHyphens + crlf);
		            os.flush();
		            os.close();
		            
			    } else if (fileUris != null && fileFieldName != null) {
			    	for (int i = 0; i < fileUris.length; i++) {
			    		Uri fileUri = fileUris[i];
				    	
				    	// Retrieve the filename from the URI
				    	// First, get the entire path
				    	String uriPath = fileUri.getPath();
				    	// With no separator lastIndexOf gives -1 and the substring below is the
				    	// whole path; "/media/42" yields "42".
				    	int separatorPos = uriPath.lastIndexOf(File.separator);
				    	// Grab the filename
				    	String filename = uriPath.substring(separatorPos + 1);
				    	
				    	// Start posting
			            os.writeBytes(twoHyphens + boundary + crlf);
			            final String content_d = "Content-Disposition: form-data; name=\"" + fileFieldName + "\"" +
			            		";filename=\"" + filename + "\"";
			            final String content_t = "Content-Type: " + URLConnection.guessContentTypeFromName(filename);
			            final String content_tr = "Content-Transfer-Encoding: binary";
			            final String parameterAndHeaders = content_d + crlf + content_t + crlf + content_tr + crlf + crlf;
			            os.writeBytes(parameterAndHeaders);
			            os.flush();
			            
			            // Open the content for reading
						InputStream fileInputStream = context.getContentResolver().openInputStream(fileUri);
						
			            int bufferSize = 4096;
			            byte[] buffer = new byte[bufferSize];
			            
			            // Read file and write it into form...
			            int bytesRead = fileInputStream.read(buffer);
			            
			            while (bytesRead != -1) {
			            	os.write(buffer, 0, bytesRead);
			            	bytesRead = fileInputStream.read(buffer);
			            }
			            
			            os.flush();
			            fileInputStream.close();
			            
			            // End of this part
			            os.writeBytes(crlf);
			            os.flush();
			    	}
			    	
			    	// The terminator goes out once, after all URI parts, or right after the "key"
			    	// part when the array is empty.
			    	os.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			    	os.flush();
			    	os.close();
			    } else {
			    	// Neither a file nor URIs: the closing delimiter follows the "key" part.
			    	os.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
			    	os.flush();
			    }

			    // Closes the text writer after the binary parts, which also closes the shared
			    // output stream beneath it.
			    writer.close();
			    
			    httpURLConnection.connect();
				// Reading the status waits for the server's reply to the body written above.
				responseStatus = httpURLConnection.getResponseCode();
				response = httpURLConnection.getResponseMessage();
				responseContent = getContent(httpURLConnection);
			} // instanceof

		} catch (Exception e) {
			// Timeouts, I/O and URL errors all end up here and are only logged.
			Log.e(TAG, Utils.exception2string(e));
		}
	}

	// Called before task is executed
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before the background work starts.
		if (notificationEnabled)
			progressDlg = ProgressDialog.show(context,
					context.getString(R.string.wait), context.getString(R.string.submitting_data) + "...");
	}

	// Called after task is executed
	@Override
	protected void onPostExecute(Void result) {
		// Hide progress dialog
		try {
			if (notificationEnabled)
				progressDlg.dismiss();
			progressDlg = null;
		} catch (IllegalArgumentException e) {
			// dismiss can throw this when the dialog's window is no longer attached, for example
			// after the activity has gone.
			Log.e(TAG, "Illegal argument exception while dismissing progress dialog. " + e.toString());
		}
		// Show a toast 
		if (notificationEnabled) {
			// Only 200 counts as success; any other code, or 0 after an exception, shows the
			// failure toast.
			if (responseStatus == HttpURLConnection.HTTP_OK) {
				AndroidUtils.makeToast(context, R.string.data_posted_success);
			} else {
				AndroidUtils.makeToast(context, R.string.data_posted_fail);
			}
		}
		
		// Inform the caller
		if (response != null) {
			// The callback fires only for a context that implements HttpTaskLauncher and only when
			// a status message was read.
			if (context instanceof HttpTaskLauncher) {
				((HttpTaskLauncher) context).onHttpTaskComplete(responseStatus, response, responseContent);
			}
		}

	}

	public void disableNotifications() {
		notificationEnabled = false;
	}
	
	// Reads the body line by line and ends each line with "\r\n", so "a\nb" becomes "a\r\nb\r\n";
	// on IOException the text gathered so far is returned, "" if none.
	private String getContent(HttpURLConnection con){
        String content = "";  
        if(con != null){
            try {  
                System.out.println("****** Content of the URL ********");             
                BufferedReader br = 
                    new BufferedReader(
                            new InputStreamReader(con.getInputStream()));                 
                String input;
               
                while ((input = br.readLine()) != null){
                    content = content + input + "\r\n";
                }
                br.close();
 
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return content;
 
    }

}
