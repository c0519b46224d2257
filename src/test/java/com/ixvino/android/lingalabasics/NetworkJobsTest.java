/*
 * Runs the app's update and the library's network and XML classes against a DictionaryServer,
 * which @Before starts with ensureStarted before starting the process. A CallerActivity is the
 * context for each task, and it keeps the last HTTP status, response body and download view that
 * the tasks report back. Each task runs through AsyncTask, and the test polls until its status is
 * FINISHED or until a callback has fired, then checks the database through column(), or checks
 * toasts and notifications. Before every post, the caller's fields are cleared, so a value left
 * over from an earlier post cannot pass a later check.
 */
package com.ixvino.android.lingalabasics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.http.HttpPostFormDataTask;
import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.lingalabasics.xml.SAXEntriesHandler;
import com.ixvino.android.xml.BaseSAXContentHandler;
import com.ixvino.android.xml.BasicDictSAXEntriesHandler;
import com.ixvino.android.xml.BasicGetXMLTask;
import com.ixvino.android.xml.GetXMLTask;
import com.ixvino.android.xml.ParseXMLFileAssetTask;
import com.ixvino.android.xml.SAXXMLParser;
import com.ixvino.utils.SimpleImageGetter;
import com.ixvino.utils.URLDrawable;
import com.ixvino.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.Attributes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.DictionaryServer;

/** Update and the library's network and XML tasks, against the dictionary server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

	/**
	 * Receives onHttpTaskComplete and pictureDownloadComplete, and serves as the Context for every
	 * task and query in this class.
	 */
	private CallerActivity caller;

	@Before
	public void start() throws Exception {
		DictionaryServer.ensureStarted();
		AppTestSupport.startProcess();
		caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
	}

	/**
	 * Blocks until the task reports FINISHED, by polling through AppTestSupport.waitFor.
	 */
	private static void waitFor(final AsyncTask<?, ?, ?> task) throws Exception {
		AppTestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * Clears the status and body first, so that a 200 left over from an earlier post cannot pass
	 * this post's check.
	 */
	private void post(HttpPostFormDataTask task) throws Exception {
		caller.responseStatus = 0;
		caller.responseContent = null;
		task.execute();
		waitFor(task);
	}

	/**
	 * Returns the named column from the first entry that matches, or null when none does, so extra
	 * matching rows are ignored.
	 */
	private String column(String column, String where, String... args) {
		Cursor c = caller.getContentResolver().query(DictionaryContentProvider.CONTENT_URI_ENTRIES, new String[] { column }, where, args, null);
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	@Test
	public void updateAddsNewEntriesAndUpdatesNewerOnes() throws Exception {
		DictionaryEntriesActivity entries = AppTestSupport.startEntries(null);
		// Bottom drawer item 0 starts the update; the test then waits until any toast has appeared
		// before reading it.
		AppTestSupport.tapDrawerBottomItem(entries, 0);
		AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast joins the added count and the updated count on two lines.
		assertEquals("3 new entries added\n1 entries updated", ShadowToast.getTextOfLatestToast());
		assertEquals("pusu", column("meaning", "dict_id=1 AND source_word=?", "cat"));
		assertEquals("1", column("is_verb", "source_word=?", "to run"));
		assertEquals("Mai ya moto & mai ya malili: hot & cold water.", column("details", "source_word=?", "water"));
		NotificationManager notifications = (NotificationManager) entries.getSystemService(Context.NOTIFICATION_SERVICE);
		// The update leaves notification id 2 posted and notification id 1 absent.
		assertNotNull(shadowOf(notifications).getNotification(2));
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void updateTakesOnlyNewerItems() {
		ContentValues values = new ContentValues();
		values.put("dict_id", 1);
		values.put("source_word", "star");
		values.put("meaning", "monzoto");
		values.put("details", "stored");
		values.put("modified_dt", "2023-11-14 22:13:20"); // 1700000000 s
		caller.getContentResolver().insert(DictionaryContentProvider.CONTENT_URI_ENTRIES, values);
		// Each parse fills in the details text and the modified time in seconds, so only those two
		// values change between runs.
		String item = "<item is_verb=\"0\"><source_word>star</source_word><meaning>monzoto</meaning><details>%s</details><modified_dt>%d</modified_dt></item>";
		BasicDictSAXEntriesHandler handler = new BasicDictSAXEntriesHandler(caller, Constants.AUTHORITY, 1);
		// This item's time equals the stored modified_dt, so it is not newer, and the stored
		// details stay.
		SAXXMLParser.parse(new ByteArrayInputStream(("<items>" + String.format(item, "as old", 1700000000) + "</items>").getBytes(StandardCharsets.UTF_8)), handler);
		assertEquals("stored", column("details", "source_word=?", "star"));
		// One second newer than the stored time is enough to replace the details.
		SAXXMLParser.parse(new ByteArrayInputStream(("<items>" + String.format(item, "newer", 1700000001) + "</items>").getBytes(StandardCharsets.UTF_8)), handler);
		assertEquals("newer", column("details", "source_word=?", "star"));
		SAXXMLParser.parse(new ByteArrayInputStream(("<items>" + String.format(item, "newer", 1700000001) + "</items>").getBytes(StandardCharsets.UTF_8)), handler);
		// The handler is reused, and it reports one modified and no added elements, matching the
		// single update made by the second parse.
		assertEquals(0, handler.getNumberOfAddedElements());
		assertEquals(1, handler.getNumberOfModifiedElements());

		// The same word and meaning in another dictionary is a new entry there.
		BasicDictSAXEntriesHandler other = new SAXEntriesHandler(caller, Constants.AUTHORITY, 2);
		SAXXMLParser.parse(new ByteArrayInputStream(("<items>" + String.format(item, "second dictionary", 1700000002) + "</items>").getBytes(StandardCharsets.UTF_8)), other);
		assertEquals(1, other.getNumberOfAddedElements());
		// The dictionary 1 row keeps its details, so a match is looked up within the handler's
		// dictionary only.
		assertEquals("newer", column("details", "dict_id=1 AND source_word=?", "star"));
		assertEquals("second dictionary", column("details", "dict_id=2 AND source_word=?", "star"));
	}

	@Test
	public void postFormDataStoresExactlyTheValuesSent() throws Exception {
		File picture = new File(caller.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes 10 bytes, which the server echoes back as the size of the uploaded file.
			out.write("JPEG-BYTES".getBytes(StandardCharsets.UTF_8));
		}
		ContentValues values = new ContentValues();
		values.put("did", 7);
		values.put("source_word", "cat");
		values.put("meaning", "pusu");
		// A post with a file part; the response body names the file and its size, and the caller
		// shows the data_posted_success toast.
		post(new HttpPostFormDataTask(caller, values, Constants.ENTRIES_POST_URL, "secret", picture, "picture", "image/jpeg", "photo.jpg"));
		assertEquals(200, caller.responseStatus);
		assertTrue(caller.responseContent.contains("file photo.jpg: 10 bytes"));
		assertEquals(caller.getString(R.string.data_posted_success), ShadowToast.getTextOfLatestToast());

		values.put("source_word", "dog");
		values.put("meaning", "mbwa");
		// Two posts with no file, one without the file arguments and one with an empty Uri array,
		// both still get status 200.
		post(new HttpPostFormDataTask(caller, values, Constants.ENTRIES_POST_URL, "secret"));
		assertEquals(200, caller.responseStatus);
		post(new HttpPostFormDataTask(caller, values, Constants.ENTRIES_POST_URL, "secret", new Uri[0], "picture"));
		assertEquals(200, caller.responseStatus);

		// The same file, given as a file Uri instead of a File, is uploaded with the same name and
		// size.
		post(new HttpPostFormDataTask(caller, values, Constants.ENTRIES_POST_URL, "secret", new Uri[] { Uri.fromFile(picture) }, "picture"));
		assertTrue(caller.responseContent.contains("file photo.jpg: 10 bytes"));
		post(new HttpPostFormDataTask(caller, values, Constants.ENTRIES_POST_URL, "secret", picture, "picture", true));
		assertTrue(caller.responseContent, caller.responseContent.contains("file photo.jpg: 10 bytes"));

		// Fetching dictionary 7's entries back proves that the server stored the values exactly as
		// they were sent.
		String xml = Utils.inputStream2string(AndroidUtils.fetchUrl(Constants.ENTRIES_SRC_URL + "?did=7"));
		assertTrue(xml, xml.contains("<source_word>cat</source_word><meaning>pusu</meaning>"));
		assertTrue(xml, xml.contains("<source_word>dog</source_word><meaning>mbwa</meaning>"));
	}

	@Test
	public void basicGetXmlTaskFetchesAndParses() throws Exception {
		final List<String> words = new ArrayList<String>();
		// An anonymous handler collects the text of each source_word element into words.
		BaseSAXContentHandler handler = new BaseSAXContentHandler(caller, R.string.new_entries_added, R.string.entries_updated, R.string.sax_task_ongoing) {
			String text;
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// The text is reset at every element start, so each end tag sees only its own
				// element's text.
				text = "";
			}
			@Override
			public void characters(char[] ch, int start, int length) {
				// The text is appended, because SAX may split an element's text across several
				// characters calls.
				text += new String(ch, start, length);
			}
			@Override
			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("source_word"))
					words.add(text);
			}
		};
		BasicGetXMLTask task = new BasicGetXMLTask(caller, handler);
		// The server's XML for did=5 holds a single source_word, house.
		task.execute(Constants.ENTRIES_SRC_URL + "?did=5");
		waitFor(task);
		assertEquals(List.of("house"), words);
	}

	@Test
	public void parseXmlFileAssetTaskAddsTheAssetsEntries() throws Exception {
		BasicDictSAXEntriesHandler handler = new BasicDictSAXEntriesHandler(caller, Constants.AUTHORITY, 1);
		// Parses the bundled asset named entries.xml into dictionary 1.
		ParseXMLFileAssetTask task = new ParseXMLFileAssetTask(caller, handler, DictionaryEntriesActivity.class, R.drawable.ic_launcher);
		task.execute("entries.xml");
		waitFor(task);
		// The asset holds two entries that are new to the seeded dictionary, among them to read =>
		// kotanga.
		assertEquals(2, handler.getNumberOfAddedElements());
		assertEquals("kotanga", column("meaning", "dict_id=1 AND source_word=?", "to read"));
		NotificationManager notifications = (NotificationManager) caller.getSystemService(Context.NOTIFICATION_SERVICE);
		// After this parse, notification id 1 is not posted.
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void isoEncodedSourcesKeepTheirAccentsAndLineBreaks() throws Exception {
		// Both tasks are given ISO-8859-1 as the source encoding, one reading through a file URL
		// and one reading from the bundled asset.
		GetXMLTask fromUrl = new GetXMLTask(caller, new BasicDictSAXEntriesHandler(caller, Constants.AUTHORITY, 1),
				new String[] { "ISO-8859-1" }, DictionaryEntriesActivity.class, R.drawable.ic_launcher);
		fromUrl.execute(new File("src/main/assets/entries.xml").toURI().toString());
		waitFor(fromUrl);
		// The accented letter and the line break inside details survive decoding and storage
		// unchanged.
		assertEquals("Kot\u00e1nga also means\nto count.", column("details", "dict_id=1 AND source_word=?", "to read"));

		ParseXMLFileAssetTask fromAsset = new ParseXMLFileAssetTask(caller, new BasicDictSAXEntriesHandler(caller, Constants.AUTHORITY, 2),
				new String[] { "ISO-8859-1" }, DictionaryEntriesActivity.class, R.drawable.ic_launcher);
		// The same file read as an asset, into dictionary 2, gives the same details text.
		fromAsset.execute("entries.xml");
		waitFor(fromAsset);
		assertEquals("Kot\u00e1nga also means\nto count.", column("details", "dict_id=2 AND source_word=?", "to read"));
	}

	@Test
	public void simpleImageGetterDownloadsIntoTheCacheDir() throws Exception {
		// Both downloads start only after both images were asked for.
		List<Runnable> downloads = new ArrayList<Runnable>();
		// The download tasks are collected here instead of running, so they run only when the loop
		// below calls them.
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		View holder = new View(caller);
		// The holder view is the one that pictureDownloadComplete reports back once the images
		// arrive.
		SimpleImageGetter getter = new SimpleImageGetter("https://dictionary.example", caller, holder);
		URLDrawable drawable = (URLDrawable) getter.getDrawable(new File("src/main/res/drawable/ic_launcher.png").toURI().toString());
		URLDrawable second = (URLDrawable) getter.getDrawable(new File("src/main/res/drawable/ic_drawer.png").toURI().toString());
		for (Runnable download : downloads)
			download.run();
		// Waits for the download callback, which sets downloadedInto on the caller.
		AppTestSupport.waitFor(() -> caller.downloadedInto != null);
		assertEquals(holder, caller.downloadedInto);
		// The cached file takes the last path segment of the image URL as its name.
		assertTrue(new File(caller.getCacheDir(), "ic_launcher.png").isFile());
		assertNotNull(drawable.drawable);
		assertNotNull(second.drawable);
	}
}
