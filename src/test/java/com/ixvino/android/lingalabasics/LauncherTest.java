/*
 * Checks that a freshly started process fills the launcher's list from the seed data, and that the
 * list is sorted by word.
 */
package com.ixvino.android.lingalabasics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsTheEntriesSeededFromDbInit() throws Exception {
		// Without startProcess the database would not be seeded, and the list would have nothing
		// to show.
		AppTestSupport.startProcess();
		DictionaryEntriesActivity activity = Robolectric.buildActivity(DictionaryEntriesActivity.class).setup().get();
		List<String> labels = AppTestSupport.listLabels(activity);
		// 31 lines of dbInit.csv, one of them with two words ("to look/to watch"), sorted by word.
		assertEquals(32, labels.size());
		// Child sorts first among the words, so the order is alphabetical by source word rather
		// than by file order.
		assertEquals("Child => mwana", labels.get(0));
		assertTrue(labels.contains("To watch => kotala"));
		// Index 31 is the last of the 32 labels, and Yes sorts last.
		assertEquals("Yes => iyo", labels.get(31));
	}
}
