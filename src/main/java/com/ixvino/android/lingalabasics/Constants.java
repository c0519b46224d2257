package com.ixvino.android.lingalabasics;

public class Constants {

	/* Final static constants:
	 * -----------------------
	 */

	//
	// Name of the private database initialization file:
	//
	public static final String DB_INIT_FILE = "dbInit.csv";
	/**
	 * Field separator for the lines of DB_INIT_FILE; a field value containing ";" would be split
	 * in two.
	 */
	public static final String DB_INIT_FILE_SEPARATOR = ";";

	//
	// Default target dictionary ID:
	//
	public static final int DB_DEFAULT_TARGET_DICT_ID = 1;

	// Default target country designations:
	public static final String TARGET_COUNTRY_PRIM = "Congo";
	public static final String TARGET_COUNTRY_SEC = "Congo";

	// The audio recording directory name:
	public static final String AUDIO_DIR_NAME = "audio";

	// App Quiz parameters:
	public static final int NUMBER_OF_QUIZ_CHOICES = 4;
	public static final int MAX_NUMBER_OF_QUIZ_QUESTIONS = 10;

	// The database name and its version number:
	public static final String DB_NAME = "lingalabasics.db";
	public static final int DB_VERSION = 4;

	//
	// Default dictionary name for the current app:
	//
	public static final String DEFAULT_DICT_NAME = "English/Lingala";
	public static final String DEFAULT_DICT_DESCR = "A basic English/Lingala/English dictionary";
	public static final String DEFAULT_SRC_LANG = "English";
	public static final String DEFAULT_TGT_LANG = "Lingala";

	//
	// For remote Synch purposes:
	//
	public static final String AUTHORITY = "com.ixvino.android.lingalabasics";
	public static final String ENTRIES_SRC_URL = "https://dictionary.example/site/dicts/xml_api.php";
	public static final String ENTRIES_POST_URL = "https://dictionary.example/site/dicts/form.php?mct=1";
	public static final String REMOTE_DICT_ID_FIELD_NAME = "did";
	/**
	 * Sent under the REMOTE_DICT_ID_FIELD_NAME parameter, for example "did" with the value 4.
	 */
	public static final int REMOTE_DICT_ID = 4;


	//
	// Online contact phone number and email:
	//
	public static final String COUNTRY_PHONE_PREFIX = "+243";			// The phone prefix of the target country.
	/**
	 * ContactUsActivity dials and texts this number exactly as written, without
	 * COUNTRY_PHONE_PREFIX, so any spaces would be passed through too.
	 */
	public static final String CONTACT_PHONE_NUMBER = "555010199";		// Format: no spaces
	public static final String CONTACT_WEB_URL = "https://dictionary.example/site/contact/index.php";
	public static final String CONTACT_EMAIL = "contact@dictionary.example";
	public static final String CONTACT_EMAIL_SUBJECT = "Your app";

	//
	// Application features (Maximum authorized picture size for storage):
	//
	public static final int THUMBNAIL_WIDTH = 80;
	/**
	 * Thumbnails are square, 80 by 80.
	 */
	public static final int THUMBNAIL_HEIGHT = 80;

	/**
	 * Stored pictures are limited to 400 by 300, which is a 4:3 ratio.
	 */
	public static final int MAX_PIC_WIDTH = 400;
	public static final int MAX_PIC_HEIGHT = 300;

	//
	// App Settings default initial values:
	//
	public static final boolean DEFAULT_PREF_AUTO_UPDATE = true;

	//
	// App Settings default update frequency:
	//
	public static final int DEFAULT_UPDATE_FREQUENCY = 15;


	/* Application MODES:
	 * ------------------
	 */

	// Google Play Apps base URL:
	public static final String GOOGLE_PLAY_APPS_BASE_URL = "https://play.google.com/store/apps/details?id=";

	// Is language swapping supported:
	public static final boolean SUPPORT_LANGUAGE_SWAPPING = true;

	// Is the language swapping switch displayed:
	public static final boolean SUPPORT_LANGUAGE_SWAPPING_DISPLAY = true;

	// Entry detail display options:
	public static final boolean SUPPORT_AUDIO_PLAY = true;
	public static final boolean SUPPORT_AUDIO_RECORD = true;
	public static final boolean SUPPORT_REMOTE_SYNC = true;

	// Entry editing options:
	public static final boolean SUPPORT_ENTRY_ADD = true;
	/**
	 * Entries can be added but not modified or deleted.
	 */
	public static final boolean SUPPORT_ENTRY_MODIF = false;
	public static final boolean SUPPORT_ENTRY_DELETE = false;

	// Is source and target language modification within the same dictionary supported:
	public static final boolean SUPPORT_SRC_AND_TGT_LANG_MODIF = false;

	// Is context modification supported:
	public static final boolean SUPPORT_CONTEXT_MODIF = false;


	/* Application's SETTINGS features and default values:
	 * ----------------------------------------------------
	 */

	// Shared Preferences/Settings keys:
	public static final String KEY_PREF_SWAP_TOGGLE = "com.ixvino.android.lingalabasics/key.pref.swap_toggle";
	public static final String KEY_PREF_INITIALIZED = "com.ixvino.android.lingalabasics/key.pref.initialized";
	public static final String KEY_LAST_UPDATE_TIME = "com.ixvino.android.lingalabasics/key._lastUpdateTime";
	public static final String KEY_LAST_AUTO_UPDATE_TIME = "com.ixvino.android.lingalabasics/key._lastAutoUpdateTime";


	/* Other applications parameters:
	 * ------------------------------
	 */

	// Shared preference KEYS:
	public static final String KEY_CURRENT_DICT_ID = "com.ixvino.android.lingalabasics/key.current.parent.dict.id";
	public static final String KEY_CURRENT_ENTRY_ID = "com.ixvino.android.lingalabasics/key.current.entry.id";
	public static final String KEY_CURRENT_ENTRY_INDEX = "com.ixvino.android.lingalabasics/key.current.entry.index";
	public static final String KEY_ENTRIES_SEARCH_INPUT = "com.ixvino.android.lingalabasics/key.entries.search.input";
	public static final String KEY_ENTRIES_SEARCH_MODE = "com.ixvino.android.lingalabasics/key.entries.search.mode";
	public static final String KEY_SOURCE_STATUS_CHANGED = "com.ixvino.android.lingalabasics/key.pref.status.changed";

	// App Quiz related keys:
	public static final String KEY_QUIZ_MODE = "com.ixvino.android.lingalabasics/key.quiz_mode";
	public static final String KEY_QUIZ_CURRENT_QUESTIONS = "com.ixvino.android.lingalabasics/key.quiz.current.questions";
	public static final String KEY_QUIZ_CURRENT_QUESTION_IDX = "com.ixvino.android.lingalabasics/key.quiz.current.question.idx";
	public static final String KEY_QUIZ_CURRENT_SCORE = "com.ixvino.android.lingalabasics/key.quiz.current.score";
	public static final String KEY_QUIZ_NUMBER_OF_CORRECT_ANSWERS = "com.ixvino.android.lingalabasics/key.quiz.number.correct.answers";
	public static final String KEY_QUIZ_NUMBER_OF_WRONG_ANSWERS = "com.ixvino.android.lingalabasics/key.quiz.number.wrong.answers";
	public static final String KEY_QUIZ_NUMBER_OF_QUESTIONS = "com.ixvino.android.lingalabasics/key.quiz.number.questions";

	// Other:
	public static final String KEY_IMAGE_VIEW_PICTURE_URI = "com.ixvino.android.lingalabasics/key.imageview.picture.uri";
	public static final String KEY_IMAGE_VIEW_PICTURE_PATH = "com.ixvino.android.lingalabasics/key.imageview.picture.path";

}
