/*
 * Holds the reader's shared constants: help-topic labels, display labels, numeric codes for panels
 * and resource kinds, text-selection action keys with their lookup URLs, and a few mutable flags.
 * Every member is static, so the non-final fields act as process-wide state that any code touching
 * them reads and writes. Numeric codes repeat across groups (TOC and ASSESSMENTS are both 0,
 * RESOURCES and ANIMATION are both 6), so a code only means something together with the group it
 * was taken from.
 */
package com.telraria.magicbox.reader.constants;

import android.os.Environment;

import com.telraria.magicbox.application.MagicBoxApp;

public class ReaderConstants {
    /**
     * The Help_ labels are not final, so they can be replaced at runtime and every reader then
     * sees the new value.
     */
    public static String Help_My_Notes = "My Notes";
    public static String Help_Assessments = "Assessments";
    public static String Help_Resources = "Resources";
    public static String Help_SMIL = "Read Aloud1";
    public static String Help_Go_To_Page = "Go To Page";
    public static String Help_Search = "Search";
    public static String Help_TOC = "Contents";

    public static String Help_Settings = "Settings";
    public static String Help_Text_Settings = "Text Settings";
    public static String Help_Text_Selection_Highlight = "Highlight";
    public static String Help_Text_Selection_Notes = "Note";
    public static String Help_Text_Selection_Define = "Define";
    public static String Help_Text_Selection_Google = "Google";
    public static String Help_Text_Selection_Wiki = "Wikipedia";
    public static String Help_Text_Selection_Read = "Read";

    public static String Help_TTS = "Read Aloud2";
    public static String Help_Thumbnail = "All Pages";
    public static String Help_On_Page_Bookmark = "On Page Bookmark";
    public static String Help_On_Tap_Note = "Add Note";

    public static String Help_Drawing_Tool = "Drawing Tool";
    public static String Help_Drawing_Pen_Tool = "Pen Tool";
    public static String Help_Drawing_Highlighter_Tool = "Highlighter";
    public static String Help_Drawing_Eraser_Tool = "Eraser";
    public static String Help_Drawing_Erase_Drag_Tool = "Erase Drag";
    public static String Help_Drawing_Erase_All_Tool = "Erase All";

    public static String Help_Toggle_Button = "Toggle Button";
    public static String Help_Collaboration = "Collaboration";
    public static boolean INITIALIZE_FIRST_TIME_OF_SETTING = false;
    /**
     * Built once, when the class is first loaded, as the external storage root followed by
     * /Android/data/ and the package name. MagicBoxApp.appContext must already be set by then, and
     * later storage changes are not picked up.
     */
    public static String basePackagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+"Android/data/"+MagicBoxApp.appContext.getPackageName();

    public static final String TEXT_TOC = "TOC";
    public static final String TEXT_HIGHLIGHTS = "Highlights";
    public static final String TEXT_BOOKMARKS = "Bookmarks";
    public static final String TEXT_NOTES = "Notes";
    public static final String TEXT_DOCUMENT = "Document";
    public static final String TEXT_ASSESSMENTS = "Assessment";
    public static final String TEXT_EXTERNAL_LINK = "Link";
    public static final String TEXT_IMAGE = "Image";
    public static final String TEXT_VIDEO = "Video";
    public static final String TEXT_ANIMATION = "Animation";
    public static final String TEXT_MY_NOTES = "My Notes";
    public static final String TEXT_COLLABORATIONS = "Collaborations";
    public static final String TEXT_RESOURCES = "Resources";
    public static final String TEXT_ALL_PAGES = "All Pages";
    public static final String TEXT_ADD_NOTE = "Add Note";
    public static final String TEXT_AUDIO = "Audio";
    /**
     * TEXT_AA_TEXT and TEXT_TEXT hold the same label, so a string comparison cannot tell them
     * apart.
     */
    public static final String TEXT_AA_TEXT = "Text";
    public static final String TEXT_TEXT = "Text";
    public static final String TEXT_WEBLINK = "Web Link";

    /**
     * Codes 0 to 4 form one consecutive group starting at ASSESSMENTS.
     */
    public static final int ASSESSMENTS = 0;
    public static final int BOOKMARKS = 1;
    public static final int HIGHLIGHTS = 2;
    public static final int NOTES = 3;
    public static final int NUCLEI = 4;
    /**
     * A second group starts here; its values 0 to 8 are not in declaration order (WEBLINK is 7,
     * EXTERNAL_LINK is 8), and RESOURCES, SEARCH and SETTINGS reuse 6, 5 and 7.
     */
    public static final int TOC = 0;
    public static final int TEXT = 1;
    public static final int IMAGE = 2;
    public static final int AUDIO = 3;
    public static final int VIDEO = 4;
    public static final int DOCUMENT = 5;
    public static final int ANIMATION = 6;
    public static final int EXTERNAL_LINK = 8;
    public static final int WEBLINK = 7;
    public static final int RESOURCES = 6;
    public static final int SEARCH = 5;
    public static final int SETTINGS = 7;
    /**
     * 1001 sits far above the small codes, so it cannot collide with them when they are compared
     * together.
     */
    public static final int BOTTOM_ALL_PAGES = 1001;
    // SMIL keys
    public static final String KEY_TURNPAGE = "TurnPage";
    public static final String KEY_HIGHLIGHTWORD = "HighlightWord";

    /**
     * These flags default to true and are not final, so they act as app-wide toggles that return
     * to true in each new process.
     */
    public static  boolean isHighlightWordSMIL = true;
    public static final String KEY_LAUNCH_URL = "URL";

    public static boolean isTurnPageAutoSMIL = true;
    public static  boolean isShowHotspots= true;

    public static final String KEY_HOTSPOTS="Hotspots";

    /**
     * KEY_READER_SETTING is 3, the same as NOTES. The text-selection action keys that follow step
     * by 100 from 100 to 600 and overlap no smaller code.
     */
    public static final int KEY_READER_SETTING = 3;
    public static final int KEY_HIGHLIGHT = 100;
    public static final int KEY_NOTES = 200;
    public static final int KEY_DEFINE = 300;
    public static final int KEY_READ= 400;
    public static final int KEY_GOOGLE = 500;
    public static final int KEY_WIKIPEDIA = 600;

    /**
     * Each base URL ends in a query parameter or a path separator, so a term can be appended
     * directly. A term with spaces or reserved characters would need URL encoding first.
     */
    public static final String KEY_URL_DEFINE = "https://en.wiktionary.org/w/index.php?title=";
    public static final String KEY_URL_GOOGLE = "https://www.google.co.in/search?q=";
    public static final String KEY_URL_WIKIPEDIA = "https://en.wikipedia.org/wiki/";

    /**
     * Resource type codes run consecutively from 102 to 107 and stay clear of every other numeric
     * range in this class.
     */
    public static final int PRODUCT_RES_AUDIO = 102;
    public static final int PRODUCT_RES_VIDEO = 103;
    public static final int PRODUCT_RES_URL = 104;
    public static final int PRODUCT_RES_LOCAL_FILE_URL = 105;
    public static final int PRODUCT_RES_ANIMATION = 106;
    public static final int PRODUCT_RES_IMAGE = 107;
}
