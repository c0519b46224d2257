/*
 * Lists the entries of one parent dictionary, loaded in the background from a content provider by
 * a CursorLoader with id 0 and shown through a SimpleCursorAdapter. onViewCreated settles
 * parentDict_id and entriesUri, onActivityCreated captures the host activity and calls fillData,
 * which builds the adapter and starts the loader; onCreateLoader builds the query and the finished
 * cursor is swapped into the adapter. A swap preference decides whether the meaning or the source
 * word leads each label and which column sorts the list. Search text set through setSearchInput
 * filters rows once refreshData restarts the loader. Entries can also be written to, and read back
 * from, a semicolon-separated file on external storage.
 */
package com.ixvino.android.lingualib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.date.DateUtils;
import com.ixvino.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class BaseEntriesListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	protected FragmentActivity hostActivity; //same as getActivity() but only to be invoked after getActivity() returns a non-null value
	/**
	 * Ids for the items added in onCreateContextMenu; Menu.NONE is 0, so edit is 2 and delete is
	 * 3.
	 */
	protected static final int EDIT_ID = Menu.NONE + 2;
	protected static final int DELETE_ID = Menu.NONE + 3;
	/**
	 * 0 means no dictionary was given; onViewCreated then falls back to dictionary 1.
	 */
	protected long parentDict_id = 0;
	/**
	 * An empty string means onCreateLoader adds no search filter.
	 */
	protected CharSequence inputStr = "";
	/**
	 * When true the search text goes to LIKE without surrounding % wildcards, so it matches whole
	 * values only.
	 */
	protected boolean searchFlag = false;
	//final text entries displayed in the list will be truncated to the same length. Adds '...' if truncated
	private static final int MAX_LABEL_LENGTH = 29;
	/**
	 * Built once in onViewCreated from mEntriesUri and the dictionary id; fillData runs only once
	 * it is set.
	 */
	protected Uri entriesUri;
	protected boolean mDualPane = false;
	/**
	 * Default to 0 until a row is clicked; kept so that a dual-pane start can show the same item
	 * again.
	 */
	protected long currentItemId;
	protected int currentCursorPosition;
	protected SimpleCursorAdapter adapter;
	//the member variables below are passed in by the subclass
	protected Uri mDistinctEntriesUri;
	protected Uri mEntriesUri;
	protected String mAuthority;
	private final String mCurrentDictIdKey;
	private final String mPrefSwapToggleKey;
	protected Uri mDictsUri;


	/**
	 * Subclasses pass the provider URIs, the authority that names the export folder, and the
	 * argument and preference keys.
	 */
	protected BaseEntriesListFragment(Uri distinctEntriesUri, Uri entriesUri, String authorityBase,
									  String prefSwapToggleKey, String currentDictIdKey,
									  Uri dictsUri) {
		mAuthority = authorityBase;
		mDistinctEntriesUri = distinctEntriesUri;
		mEntriesUri = entriesUri;
		mCurrentDictIdKey = currentDictIdKey;
		mPrefSwapToggleKey = prefSwapToggleKey;
		mDictsUri = dictsUri;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null)
			parentDict_id = args.getLong(mCurrentDictIdKey);

		// Bundle.getLong returns 0 for a missing key, so both a missing argument and an explicit 0
		// end up as dictionary 1.
		if (parentDict_id == 0)
			parentDict_id = 1;
		// Built only when not yet set, so a retained instance keeps its first URI; for dictionary
		// 5 it is mEntriesUri followed by "/5".
		if (entriesUri == null) {
			entriesUri = Uri.parse(mEntriesUri + "/" + parentDict_id);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every method here that uses hostActivity needs this to have run first.
		hostActivity = getActivity();
		setRetainInstance(true); //fragment to be retained when device rotates
		setEmptyText(getString(R.string.no_entries));
		getListView().setDividerHeight(2);
		if (entriesUri != null)
			fillData(entriesUri);
		registerForContextMenu(getListView());

		//check to see if we're in two-pane mode
		View detailsFrame = getActivity().findViewById(R.id.entry_view_frame);
		// Dual pane means the activity's layout holds a visible R.id.entry_view_frame.
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;
		if (mDualPane) {
			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Before any click this passes position 0 and id 0.
			displayItemDetails(currentCursorPosition, currentItemId); //if in dual pane mode, display the details of the current (active) list item
		}
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		this.currentItemId = id; //saved for later reference
		currentCursorPosition = position;
		displayItemDetails(position, id);
    }

	/**
	 * Called on each row click and when a dual-pane layout starts, with the row's position and id.
	 */
	protected abstract void displayItemDetails(int position, long id);
   /********************************************************************************************
   	* This method sets up the entries list adapter and starts loading its data.
    *
    * @param entriesUri the URI for the entries in the current dictionary
   	*********************************************************************************************/
	protected void fillData(Uri entriesUri) {
		// Read once here; the binder below captures it, so a later change in the preference needs
		// a new fillData call to take effect in the labels.
		final boolean swapActivated = AndroidUtils.retrieveBooleanPreference(
				hostActivity.getApplicationContext(), mPrefSwapToggleKey);
		String []fromStandard = new String[] {"source_word", "_id"};
		String []fromSwapped = new String[] {"meaning", "_id"};
		SQLiteQueryBuilder listQB = new SQLiteQueryBuilder();
		listQB.setTables("entries");
		
		String [] from = swapActivated?fromSwapped:fromStandard;
		// With a single target view only the first from column is mapped; the binder rebuilds the
		// label from both columns anyway.
		int [] to = new int[]{R.id.entry_label};

		//prepare for loading data asynchronously
		LoaderManager.getInstance(this).initLoader(0, null, this);
		// Now create a cursor adapter and set it to display using our row
        adapter = new SimpleCursorAdapter(hostActivity,R.layout.entry_row, null, from,to, 0);

		// Returning true marks the view as bound; false leaves other views to the adapter's
		// default binding.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				int viewId = view.getId();
				if(viewId == R.id.entry_label) {
					final String sourceWordColName = swapActivated ? "meaning" : "source_word";
					final String meaningColName = swapActivated ? "source_word" : "meaning";
					String entryPair = cursor.getString(cursor.getColumnIndexOrThrow(sourceWordColName)) + " => " + cursor.getString(cursor.getColumnIndexOrThrow(meaningColName));
					// For example "Maison => house, home, dwelling" has 31 characters, so it
					// becomes "Maison => house, home, dwelli...".
					if(entryPair.length() > MAX_LABEL_LENGTH)
						entryPair = entryPair.substring(0,MAX_LABEL_LENGTH) + "...";
					entryPair = Utils.capitalizeFirst(entryPair);
					TextView entryLabelView = (TextView)view;
					entryLabelView.setText(entryPair);
					return true;
				}
				return false;
			}
		});
		setListAdapter(adapter);
	}

	/**
	 * Reads back the file that exportData writes for this dictionary into it, leaving out the
	 * lines whose word and meaning it already holds, and tells how many entries it added.
	 */
	public void importData() {
		int importedCount = 0;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(getExportFile()));
			String line;
			while ((line = reader.readLine()) != null) {
				// source_word;meaning;details;dict_id; as exportData writes it
				String[] fields = line.split(";");
				// String.split drops trailing empty strings, so an exported line "a;b;;1;" gives
				// four fields, while a line "a;b" gives two and is skipped.
				if (fields.length < 3)
					continue;
				// Looks for a row in the current dictionary with exactly this word and meaning;
				// moveToFirst is false when there is none.
				Cursor cursor = hostActivity.getContentResolver().query(mEntriesUri, new String[] {"_id"},
						"dict_id=? AND source_word=? AND meaning=?",
						new String[] {String.valueOf(parentDict_id), fields[0], fields[1]}, null);
				boolean exists = cursor.moveToFirst();
				cursor.close();
				if (exists)
					continue;
				ContentValues values = new ContentValues();
				// Rows always go into the current dictionary; the dict_id written in the file is
				// not read.
				values.put("dict_id", parentDict_id);
				values.put("source_word", fields[0]);
				values.put("meaning", fields[1]);
				values.put("details", fields[2]);
				values.put("modified_dt", DateUtils.getCurrentDateTimeForDB());
				hostActivity.getContentResolver().insert(mEntriesUri, values);
				importedCount++;
			}
			reader.close();
			AndroidUtils.makeToast(hostActivity, importedCount + " " + getString(R.string.import_success));
			// Restarts the loader so the new rows appear in the list.
			refreshData();
		} catch (IOException ie) {
			// A missing export file is a FileNotFoundException, which lands here: it is logged and
			// no toast is shown.
			Log.e(getClass().getName(), "IO Exception while importing", ie);
		}
	}

	/**
	 * <external storage>/<authority>/<dictionary name>_Export.csv. An unnamed or missing
	 * dictionary gets a default name; whitespace and slashes become underscores, so "My Dict"
	 * gives "My_Dict_Export.csv" and "English/Lingala" "English_Lingala_Export.csv".
	 */
	protected File getExportFile() {
		File exportDir = new File(Environment.getExternalStorageDirectory()+File.separator+mAuthority);
		String fileNameBase = getParentDictName();
		// getParentDictName returns an empty string when no dictionary row matches.
		if(fileNameBase.equals(""))
			fileNameBase = "DefaultDictionary_Export";
		else
			fileNameBase = fileNameBase.replaceAll("[\\s/]","_")+"_Export";
		return new File(exportDir, fileNameBase + ".csv");
	}

	/**
	 * Does nothing unless external storage is mounted; the query has no selection, so each row the
	 * provider returns for mEntriesUri is written as source_word;meaning;details;dict_id; followed
	 * by the line separator, e.g. "chat;cat;noun;1;".
	 */
	public void exportData() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File exportedCsvFile = getExportFile();
			// Creates the authority folder under external storage if it does not exist yet.
			exportedCsvFile.getParentFile().mkdirs();
			String[] projection = {"source_word",
								"meaning",
								"details",
								"dict_id",
								"_id"};
			Cursor cursor = hostActivity.getContentResolver().
					query(mEntriesUri, projection, null, null, null);			
			if(cursor != null) {						
				try {
					// Removes an earlier export before the new one is written.
					new File(exportedCsvFile.getAbsolutePath()).delete();										
					FileWriter fileWriter = new FileWriter(exportedCsvFile);						
					// With no rows the file stays empty and no toast is shown; the finally block
					// still closes the cursor after this return.
					if(!cursor.moveToFirst()) {
						fileWriter.close();
						return;
					}
					do {
						fileWriter.write(cursor.getString(
										cursor.getColumnIndexOrThrow(
												"source_word")) + ";" +
										cursor.getString(
												cursor.getColumnIndexOrThrow(
														"meaning")) + ";" +
										cursor.getString(
												cursor.getColumnIndexOrThrow(
														"details")) + ";" +
										cursor.getInt(
												cursor.getColumnIndexOrThrow(
														"dict_id")) + ";" +
						                System.getProperty("line.separator"));					
					} while(cursor.moveToNext());														
					fileWriter.flush();
					fileWriter.close();
					AndroidUtils.makeToast(hostActivity, R.string.export_success);					
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
					Log.e(getClass().getName(), "Could not find file for exporting", ex);						 
				} catch(IOException ie) {
					ie.printStackTrace();
					Log.e(getClass().getName(), "IO Exception while exporting", ie);
				} finally {
					cursor.close();
				}																		 												
			}
		}						
	}

	/**
	 * Returns the trimmed name of the dictionary whose _id is parentDict_id, or an empty string
	 * when the query finds no row.
	 */
	protected String getParentDictName() {
		Log.i(getClass().getName(), "Retrieving name of parent dictionary");
		Cursor cursor = hostActivity.getContentResolver().query(mDictsUri,
				new String[]{"name"},
				"_id=" + parentDict_id, null, null);
		String dictName = "";
		if(cursor != null) {
			if(!cursor.moveToFirst()) {
				cursor.close();
				return "";
			}
			dictName = cursor.getString(cursor.getColumnIndexOrThrow
							("name")).trim();
			cursor.close();			
		}
		return dictName;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final String[] entriesQueryProjectionStandard = new String[] {"source_word",
				"meaning", "_id"};
		final String[] entriesQueryProjectionSwapped = new String[] {"meaning",
				"source_word", "_id"};
		
		final boolean swapActivated = AndroidUtils.retrieveBooleanPreference(
				hostActivity.getApplicationContext(), mPrefSwapToggleKey);
		final String[] projection = swapActivated ? entriesQueryProjectionSwapped:entriesQueryProjectionStandard;
		final String sortOrder = swapActivated ? "meaning" : "source_word";
		final String whereClause = "dict_id=" + parentDict_id;
		String selection = whereClause;
		String[] selectionArgs = null;
		final String entriesFilter = " AND (meaning LIKE ? OR source_word LIKE ?)";
		if (!inputStr.equals("")) {
			if (searchFlag) {
				selectionArgs = new String[]{inputStr + "", inputStr + ""};
				selection += entriesFilter;
			} else {
				selectionArgs = new String[]{"%" + inputStr + "%", "%" + inputStr + "%"};
				selection += entriesFilter;
			}
		}

		// Queries mDistinctEntriesUri rather than mEntriesUri, sorted by the column that leads the
		// label.
		return new CursorLoader(hostActivity, mDistinctEntriesUri, projection,
				selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {     //the cursor is given by the loader
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference so it stops using a cursor the loader is releasing.
		adapter.swapCursor(null);
		
	}

	/**
	 * Takes effect only when onCreateLoader runs again, for instance after refreshData.
	 */
	public void setSearchInput(CharSequence inputString) {
		inputStr = inputString;
	}

	public void refreshData() {
		// restartLoader makes the LoaderManager call onCreateLoader again, so the current search
		// text, searchFlag and swap preference are read afresh.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);	  	
	  	menu.add(0, EDIT_ID, 0, R.string.menu_edit);
	  	menu.add(0, DELETE_ID, 0, R.string.menu_delete);
	}	
}
