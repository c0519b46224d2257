/*
 * Exercises the storage and tree classes directly, without going through any page. The first test
 * calls SQLiteDataSource's create, list and delete methods in order, between open() and close().
 * The second goes through the app's content resolver, showing that an entry id in the URI narrows
 * both update and delete to that one row. The third builds an XmlNodeWrapper tree and checks the
 * parent, grandparent and index links that addChildNode and addAttribute set up.
 */
package com.ixvino.android.lingalabasics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ixvino.android.lingalabasics.contentprovider.DictionaryContentProvider;
import com.ixvino.android.lingalabasics.db.SQLiteDataSource;
import com.ixvino.android.lingualib.model.Dictionary;
import com.ixvino.android.lingualib.model.DictionaryEntry;
import com.ixvino.android.lingualib.model.Link;
import com.ixvino.android.xml.XmlNodeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;

/** Direct CRUD through SQLiteDataSource, and XmlNodeWrapper trees. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDataTest {

	@Test
	public void dataSourceCreatesListsAndDeletes() {
		// The data source is used without AppTestSupport.startProcess(), yet the database already
		// holds one dictionary and 33 entries.
		SQLiteDataSource dataSource = new SQLiteDataSource(RuntimeEnvironment.getApplication());
		dataSource.open();
		Dictionary dictionary = dataSource.createDictionary("Lingala/French", "Lingala", "French", "Basic words");
		// The new dictionary comes second in the list, after the one that already exists.
		assertEquals("French", dataSource.getAllDictionaries().get(1).getTargetLang());
		// One dictionary already exists, so the new one gets id 2.
		assertEquals(2, dictionary.getId());

		DictionaryEntry hello = dataSource.createDictionaryEntry(dictionary.getId(), "Lingala", "French", "", "mbote", "bonjour", "");
		DictionaryEntry thanks = dataSource.createDictionaryEntry(dictionary.getId(), "Lingala", "French", "", "matondi", "merci", "polite");
		assertEquals("merci", thanks.getMeaning());
		assertEquals(2, thanks.getDictId());
		// The two new entries come on top of the 33 already stored, giving 35.
		assertEquals(33 + 2, dataSource.getAllDictionaryEntries().size());

		Link link = dataSource.createLink(hello.getId(), thanks.getId(), "greeting");
		assertEquals(thanks.getId(), link.getTgtEntryId());
		assertEquals("greeting", dataSource.getAllLinks().get(0).getLinkKind());

		dataSource.deleteDictionaryEntry(thanks.getId());
		// Deleting the link's target entry also deletes the link.
		assertTrue(dataSource.getAllLinks().isEmpty());
		// This link starts at hello and points to entry 1; deleting hello, its source, removes it
		// as well.
		dataSource.createLink(hello.getId(), 1, "see also");
		dataSource.deleteDictionaryEntry(hello.getId());
		assertTrue(dataSource.getAllLinks().isEmpty());
		// Both new entries are gone, so the count is back to the 33 that were there before.
		assertEquals(33, dataSource.getAllDictionaryEntries().size());
		dataSource.deleteDictionary(dictionary);
		assertEquals(1, dataSource.getAllDictionaries().size());
		dataSource.close();
	}

	@Test
	public void oneEntryAddressChangesOnlyThatEntry() {
		AppTestSupport.startProcess();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// An entry URI that ends in an id addresses that single row.
		Uri first = Uri.parse(DictionaryContentProvider.CONTENT_URI_ENTRIES + "/" + 1);
		// The selection alone matches every entry of dictionary 1 or 2; with the id in the URI,
		// update and delete still touch only entry 1.
		String either = "dict_id=? OR dict_id=?";
		String[] dictionaries = { "2", "1" };
		ContentValues values = new ContentValues();
		values.put("details", "changed");
		assertEquals(1, resolver.update(first, values, either, dictionaries));
		assertEquals(1, resolver.delete(first, either, dictionaries));
		Cursor left = resolver.query(DictionaryContentProvider.CONTENT_URI_ENTRIES, new String[] { "_id" }, null, null, null);
		// 33 entries minus the one deleted through the id URI leaves 32.
		assertEquals(32, left.getCount());
		left.close();
	}

	@Test
	public void nodesKnowTheirParentAndIndex() {
		XmlNodeWrapper item = new XmlNodeWrapper("item", Node.ELEMENT_NODE, "");
		XmlNodeWrapper word = new XmlNodeWrapper("source_word", Node.ELEMENT_NODE, "water");
		XmlNodeWrapper text = new XmlNodeWrapper("#text", Node.TEXT_NODE, "\n");
		XmlNodeWrapper meaning = new XmlNodeWrapper("meaning", Node.ELEMENT_NODE, "mai");
		item.addChildNode(word);
		item.addChildNode(text);
		item.addChildNode(meaning);
		// The text node added between word and meaning takes no index, so meaning gets index 1
		// even though it was the third child added.
		assertEquals(0, word.getIndex());
		assertEquals(1, meaning.getIndex());
		assertSame(item, meaning.getParentNode());

		XmlNodeWrapper[] attributes = { new XmlNodeWrapper("is_verb", Node.ATTRIBUTE_NODE, "0"),
				new XmlNodeWrapper("lang", Node.ATTRIBUTE_NODE, "ln"), new XmlNodeWrapper("id", Node.ATTRIBUTE_NODE, "7") };
		// Each attribute gets an index in the order it was added, 0 to 2, separate from the
		// child-node numbering.
		for (int i = 0; i < attributes.length; i++) {
			word.addAttribute(attributes[i]);
			assertEquals(i, attributes[i].getIndex());
		}
		// An attribute's parent is the word node, so its grandparent is item.
		assertSame(item, attributes[2].getGrandParentNode());
	}
}
