/*
 * Base activity for sub-pages that lays out a left navigation drawer with two lists: a top list
 * ending in a start-page entry, and a bottom list with contact, settings and recommend entries.
 * onCreate inflates the subclass's layout and appends the fixed items to any lists handed to the
 * constructor. It then gives each list its own adapter and a click listener tagged with the list's
 * position, and attaches a toggle that swaps the toolbar icon as the drawer opens and closes.
 * Clicks close the drawer and start an activity chosen by list and row index. onPostCreate,
 * onConfigurationChanged and onOptionsItemSelected forward to the toggle.
 */
package com.ixvino.android.lingalabasics;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvino.android.ui.NavDrawerItem;
import com.ixvino.android.ui.NavDrawerListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that implements drawer menu layout
 */
public abstract class SubPageBaseDrawerMenuActivity extends AppCompatActivity {

	protected final static boolean INVERT_SORTING = false;

	protected final static int ADD_TO_SELECTION_ID = 4;
	protected final static int MARK_AS_UNREAD_ID = 5;
	protected final static int MARK_AS_READ_ID = 6;
	protected final static int EDIT_ID = 2;
	protected final static int DELETE_ID = 3;

	/**
	 * Static, so a single map is shared by every instance of every subclass and lives as long as
	 * the process.
	 */
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();

	// nav drawer title
	protected CharSequence mDrawerTitle;

	// used to store app title
	protected CharSequence mTitle;

	// slide menu items
	protected List<NavDrawerItem> navDrawerItems_top;
	protected List<NavDrawerItem> navDrawerItems_bottom;
	protected Toolbar appToolbar;

	protected DrawerLayout mDrawerLayout;
	protected LinearLayout mDrawer;
	protected ListView mDrawerList_top;
	protected ListView mDrawerList_bottom;
	protected ActionBarDrawerToggle mDrawerToggle;

	// Use tabs for sub-pages if this flag is set to true
	protected boolean hasTabs = true;

	// layout resource used as content view
	protected int contentViewRes;

	protected NavDrawerListAdapter adapter;
	protected SubPageBaseDrawerMenuActivity theActivity;

	/**
	 * contentView is the layout that onCreate passes to setContentView; it must contain the drawer
	 * layout, drawer and both list ids looked up there, since those are used without null checks.
	 */
	public SubPageBaseDrawerMenuActivity(int contentView) {
		contentViewRes = contentView;
		theActivity = this;
	}

	/**
	 * Lists supplied here keep their items first, and onCreate appends the fixed entries after
	 * them. Each fixed entry's index then equals the supplied list's size plus its own offset,
	 * while the click handler switches on the raw row index.
	 */
	public SubPageBaseDrawerMenuActivity(int contentView,
			List<NavDrawerItem> navDrawerItems_top,
			List<NavDrawerItem> navDrawerItems_bottom) {

		contentViewRes = contentView;

		this.navDrawerItems_top = navDrawerItems_top;
		this.navDrawerItems_bottom = navDrawerItems_bottom;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentViewRes);

		// A subclass may set mTitle before onCreate; otherwise both titles fall back to the
		// activity's title.
		if (mTitle == null) {
			mTitle = mDrawerTitle = getTitle();
		}
		mDrawerLayout = findViewById(R.id.drawer_layout_main);
		mDrawerList_top = findViewById(R.id.drawer_list_slidermenu);
		mDrawer = findViewById(R.id.left_drawer);

		appToolbar = findViewById(R.id.app_toolbar);

		// load slide menu items top part
		if (navDrawerItems_top == null) {
			navDrawerItems_top = new ArrayList<NavDrawerItem>();
		}

		// Start page
		navDrawerItems_top.add(new NavDrawerItem(
				getString(R.string.start_page), R.drawable.ic_menu_home));

		// setting list adapter
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems_top, R.layout.cat_row_drawer, R.id.cat_icon,
				R.id.cat_label, R.id.cat_counter);

		// With an empty or absent top list, the start-page item is row 0, which
		// SlideMenuClickListener maps to DictionaryEntriesActivity.
		mDrawerList_top.setAdapter(adapter);

		// Add slide menu click listener top part
		mDrawerList_top.setOnItemClickListener(new SlideMenuClickListener(
				MenuListPosition.TOP));

		// load slide menu items bottom part

		mDrawerList_bottom = findViewById(R.id.drawer_list_slidermenu_2);

		// The bottom items are added in the order contact, settings, recommend; the BOTTOM cases
		// 0, 1 and 2 in processMenuItemAction depend on that order.
		if (navDrawerItems_bottom == null) {
			navDrawerItems_bottom = new ArrayList<NavDrawerItem>();
		}
		// Contact US
		navDrawerItems_bottom.add(new NavDrawerItem(
				getString(R.string.contact_us), -1));

		// Settings
		navDrawerItems_bottom
				.add(new NavDrawerItem(getString(R.string.settings),
						R.drawable.ic_settings_applications));

		// Recommend this app
		navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.recommend_app),
				android.R.drawable.ic_menu_share));

		// setting list adapter bottom part
		adapter = new NavDrawerListAdapter(getApplicationContext(),
				navDrawerItems_bottom, R.layout.cat_row_drawer, R.id.cat_icon,
				R.id.cat_label, R.id.cat_counter);
		// adapter is reassigned here, so after onCreate the field refers to the bottom list's
		// adapter; the top one is reachable only through mDrawerList_top.
		mDrawerList_bottom.setAdapter(adapter);

		// Add slide menu click listener bottom part
		mDrawerList_bottom.setOnItemClickListener(new SlideMenuClickListener(
				MenuListPosition.BOTTOM));

		// Both callbacks reset the bar title to mTitle and swap the navigation icon between the
		// drawer and launcher icons. They also invalidate the options menu so onPrepareOptionsMenu
		// runs again.
		mDrawerToggle = new ActionBarDrawerToggle(
				this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.string.drawer_open, /* "open drawer" description for accessibility */
				R.string.drawer_close) /* "close drawer" description for accessibility */
		{
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				ActionBar theBar = getSupportActionBar();
				if (theBar != null) {
					theBar.setTitle(mTitle);
				}

				if (appToolbar != null) {
					appToolbar.setNavigationIcon(R.drawable.ic_drawer);
				}

				supportInvalidateOptionsMenu();
				// calling onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				ActionBar theBar = getSupportActionBar();
				if (theBar != null) {
					theBar.setTitle(mTitle);
				}

				if (appToolbar != null) {
					appToolbar.setNavigationIcon(R.drawable.ic_launcher);
				}

				supportInvalidateOptionsMenu();
				// calling onPrepareOptionsMenu()
			}
		};

		mDrawerLayout.addDrawerListener(mDrawerToggle);

		// The toolbar is optional in the layout; when present it is made the support action bar
		// before getSupportActionBar is read below, so the home-button settings apply to it.
		if (appToolbar != null) {
			setSupportActionBar(appToolbar);
			appToolbar.setNavigationIcon(R.drawable.ic_drawer);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

	}

	private enum MenuListPosition {
		TOP, BOTTOM
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {

		private View theView;
		private MenuListPosition menuPos;

		/**
		 * menuPos records which drawer list this listener serves, letting one class handle both
		 * lists.
		 */
		public SlideMenuClickListener(MenuListPosition menuPos) {
			this.menuPos = menuPos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Closes the drawer before launching anything, and keeps the clicked row so
			// processMenuItemAction can take its context for the intents.
			mDrawerLayout.closeDrawer(mDrawer);

			theView = view;
			processMenuItemAction(position);
		}

		protected void processMenuItemAction(int position) {

			// Row indexes without a case, such as any TOP row past 0, do nothing beyond the drawer
			// having closed.
			switch (menuPos) {

			case TOP:
				switch (position) {
				case 0:
					Intent theIntent = new Intent(theView.getContext(),
							DictionaryEntriesActivity.class);
					startActivity(theIntent);
					break;
				}
				break;
			case BOTTOM:
				switch (position) {
				case 0:
					Intent theIntent = new Intent(theView.getContext(),
							ContactUsActivity.class);
					startActivity(theIntent);
					break;
				case 1:
					theIntent = new Intent(theView.getContext(),
							MainPreferencesActivity.class);
					startActivity(theIntent);
					break;
				case 2:
					final String appPackageName = theView.getContext()
							.getPackageName();
					// Play Store link built from this app's package name, e.g. "...details?id=" +
					// "com.ixvino.android.lingalabasics".
					String strAppLink = Constants.GOOGLE_PLAY_APPS_BASE_URL
							+ appPackageName;

					String strAppDescription = getString(R.string.recommend_app_txt);

					strAppDescription += "\n" + strAppLink + "\n ";

					// Sent as plain text through ACTION_SEND, so any app that accepts shared text
					// can receive the message and link.
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, strAppDescription);

					startActivity(sendIntent);

					break;
				}
				break;
			}
		}
	}

	/**
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = false;
		if (mDrawerLayout != null) {
			drawerOpen = mDrawerLayout.isDrawerOpen(mDrawer);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes taps on the home icon to open or close the drawer; returning true
		// keeps other handlers from seeing that tap.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
