/*
 * An abstract base activity with a navigation drawer holding two lists, a toolbar drawer toggle
 * and an optional search bar. Subclasses pass the layout, target activity classes, intent keys,
 * URLs, icons and flags through a constructor. onCreate inflates the layout, appends fixed items
 * to both lists and attaches one SlideMenuClickListener to each list. That listener maps a clicked
 * position to an activity launch, a share intent or a remote update. A TextWatcher keeps inputStr
 * in step with the search field, and the search button hands it to the entries activity. The
 * lifecycle and menu overrides forward to mDrawerToggle, which onCreate creates.
 */
package com.ixvino.android.lingualib;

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

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.ui.NavDrawerItem;
import com.ixvino.android.ui.NavDrawerListAdapter;
import com.ixvino.android.xml.BasicDictSAXEntriesHandler;
import com.ixvino.android.xml.GetXMLTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDrawerMenuActivity extends AppCompatActivity{
    
    /**
     * Tells a listener which drawer list it serves, so the same position can mean different
     * actions in each list.
     */
    public static enum MenuListPosition{
    	TOP,BOTTOM
    }
	
	/**
	 * Handles clicks on one drawer list: it closes the drawer, records the clicked row, then
	 * dispatches on menuPos and the clicked position.
	 */
	private class SlideMenuClickListener implements ListView.OnItemClickListener{
    	
    	private MenuListPosition menuPos;
    	/**
    	 * Row from the latest click; processMenuItemAction takes its context from it.
    	 */
    	private View theView;
    	
    	public SlideMenuClickListener(MenuListPosition menuPos)    	    
		{
			super();
			this.menuPos = menuPos;
		}

		/**
    	 * Slide menu item click listener
    	 * */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {        	
            
        	//display view for selected nav drawer item
        	mDrawerLayout.closeDrawer(mDrawer);
        	// Stored before dispatch because processMenuItemAction reads theView instead of
        	// receiving the view as a parameter.
        	theView = view;
        	processMenuItemAction(position);
        }
        
        protected void processMenuItemAction(int position){
        	
        	switch(this.menuPos){
        	
        		case TOP:
        			// Position 0 opens entriesActivityClass. onCreate appends the start-page item
        			// after any items given to the constructor, so it is at position 0 only when
        			// the top list started empty. With two items passed in, it lands at position
        			// 2, which this switch does not handle.
        			switch(position){
        				case 0:
        					Intent intent = new Intent(theView.getContext(), entriesActivityClass);
        					startActivity(intent);
        					break;
        			}
        			break;
        		case BOTTOM:
        			// Positions 0 to 3 follow the order in which onCreate appends update, contact,
        			// settings and share. Items passed to the constructor come first and shift
        			// that mapping.
        			switch(position){
			        	case 0:
			        		// With remote update disabled, the update item only shows a toast.
			        		if(supportRemoteUpdate){
			        			retrieveRemoteData();
			        		}else{
			        			AndroidUtils.makeToast(theView.getContext(), R.string.dialog_feature_unsupported);
			        		}
			            	break;
			        	case 1:
			        		Intent intent = new Intent(theView.getContext(), contactUsActivityClass);
			            	startActivity(intent);
			            	break;
			        	case 2:
			        		intent = new Intent(theView.getContext(), mainPreferencesActivityClass);
			            	startActivity(intent);
			            	break;
			        	case 3:
			        		// share this app
			                String shareText = getString(R.string.recommend_app_txt) + "\n" + googlePlayAppsBaseUrl + theView.getContext().getPackageName() + "\n ";
			        		// ACTION_SEND with text/plain lets the system offer any app that
			        		// accepts plain text.
			        		intent = new Intent(Intent.ACTION_SEND);
			                intent.setType("text/plain");
			                intent.putExtra(Intent.EXTRA_TEXT, shareText);
			                startActivity(intent);
			                break;
			        }
			        break;
        	}
        }
    }
	
	/**
	 * Distinct ids offset from Menu.FIRST; with Menu.FIRST at 1, they run from 2 to 6.
	 */
	protected static final int EDIT_ID = Menu.FIRST + 1;
    protected static final int DELETE_ID = Menu.FIRST + 2;
    protected static final int ADD_TO_SELECTION_ID = Menu.FIRST + 3;
    protected static final int MARK_AS_UNREAD_ID = Menu.FIRST + 4;
    protected static final int MARK_AS_READ_ID = Menu.FIRST + 5;
	
	protected static final boolean INVERT_SORTING = false;
	/**
	 * Static, so every instance of every subclass in the process shares this one map.
	 */
	protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();
	
	//slide menu items
	protected ListView mDrawerList_top;
	protected ListView mDrawerList_bottom;
	protected LinearLayout mDrawer;
	protected CharSequence mDrawerTitle;
	protected CharSequence mTitle;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected Toolbar appToolbar;
	protected DrawerLayout mDrawerLayout;
	protected NavDrawerListAdapter adapter;
	protected List<NavDrawerItem> navDrawerItems_top;
	protected List<NavDrawerItem> navDrawerItems_bottom;
	
	/**
	 * Each instance keeps its own search views.
	 */
	protected TextView mSearchText;
	protected ImageButton mSearchButton;
	protected ImageButton mClearButton;
	/**
	 * Trimmed search text, replaced by searchTextWatcher on every edit and sent as the query by
	 * the search button.
	 */
	protected CharSequence inputStr = "";
	
	protected boolean hasTabs = true;
	protected boolean searchLayoutIsVisible = false;
	protected boolean supportRemoteUpdate = false;
    
	protected int contentViewRes;
    /**
     * Set only by the first constructor; the second leaves it null.
     */
    protected BaseDrawerMenuActivity theActivity;
    protected Class entriesActivityClass;
    protected Class contactUsActivityClass;
    protected Class mainPreferencesActivityClass;
    protected String searchModeKey;
    protected String searchInputKey;
    protected String authority;
    protected String remoteEntriesUrlStr;
    protected String googlePlayAppsBaseUrl;
    /**
     * Sent as the did query parameter of the remote update request.
     */
    protected int remoteDictId;
    protected long defaultTargetDictId;
    /**
     * Navigation icon while the drawer is open; drawerIconResId is shown while it is closed and at
     * startup.
     */
    private int launcherIconResId;
    private int drawerIconResId;
    protected View mSearchView;
    
    /**
     * Stores configuration only. Views are looked up in onCreate, so no view field is usable
     * before then, and the drawer item lists stay null until onCreate creates them.
     */
    public BaseDrawerMenuActivity(int contentViewRes,
    								Class entriesActivityClass,
    								Class contactUsActivityClass,
    								Class mainPreferencesActivityClass,
    								String authority,
    								String searchModeKey,
    								String searchInputKey,
    								String remoteEntriesUrlStr,
    								String googlePlayAppsBaseUrl,
    								int remoteDictId,
    								int launcherIconResId,
    								int drawerIconResId,
    								long defaultTargetDictId,
    								boolean supportRemoteUpdate){
    
    	this.contentViewRes = contentViewRes;
    	theActivity = this;
    	this.entriesActivityClass = entriesActivityClass;
    	this.contactUsActivityClass = contactUsActivityClass;
    	this.mainPreferencesActivityClass = mainPreferencesActivityClass;
    	this.searchModeKey = searchModeKey;
    	this.searchInputKey = searchInputKey;
    	this.authority = authority;
    	this.remoteEntriesUrlStr = remoteEntriesUrlStr;
    	this.googlePlayAppsBaseUrl = googlePlayAppsBaseUrl;
    	this.remoteDictId = remoteDictId;
    	this.launcherIconResId = launcherIconResId;
    	this.drawerIconResId = drawerIconResId;
    	this.defaultTargetDictId = defaultTargetDictId;
    	this.supportRemoteUpdate = supportRemoteUpdate;
    }
    
    /**
     * Also takes initial drawer items. onCreate appends the fixed items after them, so the passed
     * items take the lowest positions.
     */
    public BaseDrawerMenuActivity(int contentViewRes,
			List<NavDrawerItem> navDrawerItems_top,
			List<NavDrawerItem> navDrawerItems_bottom,
			Class entriesActivityClass,
			Class contactUsActivityClass,
			Class mainPreferencesActivityClass,
			String authority,
			String searchModeKey,
			String searchInputKey,
			String remoteEntriesUrlStr,
			String googlePlayAppsBaseUrl,
			int remoteDictId,
			int launcherIconResId,
			int drawerIconResId,
			long defaultTargetDictId,
			boolean supportRemoteUpdate){

		this.contentViewRes = contentViewRes;
		this.navDrawerItems_top = navDrawerItems_top;
		this.navDrawerItems_bottom = navDrawerItems_bottom;
		this.entriesActivityClass = entriesActivityClass;
		this.contactUsActivityClass = contactUsActivityClass;
		this.mainPreferencesActivityClass = mainPreferencesActivityClass;
		this.searchModeKey = searchModeKey;
		this.searchInputKey = searchInputKey;
		this.authority = authority;
		this.remoteEntriesUrlStr = remoteEntriesUrlStr;
		this.googlePlayAppsBaseUrl = googlePlayAppsBaseUrl;
		this.remoteDictId = remoteDictId;
		this.launcherIconResId = launcherIconResId;
		this.drawerIconResId = drawerIconResId;
		this.defaultTargetDictId = defaultTargetDictId;
		this.supportRemoteUpdate = supportRemoteUpdate;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 	
        super.onCreate(savedInstanceState);
        
        // The content view must be set before the findViewById calls below, which look up ids in
        // this layout.
        setContentView(contentViewRes);
        
        // Both titles start as the activity title, and both drawer callbacks show mTitle.
        mTitle = mDrawerTitle = getTitle();
		
		mDrawerLayout = findViewById(R.id.drawer_layout_main);
        mDrawerList_top = findViewById(R.id.drawer_list_slidermenu);
        mDrawer = findViewById(R.id.left_drawer);
        appToolbar = findViewById(R.id.app_toolbar);

		// The list is created here when the constructor gave none; the start-page item is always
		// appended last.
		if(this.navDrawerItems_top == null) this.navDrawerItems_top = new ArrayList<NavDrawerItem>();
		this.navDrawerItems_top.add(new NavDrawerItem(getString(R.string.start_page), R.drawable.ic_menu_home));
		
		// setting the nav drawer list adapter
		adapter = new NavDrawerListAdapter(getApplicationContext(), this.navDrawerItems_top, R.layout.cat_row_drawer, R.id.cat_icon, R.id.cat_label, R.id.cat_counter);
        mDrawerList_top.setAdapter(adapter);
		
        mDrawerList_top.setOnItemClickListener(new SlideMenuClickListener(MenuListPosition.TOP));

        // Add Bottom list
        mDrawerList_bottom = findViewById(R.id.drawer_list_slidermenu_2);

        // setting the nav drawer list adapter bottom
        if(this.navDrawerItems_bottom == null) this.navDrawerItems_bottom = new ArrayList<NavDrawerItem>();
        // Appended in the order that the BOTTOM listener's positions 0 to 3 assume.
        this.navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.update), android.R.drawable.ic_popup_sync));
        this.navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.contact_us), -1));
        this.navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.settings), R.drawable.ic_settings_applications));
        this.navDrawerItems_bottom.add(new NavDrawerItem(getString(R.string.recommend_app), android.R.drawable.ic_menu_share));

        // The adapter field is overwritten and ends up holding the bottom list's adapter; the top
        // list keeps its own through setAdapter.
        adapter = new NavDrawerListAdapter(getApplicationContext(), this.navDrawerItems_bottom, R.layout.cat_row_drawer, R.id.cat_icon, R.id.cat_label, R.id.cat_counter);
        mDrawerList_bottom.setAdapter(adapter);

        mDrawerList_bottom.setOnItemClickListener(new SlideMenuClickListener(MenuListPosition.BOTTOM));

        // Swaps the toolbar navigation icon with the drawer state and invalidates the options menu
        // so that onPrepareOptionsMenu runs again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
                R.string.drawer_close) {
    		
            @Override
            public void onDrawerClosed(View view) {
            	super.onDrawerClosed(view);
            	ActionBar actionBar = getSupportActionBar();
            	if(actionBar != null) actionBar.setTitle(mTitle);
            	if(appToolbar != null) appToolbar.setNavigationIcon(drawerIconResId);
            	supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            	super.onDrawerOpened(drawerView);
                ActionBar actionBar = getSupportActionBar();
            	if(actionBar != null) actionBar.setTitle(mTitle);
            	if(appToolbar != null) appToolbar.setNavigationIcon(launcherIconResId);
            	supportInvalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        
        // The toolbar becomes the support action bar first, so getSupportActionBar below returns
        // it when the layout has one.
        if(appToolbar != null){
			setSupportActionBar(appToolbar);
			appToolbar.setNavigationIcon(drawerIconResId);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){		
			actionBar.setHomeAsUpIndicator(drawerIconResId);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
        // Each search view is null-checked, so layouts without a search bar skip this wiring.
        mSearchView = findViewById(R.id.search_layout);
        mSearchText = findViewById(R.id.search_input);
        if(mSearchText != null)
        	mSearchText.addTextChangedListener(searchTextWatcher);
        mSearchButton = findViewById(R.id.search_button);
        if(mSearchButton != null){
        	mSearchButton.setOnClickListener(new View.OnClickListener(){
				 
				public void onClick(View v) {
					
					// An empty or blank field shows a hint and starts nothing. Otherwise the
					// entries activity opens in search mode with inputStr as the query.
					if(TextUtils.isEmpty(mSearchText.getText().toString().trim())){
						Toast.makeText(v.getContext(), R.string.enter_word, Toast.LENGTH_LONG).show();
						return;
					}else{
						// Sends inputStr, which the watcher has already trimmed, so the query
						// matches the text that passed the check above.
						Intent intent = new Intent(v.getContext(), entriesActivityClass);
						intent.putExtra(searchModeKey, true);
						intent.putExtra(searchInputKey, inputStr);
						startActivity(intent);
						setResult(RESULT_OK);
					}
				}
			});
        }
        mClearButton = findViewById(R.id.clear_button);
        if(mClearButton != null){
	        mClearButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Clearing the field fires searchTextWatcher, which resets inputStr too.
					setResult(RESULT_OK);
					mSearchText.setText("");
				}
			});
        }
    }
    
    /**
     * Only onTextChanged acts. For example, typing "  cat " leaves inputStr as "cat".
     */
    private TextWatcher searchTextWatcher = new TextWatcher(){
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			inputStr = s.toString().trim();
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		public void afterTextChanged(Editable s) {}
	};
    
	/**
	 * Builds the request URL by appending ?did= and remoteDictId, so remoteEntriesUrlStr must
	 * carry no query string of its own. For example, a base ending in /entries with id 7 gives
	 * /entries?did=7. The handler receives authority and defaultTargetDictId; the task receives
	 * the entries activity class and the launcher icon.
	 */
	private void retrieveRemoteData(){
		BasicDictSAXEntriesHandler saxEntriesHandler = new BasicDictSAXEntriesHandler(this, authority, this.defaultTargetDictId);
		new GetXMLTask(this, saxEntriesHandler, this.entriesActivityClass, this.launcherIconResId).execute(this.remoteEntriesUrlStr+"?did="+this.remoteDictId);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mDrawerLayout.isDrawerOpen(mDrawer);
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
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
