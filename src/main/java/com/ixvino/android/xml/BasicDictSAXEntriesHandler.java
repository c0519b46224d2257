/*
 * Imports dictionary entries from a stream of SAX events into the entries table of
 * BasicDictionaryContentProvider, all under one target dictionary id. Text is gathered between
 * tags, and the closing tags of details, source_word, meaning and modified_dt store it for the
 * current item. The closing item tag then decides between an insert and an update.
 * elementExistsInDb looks the item up by source word and meaning, and leaves the stored row's _id
 * and modified_dt in fields that the update branch reads straight afterwards. The counts of added
 * and updated rows feed the finished message.
 */
package com.ixvino.android.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.ixvino.android.date.DateUtils;
import com.ixvino.android.lingualib.R;
import com.ixvino.android.lingualib.contentprovider.BasicDictionaryContentProvider;
import com.ixvino.android.utils.HtmlUtils;

import java.io.File;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BasicDictSAXEntriesHandler extends BasicSAXContentHandler {

  /**
   * Per-item values, filled at the closing tag of each child element and cleared by resetValues
   * when a new item opens; currentVal holds the text of the element being read.
   */
  private String currentVal = "", currentDetails = "", currentSource_word = "", currentMeaning = "";

  /**
   * modified_dt is the incoming item's date as text, parsed as a count of seconds;
   * previousModifiedDt is the stored row's date as found by elementExistsInDb.
   */
  private String modified_dt = "", previousModifiedDt = "";
  private int currentEntry_id = 0;
  private long targetDictId;

  private int isVerb = 0;

  /**
   * Declared in this class and set by the constructor; it hides the inherited protected field of
   * the same name.
   */
  private String authority;

  /**
   * Both counters start at zero, so the finished message covers only what this handler did.
   */
  public BasicDictSAXEntriesHandler(Context parentContext, String authority, long targetDictId) {
    super(parentContext, R.string.new_entries_added, R.string.entries_updated, R.string.sax_task_ongoing);

    addedElts = 0;
    modifiedElts = 0;

    this.targetDictId = targetDictId;
    this.authority = authority;
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes)
          throws SAXException {
    // Text is cleared at every opening tag, so each closing tag sees only the text read since the
    // most recent opening tag.
    currentVal = "";

    if (qName.equalsIgnoreCase("item")) {
      resetValues();
      // Each item needs a numeric is_verb attribute, since Integer.parseInt throws
      // NumberFormatException for a missing or non-numeric value; is_verb="1" gives 1.
      isVerb = Integer.parseInt(attributes.getValue("is_verb"));
    }


  }

  private void resetValues() {
    currentDetails = "";
    currentSource_word = "";
    currentMeaning = "";
    currentEntry_id = 0;
    isVerb = 0;
    modified_dt = "";
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {

    // SAX may split one text node over several calls, so the pieces are appended rather than
    // assigned.
    currentVal += new String(ch, start, length);
  }


  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {

    if (qName.equalsIgnoreCase("item")) {
      ContentValues values = new ContentValues();

      values.put("dict_id", targetDictId);

      // An item with a blank source word is dropped with no insert or update, and the counters
      // stay as they are.
      if ("".equals(currentSource_word.trim())) return;

      // HTML entities in the details are decoded for both the insert and the update below.
      currentDetails = HtmlUtils.decodeHtmlEntities(currentDetails);

      // This lookup also sets currentEntry_id and previousModifiedDt, which the update branch
      // below relies on, so it has to run before that branch.
      if (!elementExistsInDb(parentContext, currentSource_word, currentMeaning)) {

        values.put("source_word", currentSource_word);
        values.put("details", currentDetails);
        values.put("source_word", currentSource_word);
        values.put("meaning", currentMeaning);

        // On insert, is_verb is written only when it is positive, so a 0 leaves the column out of
        // the inserted values.
        if (isVerb > 0) {
          values.put("is_verb", isVerb);
        }

        // The stored date is the time of import, not the item's own modified_dt.
        values.put("modified_dt", DateUtils.getCurrentDateTimeForDB());

        parentContext.getContentResolver().insert(BasicDictionaryContentProvider.CONTENT_URI_ENTRIES, values);

        addedElts++;
      } else {
        // An existing row is updated only when both the incoming and the stored dates are
        // non-empty; otherwise it is left as it is and neither counter moves.
        if (!modified_dt.equals("") && previousModifiedDt != null
                && !previousModifiedDt.equals("")) {

          GregorianCalendar previousModifiedDtGCal =
                  DateUtils.dBDate2GregorianDate(previousModifiedDt, true);

          if (previousModifiedDtGCal == null) return;
          // Example: a stored date of 5,000,000 ms becomes 5,000 s after the division, so an
          // incoming 5,001 updates the row while 5,000 does not. A non-numeric modified_dt makes
          // Long.parseLong throw NumberFormatException out of endElement.
          long newerModifiedDt = Long.parseLong(modified_dt);

          // Only update when the incoming entry is newer than the stored one (seconds)
          if ((previousModifiedDtGCal.getTimeInMillis() / 1000) < newerModifiedDt) {
            values.put("details", currentDetails);
            values.put("source_word", currentSource_word);
            values.put("meaning", currentMeaning);
            // Unlike the insert, the update always writes is_verb, so an item with 0 overwrites a
            // stored value with 0.
            values.put("is_verb", isVerb);
            values.put("modified_dt", DateUtils.getCurrentDateTimeForDB());

            // currentEntry_id is the _id that elementExistsInDb found for this same item.
            String where = "_id = " + currentEntry_id;

            parentContext.getContentResolver().update(BasicDictionaryContentProvider.CONTENT_URI_ENTRIES,
                    values, where, null);
            modifiedElts++;
          }

        }
      }
    } else if (qName.equalsIgnoreCase("details")) {
      // The trimmed text of each child element is kept until the closing item tag uses it;
      // elements with any other name are ignored.
      currentDetails = currentVal.trim();
    } else if (qName.equalsIgnoreCase("source_word")) {
      currentSource_word = currentVal.trim();
    } else if (qName.equalsIgnoreCase("meaning")) {
      currentMeaning = currentVal.trim();
    } else if (qName.equalsIgnoreCase("modified_dt")) {
      modified_dt = currentVal.trim();
    }

  }

  /**
   * Matches on source_word and meaning together, within the target dictionary. It resets the
   * captured id to 0 and the date to "" first, so a miss leaves no values from an earlier item. Only
   * the first matching row's _id and modified_dt are kept.
   */
  public boolean elementExistsInDb(Context contextP, String source_word, String meaning) {
    boolean retVal = false;

    currentEntry_id = 0;
    previousModifiedDt = "";


    Uri entriesUri = Uri.parse("" + BasicDictionaryContentProvider.CONTENT_URI_ENTRIES);
    String[] entryFields = new String[]{"_id", "modified_dt"};
    String whereClause = "dict_id = ? AND source_word = ? AND meaning= ? ";
    String[] args = new String[]{String.valueOf(targetDictId), source_word, meaning};
    String sortOrder = null;
    Cursor existingEntries = contextP.getContentResolver().query(entriesUri, entryFields, whereClause,
            args, sortOrder);
    // A null cursor counts as no match; a positive count whose cursor cannot move to its first row
    // also reports no match.
    if (existingEntries != null) {
      if (existingEntries.getCount() > 0) {
        retVal = true;
        if (existingEntries.moveToFirst()) {
          currentEntry_id = existingEntries.getInt(existingEntries.getColumnIndexOrThrow("_id"));
          previousModifiedDt =
                  existingEntries.getString(existingEntries.getColumnIndexOrThrow("modified_dt"));
        } else {
          existingEntries.close();
          return false;
        }

      }
      existingEntries.close();
    }
    return retVal;
  }

  public int getNumberOfAddedElements() {
    return addedElts;
  }

  public int getNumberOfModifiedElements() {
    return modifiedElts;
  }

  public String getFinishedMessageTitle() {
    return parentContext.getString(R.string.new_entries_added);
  }

  /**
   * Example: 3 inserts and 1 update give "3 " plus the new_entries_added text, a line break, then
   * "1 " plus the entries_updated text.
   */
  public String getFinishedMessage() {
    return (addedElts) + " " + parentContext.getString(R.string.new_entries_added) + "\n"
            + (modifiedElts) + " " + parentContext.getString(R.string.entries_updated);
  }

  /**
   * Uses the authority as a folder under external storage when the storage exists, is a directory
   * and is writable, and the folder is writable after an attempt to create it; in every other case
   * the app's cache directory is returned.
   */
  private String getTargetDir() {
    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    String targetDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + authority;
    File app_specific_dir = new File(targetDir);
    File sdcard = new File(sdcardPath);
    if (sdcard.exists()) {
      if (sdcard.isDirectory()) {
        if (sdcard.canWrite()) {
          if (!app_specific_dir.exists()) {
            app_specific_dir.mkdir();
          }

          if (app_specific_dir.canWrite()) return targetDir;
        }
      }
    }

    targetDir = parentContext.getCacheDir().getAbsolutePath();
    return targetDir;
  }

}
