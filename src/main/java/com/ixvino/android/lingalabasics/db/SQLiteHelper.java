/*
 * Creates the app's database through the base helper and, when it is first built, seeds a default
 * dictionary from a UTF-8 text asset, one entry per line. onCreate runs the base setup, then
 * initializeDatabase. That method creates the dictionary, reads the asset and hands each line to
 * addLineToDbTable.
 */
package com.ixvino.android.lingalabasics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvino.android.lingalabasics.Constants;
import com.ixvino.android.lingualib.db.BasicSQLiteHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SQLiteHelper extends BasicSQLiteHelper {

	public SQLiteHelper(Context context) {
		
		// Raising Constants.DB_VERSION triggers the upgrade path on existing installs.
		super(context, Constants.DB_NAME, Constants.DB_VERSION, Constants.DB_INIT_FILE_SEPARATOR);
		
		mContext = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		super.onCreate(database);

		initializeDatabase();

	}
	
	private void initializeDatabase(){

		long dictionaryID = createDefaultDictionnary(Constants.DEFAULT_SRC_LANG, Constants.DEFAULT_TGT_LANG, Constants.DEFAULT_DICT_NAME);
		// A zero ID is taken as failure, and no entries are loaded.
		if (dictionaryID == 0L){
			Log.w(this.getClass().getName(), "Failed to create default dictionary");
			return;	
		}
		else{
			Log.i(this.getClass().getName(), "Default dictionary created succesfully");
		}

		InputStream inputStream = null;
		int newDicEntryCount = 0;
		
		try {
		    String line;
		    
		inputStream = mContext.getAssets().open(Constants.DB_INIT_FILE);
		    
		InputStreamReader reader  = new InputStreamReader(inputStream, "UTF-8");
		BufferedReader buffReader = new BufferedReader(reader);
		
		while ((line = buffReader.readLine()) != null){
			line += ";";
			addLineToDbTable(line, theDb);
			// Counts lines passed on, not confirmed inserts; if reading fails midway, the log
			// below still reports the lines handled so far.
			newDicEntryCount++;
		}
				
		}
		catch (IOException e) {
		    e.printStackTrace();
		}
		finally{
			if (inputStream != null){
			    try {
			    	inputStream.close();
			    } catch (IOException e) {
			        e.printStackTrace();
			    }
			}
		}
		
		Log.w(this.getClass().getName(), "Successfully added " + newDicEntryCount + " new entries to default dictionary");
	}
	
	public void addLineToDbTable(String line, SQLiteDatabase db){
		// Entries go to Constants.DB_DEFAULT_TARGET_DICT_ID, not to the ID returned when the
		// default dictionary was created.
		addLineToDbTable(line, Constants.DB_DEFAULT_TARGET_DICT_ID, db);
	}

}
