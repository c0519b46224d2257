/*
 * Opens the secondary pages from a start page built before each test, and checks what each button
 * or menu item produces. drawerBottomItem taps a bottom drawer item and returns the intent it
 * started: 1 opens contact, and 3 is the share. Pages that must keep running are built from those
 * intents with Robolectric, or from ActivityControllers when the test needs pause and resume. The
 * results are read from started intents, toasts, the dictionaries table through dictionaryName(),
 * and the exported file on mocked external storage.
 */
package com.ixvino.android.lingalabasics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Contact us, recommend, dictionary details, export and import, from the start page. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * The start page built before each test; the drawer taps and menu clicks all go through it.
	 */
	private DictionaryEntriesActivity start;

	@Before
	public void startApp() {
		AppTestSupport.startProcess();
		start = AppTestSupport.startEntries(null);
	}

	/**
	 * Taps the bottom drawer item at position, then returns the intent that the tap started.
	 */
	private Intent drawerBottomItem(int position) {
		AppTestSupport.tapDrawerBottomItem(start, position);
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void contactUsButtonsStartTheirIntents() {
		// The contact page is built from the intent that drawer item 1 started.
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, drawerBottomItem(1)).setup().get();
		contact.findViewById(R.id.btn_contact_call).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		// The call button only opens the dialer with the number, rather than placing the call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:" + Constants.CONTACT_PHONE_NUMBER), call.getData());
		contact.findViewById(R.id.btn_contact_web).performClick();
		assertEquals(Uri.parse(Constants.CONTACT_WEB_URL), shadowOf(contact).getNextStartedActivity().getData());
		contact.findViewById(R.id.btn_contact_sms).performClick();
		assertEquals(Uri.parse("smsto:" + Constants.CONTACT_PHONE_NUMBER), shadowOf(contact).getNextStartedActivity().getData());
		contact.findViewById(R.id.btn_contact_email).performClick();
		// Email goes through a chooser: its title is an extra on the outer intent, and the mailto
		// intent rides inside it as EXTRA_INTENT.
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		assertEquals(contact.getString(R.string.contact_us_email_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.parse("mailto:" + Constants.CONTACT_EMAIL), email.getData());
		assertEquals(contact.getString(R.string.contact_us_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The ad view on the contact page is hidden.
		assertEquals(View.GONE, contact.findViewById(R.id.contact_us_adView).getVisibility());
		contact.findViewById(R.id.entry_back).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void recommendSharesTheStoreLink() {
		// Drawer item 3 starts a plain text share, not a page of the app.
		Intent share = drawerBottomItem(3);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text is recommend_app_txt, then the store link for this package on its own
		// line, ending in a newline and a space.
		assertEquals(start.getString(R.string.recommend_app_txt) + "\nhttps://play.google.com/store/apps/details?id=com.ixvino.android.lingalabasics\n ",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Returns the name of the dictionary with the given id, or null when there is no such row.
	 */
	private String dictionaryName(String id) {
		Cursor c = start.getContentResolver().query(DictionaryContentProvider.CONTENT_URI_DICTS, new String[] { "name" }, "_id=?", new String[] { id }, null);
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	@Test
	public void dictionaryDetailsAreFilledCheckedAndSavedOnPause() {
		shadowOf(start).clickMenuItem(EntriesListFragment.DICT_DETAILS_ID);
		// The controller is kept so that the test can pause the page and trigger its save.
		ActivityController<DictionaryDetailActivity> controller = Robolectric.buildActivity(DictionaryDetailActivity.class, shadowOf(start).getNextStartedActivity()).setup();
		DictionaryDetailActivity page = controller.get();
		EditText name = (EditText) page.findViewById(R.id.dict_edit_name);
		// The page opens filled with dictionary 1's name and its two languages.
		assertEquals("English/Lingala", name.getText().toString());
		assertEquals("English", ((Spinner) page.findViewById(R.id.dict_edit_src_lang)).getSelectedItem());
		assertEquals("Lingala", ((Spinner) page.findViewById(R.id.dict_edit_tgt_lang)).getSelectedItem());

		name.setText("");
		page.findViewById(R.id.dict_edit_button).performClick();
		// With the name empty, the button only shows this toast and the page stays open.
		assertEquals("Please provide a name and a description", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());

		name.setText("Basic English/Lingala");
		// Pausing saves the edited name to dictionary 1 without the button being clicked.
		controller.pause();
		assertEquals("Basic English/Lingala", dictionaryName("1"));

		// A new dictionary: inserted on the first pause, updated on the next ones.
		ActivityController<DictionaryDetailActivity> creation = Robolectric.buildActivity(DictionaryDetailActivity.class).setup();
		((EditText) creation.get().findViewById(R.id.dict_edit_name)).setText("Lingala/French");
		// The first pause inserts the new dictionary as id 2; the next pause updates that same row
		// instead of inserting another.
		creation.pause().resume();
		((EditText) creation.get().findViewById(R.id.dict_edit_name)).setText("Lingala/French basics");
		creation.pause();
		assertEquals("Lingala/French basics", dictionaryName("2"));
	}

	@Test
	public void exportThenImportBringsBackMissingEntries() throws Exception {
		// The export is written to external storage, so the storage must be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(start).clickMenuItem(EntriesListFragment.EXPORT_ID);
		assertEquals(start.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
		// The export file is named after the dictionary, with the slash in English/Lingala turned
		// into an underscore, and lies under the package folder.
		File export = new File(Environment.getExternalStorageDirectory(), "com.ixvino.android.lingalabasics/English_Lingala_Export.csv");
		// Each exported entry is one line, with its fields separated by semicolons and ending in
		// one.
		assertTrue(Files.readAllLines(export.toPath()).contains("water;mai;Mai ya moto is hot water.;1;"));

		start.getContentResolver().delete(DictionaryContentProvider.CONTENT_URI_ENTRIES, "source_word=?", new String[] { "water" });
		shadowOf(start).clickMenuItem(EntriesListFragment.IMPORT_ID);
		// The import toast begins with the number of entries it added: 1 here, for the deleted
		// water entry.
		assertEquals("1 " + start.getString(R.string.import_success), ShadowToast.getTextOfLatestToast());
		Cursor c = start.getContentResolver().query(DictionaryContentProvider.CONTENT_URI_ENTRIES, new String[] { "dict_id", "details" }, "source_word=?", new String[] { "water" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		assertEquals("Mai ya moto is hot water.", c.getString(1));
		// Exactly one water row exists, so the import added back only the missing entry and did
		// not duplicate anything.
		assertEquals(1, c.getCount());
		c.close();
	}
}
