/*
 * Shows one dictionary entry in a fragment: its word, meaning and details, the other entries
 * sharing the displayed word, and buttons to play or record a pronunciation file. onCreateView
 * stores the host activity and picks a layout; onViewCreated then reads the dictionary and entry
 * ids, loads the entry with fillData and finds its neighbours with retrieveCurrentDbCursor. The
 * swap preference is read before both queries and decides whether meaning or source word takes the
 * word's role in display, sorting, matching and the audio file name. Swipes call the abstract
 * openNextItem and openPreviousItem, which subclasses build on the neighbour ids stored here.
 */
package com.ixvino.android.lingualib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.lingualib.db.EntriesTable;
import com.ixvino.android.utils.ui.ActivitySwipeDetector;
import com.ixvino.utils.Utils;

import java.io.File;
import java.io.IOException;

public abstract class BaseEntryDetailsFragment extends Fragment {
	/**
	 * Request codes handed to AndroidUtils.checkAndRequestPermission, one per permission asked for
	 * in onViewCreated.
	 */
	protected static final int PERMISSION_REQUEST_CODE_SD_CARD_READ = 3648;
	protected static final int PERMISSION_REQUEST_CODE_SD_CARD_WRITE = 3649;
	protected static final int PERMISSION_REQUEST_CODE_AUDIO_RECORD = 3650;
	protected String sourceWord;
	protected String meaning;
	protected String mAudioDirName;
	protected String mAuthority;
	protected boolean mAudioPlaySupport;
	protected boolean mAudioRecordSupport;
    /**
     * Id of the displayed entry, copied from currentItemId and used in the entry Uri, the
     * exclusion clause of fillData and the audio file name.
     */
    protected long entry_id = 0;
	protected TextView mWordText;
	protected TextView mMeaningText;
	protected TextView mDetailsText;
	protected Uri entriesUri;
	protected long parentDict_id;
	/**
	 * Neighbour bookkeeping: -1 means no such item or not yet located; retrieveCurrentDbCursor
	 * fills these in.
	 */
	protected long currentItemId = -1;
	protected int currentItemIndex = -1;
	protected int currentItemPosition = -1;
	protected int nextItemId = -1;
	protected int nextItemPosition = -1;
	protected int previousItemId = -1;
	protected int previousItemPosition = -1;
	/**
	 * Toggled by the record button; true between a successful start and the next click on that
	 * button.
	 */
	private boolean isRecording = false;
	private MediaRecorder recorder = null;
	protected Uri mEntriesUri;
	protected Uri mDistinctEntriesUri;
    /**
     * When true, the meaning column acts as the displayed word and the source word as its meaning.
     */
    protected boolean swapActivated;	
    protected boolean dualPane = false;
    private String mPrefSwapToggleKey;
    private String mCurrentDictIdKey;
    private String mCurrentEntryIdKey;
	protected FragmentActivity hostActivity;	

    /**
     * The two entry Uris, content authority, audio directory and preference and extra keys are all
     * fixed per subclass here and only read later.
     */
    public BaseEntryDetailsFragment(Uri distinctEntriesUri, Uri entriesUri, String authority, boolean supportAudioPlay, boolean supportAudioRecord, String audioDirName
    		, String swapToggleKey, String currentDictIdKey, String currentEntryIdKey) {
    	mEntriesUri = entriesUri;
    	mDistinctEntriesUri = distinctEntriesUri;
    	mAudioDirName = audioDirName;
    	mAuthority = authority;
    	mAudioPlaySupport = supportAudioPlay;
    	mAudioRecordSupport = supportAudioRecord;
    	mPrefSwapToggleKey = swapToggleKey;
    	mCurrentDictIdKey = currentDictIdKey;
    	mCurrentEntryIdKey = currentEntryIdKey;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		hostActivity = getActivity();
        // Dual-pane mode is detected from the host activity: if its entries list frame exists and
        // is visible, the compact layout is used.
        View target = getActivity().findViewById(R.id.entries_list_frame);
        dualPane = (target != null) && (target.getVisibility() == View.VISIBLE);
		return dualPane ? inflater.inflate(R.layout.entry_view_fragment_compact, container, false) 
				: inflater.inflate(R.layout.entry_view_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// All three permissions are requested up front, before any button can record, write or
		// read audio files.
		AndroidUtils.checkAndRequestPermission(hostActivity, Manifest.permission.RECORD_AUDIO, R.string.perm_reason_audio_record, PERMISSION_REQUEST_CODE_AUDIO_RECORD);
		AndroidUtils.checkAndRequestPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.perm_reason_sd_card_access, PERMISSION_REQUEST_CODE_SD_CARD_WRITE);
		AndroidUtils.checkAndRequestPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE, R.string.perm_reason_sd_card_access, PERMISSION_REQUEST_CODE_SD_CARD_READ);

		mWordText = view.findViewById(R.id.entry_view_word);
		mMeaningText = view.findViewById(R.id.entry_view_meaning);
		mDetailsText = view.findViewById(R.id.entry_view_details);
		ImageButton backButton = view.findViewById(R.id.entry_back);
		final ImageButton recordButton = view.findViewById(R.id.entry_record);
		final ImageButton playButton = view.findViewById(R.id.entry_play);
		// the fragment arguments take precedence; the hosting activity's extras stand in for them
		Bundle extras = getArguments();
		if (extras == null && hostActivity != null) {
			extras = hostActivity.getIntent().getExtras();
		}
		// Read before fillData and retrieveCurrentDbCursor, because both choose their columns from
		// it.
		swapActivated = AndroidUtils.retrieveBooleanPreference(hostActivity, mPrefSwapToggleKey);

		if (extras != null) {
			parentDict_id = extras.getLong(mCurrentDictIdKey);
			currentItemId = extras.getLong(mCurrentEntryIdKey);
			entry_id = currentItemId;
			// For example, entry id 42 gives the entries Uri followed by "/42". Without arguments
			// or extras nothing is loaded and currentItemId stays -1.
			entriesUri = Uri.parse(mEntriesUri + "/" + entry_id);
			fillData(entriesUri);
		}
		retrieveCurrentDbCursor();
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hostActivity.setResult(Activity.RESULT_OK);
		           	hostActivity.finish();
				}
			});
		}
		// Computed after fillData, so it uses the capitalized word; play and record share this one
		// name.
		final String audioFileName = getAudioFileName();
		if (mAudioPlaySupport) {
			// Whether the file is a bundled asset is decided once here and kept for every later
			// click.
			final boolean audioIsAsset = audioFileIsAsset();
			if ( audioIsAsset || audioFileExists()) {
				playButton.setEnabled(true);
				playButton.setImageResource(R.drawable.ic_baseline_volume_up_24);
			} else {
				playButton.setEnabled(false);
			}
	
			playButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		    		if (audioIsAsset) {
		    			AssetManager assetManager = getActivity().getAssets();
		    			try {
							AssetFileDescriptor afd = assetManager.openFd(mAudioDirName + File.separator + audioFileName);
							AndroidUtils.playAudioFile(afd);
						} catch (IOException e) {
							e.printStackTrace();
						}
		    		} else {
		    			// Not an asset, so the file is looked up on the SD card under
		    			// authority/audio directory/name, the same path the record button writes
		    			// to.
		    			AndroidUtils.playSDCardAudioFile(mAuthority + File.separator + mAudioDirName + File.separator + audioFileName);
		    		}
				}
			});
		} else {
			playButton.setEnabled(false);
		}
		
		if (mAudioRecordSupport) {
			recordButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
			    	// Recording needs the SD card, so the click does nothing while it is not
			    	// mounted.
			    	if (!AndroidUtils.isSDCardMounted()) {
			    		Log.w(getClass().getName(), "SD Card currently not mounted");
			    		return;
			    	}
					if (!isRecording) {
		    			recorder = new MediaRecorder();
		    			String sdCardPath = mAuthority + File.separator + mAudioDirName;
		    			if (AndroidUtils.checkAndCreateSDCardDir(sdCardPath)) {
			    			// The recorder writes to the same path the play button reads, so a
			    			// finished recording becomes playable without reloading the view.
			    			isRecording = AndroidUtils.recordAudioToSDCard(recorder, v.getContext(), R.string.dlg_recording, sdCardPath + File.separator + audioFileName, new Message());
			    			if (isRecording) {
				            	recordButton.setImageResource(android.R.drawable.presence_audio_busy);				            						    			
			    			}
		    			}
					} else {
						// The second click stops and releases the recorder, and the play button is
						// enabled for the new file.
						if (recorder != null) {
							recorder.stop();
							recorder.release();
							recorder = null;
							playButton.setEnabled(true);
							playButton.setImageResource(R.drawable.ic_baseline_volume_up_24);							
						}
						isRecording = false;
		            	recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);				            						    						
					}
				}
			});
		} else {
			recordButton.setEnabled(false);
			recordButton.setVisibility(View.GONE);
		}
        View mainView = view.findViewById(R.id.entry_view_main);
        View detailsContainer = view.findViewById(R.id.entry_view_details_container);
        if (mainView != null) {
        	mainView.setOnTouchListener(new MyActivitySwipeDetector(hostActivity));
        }
        // Both the main area and the details container react to swipes; only the main view is
        // optional in the layouts.
        detailsContainer.setOnTouchListener(new MyActivitySwipeDetector(hostActivity));
	}
    
	/**
	 * Maps swipes onto navigation: right to left opens the next item, left to right the previous,
	 * each after the base detector's own handling.
	 */
	protected class MyActivitySwipeDetector extends ActivitySwipeDetector {
		public MyActivitySwipeDetector(Activity activity) {
			super(activity);
		}
        @Override
        public void onRightToLeftSwipe() {
        	super.onRightToLeftSwipe();
        	openNextItem();
        }

        @Override
        public void onLeftToRightSwipe() {
        	super.onLeftToRightSwipe();
        	openPreviousItem();
        }
    }

	public abstract void openNextItem();

	public abstract void openPreviousItem();	

	protected String getAudioFileName() {
		// Example: entry 42 with word "Casa" gives "item_42_" + Utils.string2assetFileName("Casa")
		// + ".mp4"; a null word is converted as an empty string.
		String theName = "item_" + entry_id;
		String wordForAudioFileName = (swapActivated ? meaning : sourceWord);
    	theName +=  "_" + Utils.string2assetFileName(wordForAudioFileName != null ? wordForAudioFileName : "");
    	theName += ".mp4";
    	return theName;
	}

	/**
	 * Detects an asset by opening its descriptor under the audio directory; any IOException, such
	 * as a missing file, counts as not an asset.
	 */
	protected boolean audioFileIsAsset() {
		String audioFileName = getAudioFileName();
    	AssetManager assetManager = getActivity().getAssets();
    	try {
			AssetFileDescriptor afd = assetManager.openFd(mAudioDirName + File.separator + audioFileName);
			afd.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return false;
	}

	/**
	 * Checks the SD card path that the play and record buttons build from the same three parts.
	 */
	protected boolean audioFileExists() {
		String audioFileName = getAudioFileName();
		return AndroidUtils.checkSDCardFileExists(mAuthority + File.separator + mAudioDirName + File.separator + audioFileName);
	}

	/**
	 * A recording still running when the fragment goes away is released with its microphone.
	 */
	@Override
	public void onDestroy() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.entrymenu, menu);
	}
	
	/**
	 * Update the current fragment arguments bundle
	 */
	protected abstract Bundle updateFragmentArguments(Bundle theBundle, long parentDictId, long entryId);

	/**
	 * Add current fragment parameters to the Intent
	 */
	protected abstract void addCurrentParams(Intent intent, long parentDictId, long entryId);

	/**
	 * Swaps the given fragment into the entry view frame with the given enter and exit animations,
	 * so navigation shows a slide.
	 */
	protected void refreshFragmentView(Fragment theFragment, int slideInLeft, int slideOutRight) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(slideInLeft, slideOutRight);
		ft.replace(R.id.entry_view_frame, theFragment);
		ft.commit();
	}
	
	protected void fillData(Uri entryUri) {
		Cursor cursor = hostActivity.getContentResolver().query(entryUri, EntriesTable.ENTRIES_TBL_COLUMNS, null, null, null);
		if (cursor != null) {
			// An entry that is no longer there shows nothing.
			if (!cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			// Only the first row is used, so the Uri is expected to match a single entry.
			sourceWord = cursor.getString(cursor.getColumnIndexOrThrow("source_word"));
			meaning = cursor.getString(cursor.getColumnIndexOrThrow("meaning"));
			String details = cursor.getString(cursor.getColumnIndexOrThrow("details"));
			cursor.close();
			// Lists the other entries of the table that share the displayed word as stored (before
			// it is capitalized below), excluding this one. The word is bound as an argument, and
			// entry_id is a long, so concatenating it is sufficient.
			String selection = "_id != " + entry_id + " AND source_word=?";
			String[] selectionArgs = new String[]{sourceWord};
			if (swapActivated) {
				selection = "_id != " + entry_id + " AND meaning=?";
				selectionArgs = new String[]{meaning};
			}
			// Queries the whole entries Uri rather than the single-entry one, so every row with
			// the same word is found.
			cursor = hostActivity.getContentResolver().query(mEntriesUri, EntriesTable.ENTRIES_TBL_COLUMNS, selection, selectionArgs, null);
			String otherMeanings = "";
			// Lists the opposite column: with swap off, the meanings of other rows with the same
			// source word, and the reverse with swap on.
			String whichTxt = swapActivated ? "source_word" : "meaning";
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String otherSrcWord = cursor.getString(cursor.getColumnIndexOrThrow(whichTxt));
					otherMeanings += otherSrcWord + "\n";
					cursor.moveToNext();
				}
				cursor.close();
			}
			// Capitalization comes after the matching query so the lookup uses the stored
			// spelling.
			meaning = Utils.capitalizeFirst(meaning);
			sourceWord = Utils.capitalizeFirst(sourceWord);
			if (swapActivated) {
	        	mWordText.setText(meaning);
				mMeaningText.setText(sourceWord);
			} else {
	        	mWordText.setText(sourceWord);
	        	mMeaningText.setText(meaning);
			}
			// A null details value becomes empty, so with other meanings present the text starts
			// with a newline, then the other_meanings heading and one line per match.
			details = details != null ? details : "";
			if (!otherMeanings.equals("")) {
				details = details + "\n" + getString(R.string.other_meanings) + ":\n" + otherMeanings;
			}
			details = Utils.capitalizeFirst(details);
			mDetailsText.setText(details);			
		}
	}
	
	protected void retrieveCurrentDbCursor() {
		Log.i(getClass().getName(), "Retrieving current DB cursor");
		// Neighbours follow the order of the displayed word column, the same column swapping puts
		// in the word text.
		String[] PROJECTION = new String[]{"source_word", "_id"};
		String orderBy = "source_word";
		if (swapActivated) {	
			PROJECTION = new String[]{"meaning", "_id"};
			orderBy = "meaning";
		}
		Cursor cursor = hostActivity.getContentResolver().query(mDistinctEntriesUri, PROJECTION, null, null, orderBy);
		if (cursor != null) {
			// get position of current element
			currentItemPosition = findCurrentItemPosition(cursor, currentItemId);
			int itemCount = cursor.getCount();
			// First item: no previous; the next is row 1 if the cursor has more than one row. A
			// single-row cursor leaves both at -1.
			if (currentItemPosition == 0) {
				previousItemId = -1;
				previousItemPosition = -1;
				nextItemPosition = currentItemPosition + 1;
				if (nextItemPosition < itemCount) {
					cursor.moveToPosition(nextItemPosition);
					nextItemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					cursor.moveToPosition(currentItemPosition);
				} else {
					nextItemId = -1;
				}
			} else if (currentItemPosition >= itemCount - 1) {
				nextItemId = -1;
				previousItemPosition = currentItemPosition - 1;
				if (previousItemPosition >= 0) {
					cursor.moveToPosition(previousItemPosition);
					previousItemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					cursor.moveToPosition(currentItemPosition);
				} else {
					previousItemId = -1;
				}
			} else {
				// Middle item, also reached when the current id was not found in a non-empty
				// cursor: then the previous position is -2, giving no previous, and the next is
				// row 0.
				previousItemPosition = currentItemPosition - 1;
				if (previousItemPosition >= 0) {
					cursor.moveToPosition(previousItemPosition);
					previousItemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					cursor.moveToPosition(currentItemPosition);
				} else {
					previousItemId = -1;
				}
				nextItemPosition = currentItemPosition + 1;
				// Each neighbour read moves the cursor back to the current position before going
				// on.
				if (nextItemPosition >= 0) {
					cursor.moveToPosition(nextItemPosition);
					nextItemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					cursor.moveToPosition(currentItemPosition);
				} else {
					nextItemId = -1;
				}
			}
			cursor.close();
		}		
		
	}

	/**
	 * Find the position of the current item being viewed in the source Cursor
	 * @return	The position of the current item being viewed in the source Cursor
	 */
	protected int findCurrentItemPosition(Cursor cursor, long theCurrentItemId) {
		// Stays -1 when the cursor is empty or no row's _id equals the given id.
		int itemPos = -1;
		if (cursor.moveToFirst()) {
			if (cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == theCurrentItemId) {
				itemPos = 0;
			} else {
				do {
				if (cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == theCurrentItemId) {
					itemPos = cursor.getPosition();
					break;
				}
				} while (cursor.moveToNext());				
			}
		}	
		// The cursor is left on the first row whatever was found, so callers must move it
		// themselves.
		cursor.moveToFirst();
		return itemPos;
	}
	
	/**
	 * Returns the Id of the current element being displayed
	 */
	public long getCurrentElementId() {
		return currentItemId;
	}

	/**
	 * Returns the index of the current element being displayed
	 */
	public int getCurrentElementIndex() {
		return currentItemIndex;
	}
	
}
