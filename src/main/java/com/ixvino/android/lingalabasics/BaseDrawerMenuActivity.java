/*
 * Base activity for screens with a navigation drawer, a toolbar and an optional search bar. A
 * subclass passes its layout id to a constructor; onCreate inflates it, fills the top and bottom
 * drawer lists, and gives each list a SlideMenuClickListener that maps a clicked position to an
 * activity launch, a remote refresh or a share intent. mDrawerToggle, built in onCreate, then
 * receives events from onPostCreate, onConfigurationChanged and onOptionsItemSelected. Typed
 * search text flows through searchTextWatcher into inputStr, which the search button passes to
 * DictionaryEntriesActivity.
 */
package com.ixvino.android.lingalabasics;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvino.android.ui.NavDrawerItem;
import com.ixvino.android.ui.NavDrawerListAdapter;
import com.ixvino.android.xml.BasicDictSAXEntriesHandler;
import com.ixvino.android.xml.GetXMLTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "unused" })
public abstract class BaseDrawerMenuActivity extends AppCompatActivity {

	// Only this constructor sets theActivity; the constructor taking lists leaves it null.
	public BaseDrawerMenuActivity(int theViewId) {
		this.contentViewRes = theViewId;
		theActivity = this;
	}

	// Items passed in here come first, and onCreate appends the default entries after them.
	public BaseDrawerMenuActivity(int theViewId,
			List<NavDrawerItem> navDrawerItems_top,
			List<NavDrawerItem> navDrawerItems_bottom) {
		this.contentViewRes = theViewId;
		this.navDrawerItems_top = navDrawerItems_top;
		this.navDrawerItems_bottom = navDrawerItems_bottom;
	}

	private enum MenuListPosition {TOP, BOTTOM};

	// One instance per drawer list; menuPos selects which position table processMenuItemAction
	// uses.
	private class SlideMenuClickListener implements ListView.OnItemClickListener {
		private MenuListPosition menuPos;
		private View theView;
		public SlideMenuClickListener(MenuListPosition menuPos) {
			this.menuPos = menuPos;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Close the drawer
			mDrawerLayout.closeDrawer(mDrawer);
			// Process menu click
			theView = view;
			// processMenuItemAction builds its Intents from theView's context, so theView has to
			// be stored before the call.
			processMenuItemAction(position);
		}
		protected void processMenuItemAction(int pos) {
			switch (menuPos) {
			case TOP:
				switch (pos) {
				// Position 0 is the start page row only when the top list was empty before
				// onCreate appended it.
				case 0:
					Intent in = new Intent(theView.getContext(), DictionaryEntriesActivity.class);
					startActivity(in);
					break;
				}
				break;
			case BOTTOM:
				switch (pos) {
				// Cases 0 to 3 follow the order in which onCreate appends the bottom items;
				// reordering either side changes which action a row runs.
				case 0: // Update
					retrieveRemoteData();
					break;
				case 1: // Contact us
					Intent in2 = new Intent(theView.getContext(), ContactUsActivity.class);
					startActivity(in2);
					break;
				case 2: // Settings
					// Start preferences activity
					Intent intent = new Intent(theView.getContext(), MainPreferencesActivity.class);
					startActivity(intent);
					break;
				case 3: // Recommend the app
					// The shared text is the recommend string, a newline, then the store base URL
					// followed by this app's package name.
					String shareBody = getString(R.string.recommend_app_txt) 
							+ "\n" + Constants.GOOGLE_PLAY_APPS_BASE_URL 
							+ theView.getContext().getPackageName() + "\n ";
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					startActivity(sharingIntent);
				}
				break;
			} // switch
		} // processMenuItemAction
	} // listener class

	// ---------------------------------------------------
	protected int contentViewRes;
	protected boolean hasTabs = true;
	protected NavDrawerListAdapter adapter;
	protected boolean searchLayoutIsVisible = false;
	protected List<NavDrawerItem> navDrawerItems_top, navDrawerItems_bottom;

	// Slide menu items
	protected DrawerLayout mDrawerLayout;
	protected ListView mDrawerList_top;
	protected ListView mDrawerList_bottom;

	// nav drawer title
	protected CharSequence mDrawerTitle;
	protected CharSequence mTitle;
	protected Toolbar appToolbar;
	protected BaseDrawerMenuActivity theActivity;
	protected LinearLayout mDrawer;

	// Sorting results
	protected static final boolean INVERT_SORTING = false;
	// Searching
	protected ImageButton mSearchButton;
	protected TextView mSearchText;
	protected View mSearchView;
	protected ImageButton mClearButton;
	protected CharSequence inputStr = "";
	// Static, so one map is shared by every instance of every subclass for the life of the
	// process.
	protected static final Map<String, Bitmap> picsMap =
			new HashMap<String, Bitmap>();

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Kept trimmed; the search button sends this value instead of rereading the field.
			inputStr = s.toString().trim();
		}

	};

	protected static final int MARK_AS_READ_ID = 6;	
	protected static final int MARK_AS_UNREAD_ID = 5;
	protected static final int EDIT_ID = 2;
	protected static final int ADD_TO_SELECTION_ID = 4;
	protected static final int DELETE_ID = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must contain drawer_layout_main, drawer_list_slidermenu, left_drawer and
		// drawer_list_slidermenu_2, which are used below without null checks.
		setContentView(contentViewRes);

		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = findViewById(R.id.drawer_layout_main);
		
		mDrawerList_top = findViewById(R.id.drawer_list_slidermenu);
		mDrawer = findViewById(R.id.left_drawer);
		appToolbar = findViewById(R.id.app_toolbar);
		
		if (navDrawerItems_top == null) {
			navDrawerItems_top = new ArrayList<NavDrawerItem>();
		}
		
		// Appended after any caller items on each onCreate.
		navDrawerItems_top
				.add(new NavDrawerItem(
						getString(R.string.start_page), R.drawable.ic_menu_home));
		
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems_top, 
				R.layout.cat_row_drawer, R.id.cat_icon, R.id.cat_label, R.id.cat_counter);
		
		mDrawerList_top.setAdapter(adapter);
		mDrawerList_top.setOnItemClickListener(new SlideMenuClickListener(MenuListPosition.TOP));
		
		// Bottom menu
		mDrawerList_bottom = findViewById(R.id.drawer_list_slidermenu_2);
		if (navDrawerItems_bottom == null) {
			navDrawerItems_bottom = new ArrayList<NavDrawerItem>();
		}
		
		navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.update), 
				android.R.drawable.ic_popup_sync));
		navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.contact_us), -1));
		navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.settings), R.drawable.ic_settings_applications));
		navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.recommend_app), android.R.drawable.ic_menu_share));

		
		// The adapter field ends up holding the bottom list's adapter; the top list keeps its own
		// through setAdapter.
		adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems_bottom,
				R.layout.cat_row_drawer, R.id.cat_icon, R.id.cat_label, R.id.cat_counter);
		mDrawerList_bottom.setAdapter(adapter);
		mDrawerList_bottom.setOnItemClickListener(new SlideMenuClickListener(MenuListPosition.BOTTOM));
		
		
		// ActionBarDrawerToggle
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 
				R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null)
					actionBar.setTitle(mTitle);
				if (appToolbar != null)
					appToolbar.setNavigationIcon(R.drawable.ic_drawer);
				// Triggers onPrepareOptionsMenu()
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null)
					actionBar.setTitle(mTitle);
				if (appToolbar != null)
					appToolbar.setNavigationIcon(R.drawable.ic_launcher);
				// Triggers onPrepareOptionsMenu()
				supportInvalidateOptionsMenu();
			}
		}; // mDrawerToggle
		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// If toolbar is visible, set the drawer icon
		if (appToolbar != null) {
			// The toolbar becomes the action bar only when the layout has one; otherwise
			// getSupportActionBar gives whatever the theme supplies, possibly null.
			setSupportActionBar(appToolbar);
			appToolbar.setNavigationIcon(R.drawable.ic_drawer);
		}
		
		// Homebutton
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Config the search area if available
		
		mSearchView = findViewById(R.id.search_layout);
		
		mSearchText = findViewById(R.id.search_input);
		if (mSearchText != null)
			mSearchText.addTextChangedListener(searchTextWatcher);
		
		mSearchButton = findViewById(R.id.search_button);	
		if (mSearchButton != null) {
			mSearchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The field is trimmed the same way as inputStr, so empty or whitespace-only
					// input shows the prompt instead of starting a search.
					if (TextUtils.isEmpty(mSearchText.getText().toString().trim())) {
						Toast.makeText(v.getContext(), R.string.enter_word,Toast.LENGTH_LONG).show();
					} else {
						Intent in = new Intent(v.getContext(), DictionaryEntriesActivity.class) ;
						in.putExtra(Constants.KEY_ENTRIES_SEARCH_MODE, true);
						in.putExtra(Constants.KEY_ENTRIES_SEARCH_INPUT, inputStr);
						startActivity(in);
						BaseDrawerMenuActivity.this.setResult(Activity.RESULT_OK);
					}
				}
			});
		}
		
		mClearButton = findViewById(R.id.clear_button);
		if (mClearButton != null) {
			mClearButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					BaseDrawerMenuActivity.this.setResult(Activity.RESULT_OK);
					// Clearing the field fires searchTextWatcher, which resets inputStr to "".
					mSearchText.setText("");
				}
			});
		}
		
	}
	
	private void retrieveRemoteData() {
		BasicDictSAXEntriesHandler saxEntriesHandler = 
				new BasicDictSAXEntriesHandler(this, Constants.AUTHORITY,
						Constants.DB_DEFAULT_TARGET_DICT_ID);
		final GetXMLTask task = 
				new GetXMLTask (this, saxEntriesHandler, 
						DictionaryEntriesActivity.class, R.drawable.ic_launcher);
    	// The request URL is ENTRIES_SRC_URL followed by "?did=" and REMOTE_DICT_ID; the reply is
    	// parsed by the SAX handler built above.
    	task.execute(Constants.ENTRIES_SRC_URL + "?did=" + Constants.REMOTE_DICT_ID);
	}

	// Runs after supportInvalidateOptionsMenu from the drawer open and close callbacks.
	@Override  
	public boolean onPrepareOptionsMenu(Menu menu) {
	    boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawer);
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	protected ActionBarDrawerToggle mDrawerToggle;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Open/collapse the drawer if pressed
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	
}
