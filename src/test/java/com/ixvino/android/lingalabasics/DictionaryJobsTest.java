/*
 * Drives the dictionary screens the way a user would, beginning on a start page built by
 * AppTestSupport.startEntries(null) after AppTestSupport.startProcess() in the @Before method.
 * Each test clicks or swipes real views and then checks one of three things: the latest toast, the
 * next started intent, or the text the page now shows. Searches hand their intent back to
 * startEntries to build the results page. Entry details are opened by label through
 * AppTestSupport.openDetails. The settings test writes the swap preference before opening a fresh
 * start page, because only a page built after that write reads the new order.
 */
package com.ixvino.android.lingalabasics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvino.android.lingualib.BaseEntryDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search, entry details with swipes, pronunciation and swapped languages, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryJobsTest {

	/**
	 * The start page built before each test; the search, details, settings and context menu checks
	 * all start from it.
	 */
	private DictionaryEntriesActivity start;

	@Before
	public void startApp() {
		// The process must be started before any page is built, since the pages read the seeded
		// dictionary at creation.
		AppTestSupport.startProcess();
		start = AppTestSupport.startEntries(null);
	}

	@Test
	public void searchShowsOnlyTheMatches() throws Exception {
		// The view references are taken from the first start page, so later setText calls still
		// reach this page even after another page is built.
		ImageButton search = (ImageButton) start.findViewById(R.id.search_button);
		EditText input = (EditText) start.findViewById(R.id.search_input);
		// With an empty field the search only shows the enter_word toast, and no results page is
		// started.
		search.performClick();
		assertEquals(start.getString(R.string.enter_word), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());

		input.setText("house");
		start.findViewById(R.id.clear_button).performClick();
		// The clear button empties the field outright, rather than leaving spaces behind.
		assertEquals("", input.getText().toString());

		// A second start page opened later leaves this one's search field to this one.
		AppTestSupport.startEntries(null);
		// Surrounding spaces and a capital letter still find the lowercase entry, so the input is
		// trimmed and matched regardless of case.
		input.setText(" Water ");
		search.performClick();
		// The search result is only an intent until startEntries turns it into a page, whose
		// single label shows that nothing else matched.
		Intent results = shadowOf(start).getNextStartedActivity();
		assertEquals(Arrays.asList("Water => mai"), AppTestSupport.listLabels(AppTestSupport.startEntries(results)));
	}

	@Test
	public void detailsShowOtherMeaningsAndSwipeFollowsTheList() throws Exception {
		// The details page is opened by clicking the list row whose label is "Hello => mbote".
		EntryDetailsActivity page = AppTestSupport.openDetails(start, "Hello => mbote");
		assertEquals("Hello", text(page, R.id.entry_view_word));
		assertEquals("Mbote", text(page, R.id.entry_view_meaning));
		// The details text is built as the entry's own details, then an "Other meanings:" line,
		// then each other meaning on its own line ending in a newline.
		assertEquals("Mbote is the everyday greeting.\nOther meanings:\nsango nini\n", text(page, R.id.entry_view_details));

		// A horizontal move of only 50 pixels (300 to 250) is too short to count as a swipe, so
		// the same entry stays shown.
		AppTestSupport.swipe(page.findViewById(R.id.entry_view_details_container), 300, 250);
		assertEquals("Hello", text(page, R.id.entry_view_word));
		// A 250-pixel move to the left shows the next entry in list order, from Hello to House.
		AppTestSupport.swipe(page.findViewById(R.id.entry_view_details_container), 300, 50);
		assertEquals("House", text(page, R.id.entry_view_word));
		// Two moves to the right step back twice through the list, from House to Hello and then to
		// Good.
		AppTestSupport.swipe(page.findViewById(R.id.entry_view_details_container), 50, 300);
		AppTestSupport.swipe(page.findViewById(R.id.entry_view_details_container), 50, 300);
		assertEquals("Good", text(page, R.id.entry_view_word));

		// The back button finishes the details page instead of starting another activity.
		page.findViewById(R.id.entry_back).performClick();
		assertTrue(page.isFinishing());

		// An entry id with no row behind it still builds the page, and the word view simply stays
		// empty.
		Intent gone = new Intent(start, EntryDetailsActivity.class).putExtra(Constants.KEY_CURRENT_DICT_ID, 1L)
				.putExtra(Constants.KEY_CURRENT_ENTRY_ID, 999L);
		assertEquals("", text(Robolectric.buildActivity(EntryDetailsActivity.class, gone).setup().get(), R.id.entry_view_word));
	}

	@Test
	public void recordThenPlayThePronunciation() throws Exception {
		// Recording needs mounted external storage, which Robolectric reports as unmounted unless
		// it is set.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EntryDetailsActivity page = AppTestSupport.openDetails(start, "Water => mai");
		ImageButton record = (ImageButton) page.findViewById(R.id.entry_record);
		ImageButton play = (ImageButton) page.findViewById(R.id.entry_play);
		// Play stays disabled until a recording has been made for this entry.
		assertFalse(play.isEnabled());

		// The first click starts recording and shows the dlg_recording toast; the second click
		// stops it and enables play.
		record.performClick();
		assertEquals(page.getString(R.string.dlg_recording), ShadowToast.getTextOfLatestToast());
		record.performClick();
		assertTrue(play.isEnabled());

		// Robolectric's recorder writes no bytes: the file stands for what the microphone gave.
		File recording = new File(Environment.getExternalStorageDirectory(), "com.ixvino.android.lingalabasics/audio/item_"
				+ page.getIntent().getLongExtra(Constants.KEY_CURRENT_ENTRY_ID, 0) + "_water.mp4");
		// Recording created the audio folder under the app's folder on external storage, named
		// after the package.
		assertTrue(recording.getParentFile().isDirectory());
		recording.createNewFile();
		// ShadowMediaPlayer can only prepare a data source it has info for; this registers a 500
		// ms duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every player the page creates is collected, so the test can read the state of the first
		// one after the play click.
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// Swiping to the next entry while recording releases the recorder.
		record.performClick();
		// The recorder is a private field of BaseEntryDetailsFragment, so it is read by reflection
		// from the fragment in entry_view_frame.
		Field recorderField = BaseEntryDetailsFragment.class.getDeclaredField("recorder");
		recorderField.setAccessible(true);
		MediaRecorder recorder = (MediaRecorder) recorderField.get(page.getSupportFragmentManager().findFragmentById(R.id.entry_view_frame));
		AppTestSupport.swipe(page.findViewById(R.id.entry_view_details_container), 300, 50);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void swapSettingShowsTheMeaningFirst() throws Exception {
		// Bottom drawer item 2 starts the settings activity.
		AppTestSupport.tapDrawerBottomItem(start, 2);
		Intent settings = shadowOf(start).getNextStartedActivity();
		assertEquals(MainPreferencesActivity.class.getName(), settings.getComponent().getClassName());
		// The settings intent the start page sent is turned into a real preferences page, so the
		// checkbox change passes through it.
		PreferenceActivity prefs = Robolectric.buildActivity(MainPreferencesActivity.class, settings).setup().get();
		((CheckBoxPreference) prefs.findPreference(Constants.KEY_PREF_SWAP_TOGGLE)).setChecked(true);

		// A new start page reads the swap preference at creation, so each label shows the meaning
		// first and the list is sorted by it, with "Bilei => food" first.
		DictionaryEntriesActivity swapped = AppTestSupport.startEntries(null);
		assertEquals("Bilei => food", AppTestSupport.listLabels(swapped).get(0));
		// With the swap on, the details page also shows the meaning as the word and the word as
		// the meaning.
		EntryDetailsActivity page = AppTestSupport.openDetails(swapped, "Mai => water");
		assertEquals("Mai", text(page, R.id.entry_view_word));
		assertEquals("Water", text(page, R.id.entry_view_meaning));
	}

	@Test
	public void entriesCannotBeEditedOrDeleted() {
		Fragment list = start.getSupportFragmentManager().findFragmentById(R.id.entries_list_frame);
		// The context item with id 2 is consumed, so onContextItemSelected returns true, yet it
		// only shows the unsupported-feature toast.
		assertTrue(list.onContextItemSelected(new RoboMenuItem(2))); // EDIT_ID
		assertEquals(start.getString(R.string.dialog_feature_unsupported), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads a TextView on the details page as a plain String, so the tests can compare it with
	 * assertEquals.
	 */
	private static String text(EntryDetailsActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
